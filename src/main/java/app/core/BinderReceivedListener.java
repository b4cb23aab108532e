package app.core;

/**
 * Binds the perf service as soon as Shizuku's binder arrives (on the main thread).
 */
public final class BinderReceivedListener {
    public final ShizukuManager manager;

    public BinderReceivedListener(ShizukuManager manager) {
        this.manager = manager;
    }

    public final void onBinderReceived() {
        manager.bindService();
    }
}
