/*
 * Client-side Binder proxy for the Shizuku service: sendBundle marshals the interface token, a
 * connection stub and a bundle into transaction 12 and returns the int reply.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ShizukuServiceProxy implements RemoteServiceInterface {
    /**
     * Must be set before sendBundle is called; otherwise transact is invoked on null.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final int sendBundle(ShizukuConnectionStub shizukuConnectionStub, Bundle bundle) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        Parcel parcelObtain2 = Parcel.obtain();
        try {
            parcelObtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            parcelObtain.writeStrongBinder(shizukuConnectionStub);
            // The 1 marks a non-null parcelable ahead of the bundle's own data, as in AIDL
            // marshalling.
            parcelObtain.writeInt(1);
            bundle.writeToParcel(parcelObtain, 0);
            remote.transact(12, parcelObtain, parcelObtain2, 0);
            // A remote exception is rethrown before the result is read, and the finally block
            // recycles both parcels either way.
            parcelObtain2.readException();
            return parcelObtain2.readInt();
        } finally {
            parcelObtain2.recycle();
            parcelObtain.recycle();
        }
    }
}
