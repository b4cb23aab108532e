package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder ServiceBinding attaches to Shizuku ("moe.shizuku.server.IShizukuApplication"):
 * Shizuku calls it when it bound the app (code 2) and with the answer to a permission request
 * (code 3).
 */
public final class ShizukuApplicationStub extends Binder implements IInterface {

    public ShizukuApplicationStub() {
        attachInterface(this, "moe.shizuku.server.IShizukuApplication");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1598968902) {
            reply.writeString("moe.shizuku.server.IShizukuApplication");
            return true;
        }
        if (code == 2) {
            data.enforceInterface("moe.shizuku.server.IShizukuApplication");
            ServiceBinding.onBound();
            return true;
        }
        if (code == 3) {
            data.enforceInterface("moe.shizuku.server.IShizukuApplication");
            int requestCode = data.readInt();
            Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
            boolean allowed = result.getBoolean("shizuku:request-permission-reply-allowed", false);
            ServiceBinding.dispatchPermissionResult(requestCode, allowed ? 0 : -1);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
