/*
 * Offers one ShellInfo view over two shell back ends, the built-in AdbBridge and a shared
 * ShizukuManager. Each getter asks activeProvider, which prefers the bridge when its service state
 * is READY, or else Shizuku when its permission state is READY. When neither is ready, every
 * getter returns null. refresh and connect bind Shizuku first, then start the bridge's work with a
 * flag saying whether Shizuku is not ready. getState and getSourceName follow the same preference.
 */
package app.core;

import android.content.Context;

import java.util.Objects;

public final class ShellProvider implements ShellInfo {
    public static volatile ShellProvider instance;
    public static final UnitValue lock = new UnitValue((byte) 6);
    /**
     * The accessor of the one shared provider: getStats, get and attach all return the same
     * instance, made on first use from the application context.
     */
    public static final UpdateManager NULL_CALLBACK = new UpdateManager((byte) 5);
    public final AdbBridge builtin;
    public final ShizukuManager shizuku;

    public ShellProvider(Context context) {
        this.builtin = AdbBridge.COMPANION.getStore(context);
        ShizukuManager shizukuManager = ShizukuManager.instance;
        if (shizukuManager == null) {
            // Double-checked creation: the second read under ShizukuManager.lock stops two threads
            // that both saw null from each making a manager.
            synchronized (ShizukuManager.lock) {
                shizukuManager = ShizukuManager.instance;
                if (shizukuManager == null) {
                    // The shared manager is given the application context rather than the caller's
                    // context.
                    shizukuManager = new ShizukuManager(Objects.requireNonNull(context.getApplicationContext()));
                    ShizukuManager.instance = shizukuManager;
                }
            }
        }
        this.shizuku = shizukuManager;
    }

    @Override // app.core.ShellInfo
    public final String getName() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getName() : null;
    }

    @Override // app.core.ShellInfo
    public final String getVersion() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getVersion() : null;
    }

    @Override // app.core.ShellInfo
    public final String getSummary() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getSummary() : null;
    }

    @Override // app.core.ShellInfo
    public final String getCode() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getCode() : null;
    }

    @Override // app.core.ShellInfo
    public final String getAddress() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getAddress() : null;
    }

    @Override // app.core.ShellInfo
    public final String getPort() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getPort() : null;
    }

    @Override // app.core.ShellInfo
    public final String getToken() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getToken() : null;
    }

    @Override // app.core.ShellInfo
    public final String getDetail(String str) {
        // str must be non-null even when no provider is ready, because the check comes first.
        str.getClass();
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getDetail(str) : null;
    }

    @Override // app.core.ShellInfo
    public final String getStatus() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getStatus() : null;
    }

    @Override // app.core.ShellInfo
    public final String getUser() {
        ShellInfo activeProvider = activeProvider();
        return activeProvider != null ? activeProvider.getUser() : null;
    }

    public final ShellInfo activeProvider() {
        AdbBridge adbBridge = this.builtin;
        if (adbBridge.getServiceState() == ServiceState.READY) {
            return adbBridge;
        }
        ShizukuManager shizukuManager = this.shizuku;
        if (shizukuManager.getPermissionState() == ServiceState.READY) {
            return shizukuManager;
        }
        return null;
    }

    public final void refresh() {
        ShizukuManager shizukuManager = this.shizuku;
        shizukuManager.bindService();
        // notReady is read after binding is requested, and it tells both the bridge task and
        // scheduleStart whether Shizuku is ready.
        boolean notReady = shizukuManager.getPermissionState() != ServiceState.READY;
        AdbBridge adbBridge = this.builtin;
        adbBridge.executor.execute(new MultiTaskRunnable(adbBridge, notReady, (byte) 0));
        adbBridge.scheduleStart(notReady);
    }

    /** Same as refresh; MainActivity asks for a connection as it starts. */
    public final void connect() {
        refresh();
    }

    public final ServiceState getState() {
        ServiceState status = this.builtin.getServiceState();
        ServiceState ready = ServiceState.READY;
        if (status == ready) {
            return status;
        }
        ServiceState permissionState = this.shizuku.getPermissionState();
        if (permissionState == ready) {
            return permissionState;
        }
        ServiceState connecting = ServiceState.CONNECTING;
        // READY from either source wins, bridge first. Otherwise the result is CONNECTING if
        // either side is connecting, so bridge CONNECTING with Shizuku NOT_RUNNING gives
        // CONNECTING; every other case gives NOT_RUNNING.
        return (status == connecting || permissionState == connecting) ? connecting : ServiceState.NOT_RUNNING;
    }

    public final String getSourceName() {
        // Uses the same order as activeProvider, so the name matches the source the getters read
        // from.
        if (this.builtin.getServiceState() == ServiceState.READY) {
            return "Built-in";
        }
        if (this.shizuku.getPermissionState() == ServiceState.READY) {
            return "Shizuku";
        }
        return null;
    }
}
