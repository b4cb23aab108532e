package app.core;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The app's own Shizuku client. Shizuku hands its binder to the app (ShizukuBinderProvider), the
 * app attaches itself with an application binder, and Shizuku answers through that binder when
 * the app is bound and when the user answered the permission request. Listeners registered in
 * the three lists (guarded by the first list's monitor) hear about it on the main thread.
 */
public final class ServiceBinding {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ArrayList binderReceivedListeners = new ArrayList();
    public static final ArrayList binderDeadListeners = new ArrayList();
    public static final ArrayList permissionResultListeners = new ArrayList();
    public static final BinderDeathRecipient DEATH_RECIPIENT = new BinderDeathRecipient();
    /** The binder Shizuku calls back on; one for the process. */
    public static final ShizukuApplicationStub APPLICATION = new ShizukuApplicationStub();
    /** Shizuku's service, a ShizukuServiceProxy; null until received or after it died. */
    public static volatile RemoteServiceInterface binder;
    public static volatile boolean binderReceived;
    /** Set once Shizuku bound this app; cleared when its binder dies. */
    public static volatile boolean connected;
    /** A Shizuku too old to attach applications; user services are not used with it. */
    public static volatile boolean legacyServer;

    public static boolean isRunning() {
        RemoteServiceInterface current = binder;
        return current != null && current.asBinder().pingBinder();
    }

    public static boolean isBinderAlive() {
        RemoteServiceInterface current = binder;
        return current != null && current.asBinder().isBinderAlive();
    }

    /** Shizuku's API version (IShizukuService code 3). */
    public static int getVersion() {
        try {
            return transactInt(3);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /** 0 (granted) or -1 (refused, or no answer from Shizuku), from IShizukuService code 16. */
    public static int checkPermission() {
        try {
            return transactInt(16) != 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int transactInt(int code) throws RemoteException {
        RemoteServiceInterface current = binder;
        if (current == null) {
            throw new IllegalStateException("binder haven't been received");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            current.asBinder().transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Asks Shizuku to start the user service args names; connection hears of its binder through a
     * new ShizukuConnectionStub.
     */
    public static void bindUserService(ServiceArgs args, ServiceConnection connection) throws RemoteException {
        RemoteServiceInterface current = binder;
        if (current == null) {
            throw new IllegalStateException("binder haven't been received");
        }
        ShizukuConnectionStub stub = new ShizukuConnectionStub(args);
        stub.connections.add(connection);
        ((ShizukuServiceProxy) current).sendBundle(stub, args.toBundle());
    }

    /**
     * Takes Shizuku's binder (null when it died): links its death, attaches this app (code 18) and
     * tells the listeners. A server that can't attach applications is a legacy one.
     */
    public static synchronized void reconnect(IBinder newBinder, String packageName) {
        RemoteServiceInterface old = binder;
        if (old == null ? newBinder == null : old.asBinder() == newBinder) {
            return;
        }
        if (old != null) {
            try {
                old.asBinder().unlinkToDeath(DEATH_RECIPIENT, 0);
            } catch (Throwable ignored) {
            }
        }
        if (newBinder == null) {
            binder = null;
            binderReceived = false;
            connected = false;
            legacyServer = false;
            dispatch(binderDeadListeners);
            return;
        }
        ShizukuServiceProxy proxy = new ShizukuServiceProxy();
        proxy.remote = newBinder;
        binder = proxy;
        try {
            newBinder.linkToDeath(DEATH_RECIPIENT, 0);
        } catch (RemoteException ignored) {
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            Bundle args = new Bundle();
            args.putInt("shizuku:attach-api-version", 13);
            args.putString("shizuku:attach-package-name", packageName);
            data.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            data.writeStrongBinder(APPLICATION);
            data.writeInt(1);
            args.writeToParcel(data, 0);
            newBinder.transact(18, data, reply, 0);
            reply.readException();
        } catch (Throwable e) {
            // No attachApplication: the binder is usable for calls, not for user services.
            legacyServer = true;
            onBound();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Shizuku bound this app (or it is a legacy server): the binder is ready for calls. */
    public static void onBound() {
        connected = true;
        binderReceived = true;
        dispatch(binderReceivedListeners);
    }

    /** Tells the permission listeners the user's answer (0 granted, -1 refused). */
    public static void dispatchPermissionResult(int requestCode, int grantResult) {
        Object[] entries;
        synchronized (binderReceivedListeners) {
            entries = permissionResultListeners.toArray();
        }
        for (Object entry : entries) {
            ((PermissionResultListener) ((ListenerEntry) entry).listener).onRequestPermissionResult(requestCode, grantResult);
        }
    }

    /** Posts each received or dead listener of list to the main thread (ConnectionDispatch 10). */
    public static void dispatch(ArrayList list) {
        Object[] entries;
        synchronized (binderReceivedListeners) {
            entries = list.toArray();
        }
        for (Object entry : entries) {
            mainHandler.post(new ConnectionDispatch(((ListenerEntry) entry).listener, (byte) 10));
        }
    }
}
