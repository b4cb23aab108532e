/*
 * Connects the app to PerfUserService running under Shizuku and forwards string queries to its
 * PerfService binder. The constructor prepares the bind arguments and registers listeners for
 * binder arrival, binder death and permission results; bindService then requests the service.
 * Every query reads the binder once and returns null while none is held. On any remote exception a
 * query drops the binder and calls notifyListeners, so registered callbacks see each change of
 * connection state.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bravara.fpsmeter.shell.PerfUserService;

import java.util.ArrayList;

public final class ShizukuManager implements PerfDataSource {
    public static final UpdateManager lock = new UpdateManager((byte) 7);
    public static volatile ShizukuManager instance;
    public final Context context;
    /**
     * Callbacks run by notifyListeners; guarded by synchronizing on the list itself.
     */
    public final ArrayList listeners;
    public final ServiceArgs serviceArgs;
    public final PerfServiceConnection connection;
    /**
     * Null whenever no connection is held; cleared by any query whose remote call throws.
     */
    public volatile PerfService binder;
    /**
     * True from the start of a bind request; makes bindService return early instead of issuing a
     * second request.
     */
    public volatile boolean binding;

    public ShizukuManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList();
        ServiceArgs args = new ServiceArgs(new ComponentName(context.getPackageName(), PerfUserService.class.getName()));
        args.daemon = false;
        args.processSuffix = "perf";
        args.version = 38;
        this.serviceArgs = args;
        this.connection = new PerfServiceConnection(this);
        BinderReceivedListener receivedListener = new BinderReceivedListener(this);
        // If the binder arrived before this instance registered, the arrival is replayed on the
        // main thread: run directly when already there, otherwise posted through the main handler.
        if (ServiceBinding.binderReceived) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                receivedListener.onBinderReceived();
            } else {
                ServiceBinding.mainHandler.post(new ConnectionDispatch(receivedListener, (byte) 10));
            }
        }
        // All three listener lists are guarded by the monitor of the first one.
        ArrayList receivedListeners = ServiceBinding.binderReceivedListeners;
        synchronized (receivedListeners) {
            receivedListeners.add(new ListenerEntry(receivedListener));
        }
        BinderDeadListener deadListener = new BinderDeadListener(this);
        synchronized (receivedListeners) {
            ServiceBinding.binderDeadListeners.add(new ListenerEntry(deadListener));
        }
        PermissionResultListener permissionListener = new PermissionResultListener(this);
        synchronized (receivedListeners) {
            ServiceBinding.permissionResultListeners.add(new ListenerEntry(permissionListener));
        }
    }

    /**
     * Copies the list under its lock and runs the callbacks outside it, so a callback may add or
     * remove listeners without disturbing the loop.
     */
    public final void notifyListeners() {
        Iterable snapshot;
        synchronized (this.listeners) {
            snapshot = ListUtils.toList(this.listeners);
        }
        for (Action callback : (Iterable<Action>) snapshot) {
            callback.invoke();
        }
    }

    @Override
    public final String getOwnerName() {
        // The volatile field is read once into a local, so a concurrent clear between the null
        // check and the call cannot cause a NullPointerException; every getter below follows this
        // pattern.
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getOwnerName();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getLabel() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getLabel();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getTag() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getTag();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getSummary() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getSummary();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getDetail() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getDetail();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getStatus() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getStatus();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getMode() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getMode();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String lookupByKey(String str) {
        // Throws NullPointerException for a null key before the binder is checked.
        str.getClass();
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.lookupByKey(str);
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getToken() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            return perfService.getToken();
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    @Override
    public final String getVersionCode() {
        PerfService perfService = this.binder;
        if (perfService == null) {
            return null;
        }
        try {
            // Unlike the other getters there is no dedicated remote call; the value comes from
            // readRange with the fixed arguments 0 and 4.
            return perfService.readRange(0, 4);
        } catch (Exception ex) {
            this.binder = null;
            notifyListeners();
            return null;
        }
    }

    public final void bindService() {
        // Nothing to do when a binder is held, a bind is pending, the Shizuku server is not
        // running, or the server is flagged legacy.
        if (this.binder != null || this.binding || !ServiceBinding.isRunning() || ServiceBinding.legacyServer) {
            return;
        }
        // A nonzero result means permission is not granted; listeners are still notified, and no
        // bind is attempted.
        if (ServiceBinding.checkPermission() != 0) {
            notifyListeners();
            return;
        }
        // Set before the call so a repeated bindService returns early; reset only if binding
        // throws, which allows a later retry.
        this.binding = true;
        try {
            ServiceBinding.bindUserService(this.serviceArgs, this.connection);
        } catch (Exception ex) {
            this.binding = false;
        }
        notifyListeners();
    }

    /**
     * Checked in order: READY when a binder is held, NOT_INSTALLED when the Shizuku package is
     * absent, NOT_RUNNING, NO_PERMISSION for a legacy server or a nonzero permission check, and
     * otherwise CONNECTING. For example, an installed, running server with permission but no
     * binder yet gives CONNECTING.
     */
    public final ServiceState getPermissionState() {
        if (this.binder != null) {
            return ServiceState.READY;
        }
        try {
            this.context.getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 0);
            return !ServiceBinding.isRunning() ? ServiceState.NOT_RUNNING : (ServiceBinding.legacyServer || ServiceBinding.checkPermission() != 0) ? ServiceState.NO_PERMISSION : ServiceState.CONNECTING;
        } catch (PackageManager.NameNotFoundException ex) {
            return ServiceState.NOT_INSTALLED;
        }
    }
}
