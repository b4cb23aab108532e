package app.core;

/**
 * Drops the perf service when Shizuku's binder dies, since the user service died with it.
 */
public final class BinderDeadListener {
    public final ShizukuManager manager;

    public BinderDeadListener(ShizukuManager manager) {
        this.manager = manager;
    }

    public final void onBinderDead() {
        manager.binder = null;
        manager.binding = false;
        manager.notifyListeners();
    }
}
