package app.core;

/**
 * Hears the answer to the Allow request (request code 7101): granted binds the perf service,
 * refused only tells the listeners, so the panel keeps offering Allow.
 */
public final class PermissionResultListener {
    public final ShizukuManager manager;

    public PermissionResultListener(ShizukuManager manager) {
        this.manager = manager;
    }

    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        if (requestCode != 7101) {
            return;
        }
        // Results arrive on a binder thread; TaskRunner 1 binds for 0 (granted) and notifies for
        // anything else, on the main thread.
        ServiceBinding.mainHandler.post(
                new TaskRunner(new ValueWrapper(new ShizukuManagerHolder(manager)), requestCode, grantResult == 0 ? 0 : 1));
    }
}
