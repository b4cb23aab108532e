package app.stubs;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Shizuku app (moe.shizuku.privileged.api): its service binder
 * ("moe.shizuku.server.IShizukuService"), handed to the app's binder provider as Shizuku hands
 * it, answering the calls the app makes: getVersion (3), requestPermission (15),
 * checkSelfPermission (16), attachApplication (18) and addUserService (12). A user service is
 * started the way Shizuku starts it, by class name, here in this JVM; the app receives it
 * through a forwarding binder, as from another process. {@link #allow} is the user's answer to
 * the permission dialog. The run installs the package (Robolectric's ShadowPackageManager).
 */
public final class ShizukuStandIn extends Binder {
    public static final String PACKAGE = "moe.shizuku.privileged.api";
    static final String DESCRIPTOR = "moe.shizuku.server.IShizukuService";

    /** The user's answer when the app asks for permission. */
    public volatile boolean allow;
    public volatile boolean granted;
    public volatile IBinder application;
    public volatile UserServiceProcess userService;
    public volatile int permissionRequests;

    /** Shizuku is started: it sends its binder to the app's provider. */
    public void start(Context context) {
        Bundle extras = new Bundle();
        extras.putBinder("moe.shizuku.privileged.api.intent.extra.BINDER", this);
        context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".shizuku"),
                "sendBinder", null, extras);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 3:
                reply.writeNoException();
                reply.writeInt(13);
                return true;
            case 4:
                reply.writeNoException();
                reply.writeInt(2000);
                return true;
            case 16:
                reply.writeNoException();
                reply.writeInt(granted ? 1 : 0);
                return true;
            case 15: {
                int requestCode = data.readInt();
                permissionRequests++;
                granted = allow;
                reply.writeNoException();
                Bundle result = new Bundle();
                result.putBoolean("shizuku:request-permission-reply-allowed", granted);
                callApplication(3, requestCode, result);
                return true;
            }
            case 18: {
                application = data.readStrongBinder();
                reply.writeNoException();
                Bundle bound = new Bundle();
                bound.putInt("shizuku:attach-reply-version", 13);
                bound.putBoolean("shizuku:attach-reply-permission-granted", granted);
                callApplication(2, null, bound);
                return true;
            }
            case 12: {
                IBinder connection = data.readStrongBinder();
                Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                if (!granted) {
                    reply.writeException(new SecurityException("Permission Denial: not granted"));
                    return true;
                }
                ComponentName component = args.getParcelable("shizuku:user-service-arg-component");
                try {
                    userService = new UserServiceProcess((IBinder) Class.forName(component.getClassName())
                            .getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    reply.writeException(new IllegalArgumentException(e.toString()));
                    return true;
                }
                reply.writeNoException();
                reply.writeInt(0);
                Parcel call = Parcel.obtain();
                try {
                    call.writeInterfaceToken("moe.shizuku.server.IShizukuServiceConnection");
                    call.writeStrongBinder(userService);
                    connection.transact(1, call, null, FLAG_ONEWAY);
                } finally {
                    call.recycle();
                }
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** IShizukuApplication: 2 bindApplication(Bundle), 3 dispatchRequestPermissionResult(int, Bundle). */
    void callApplication(int code, Integer requestCode, Bundle bundle) throws RemoteException {
        if (application == null) return;
        Parcel call = Parcel.obtain();
        try {
            call.writeInterfaceToken("moe.shizuku.server.IShizukuApplication");
            if (requestCode != null) call.writeInt(requestCode);
            call.writeInt(1);
            bundle.writeToParcel(call, 0);
            application.transact(code, call, null, FLAG_ONEWAY);
        } finally {
            call.recycle();
        }
    }

    /**
     * The user service's process: forwards each call to the service object; after {@link #kill}
     * every call fails as a dead process's do.
     */
    public static final class UserServiceProcess extends Binder {
        public final IBinder service;
        public volatile boolean alive = true;

        UserServiceProcess(IBinder service) {
            this.service = service;
        }

        public void kill() {
            alive = false;
        }

        @Override
        public boolean isBinderAlive() {
            return alive;
        }

        @Override
        public boolean pingBinder() {
            return alive;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (!alive) throw new DeadObjectException();
            return service.transact(code, data, reply, flags);
        }
    }
}
