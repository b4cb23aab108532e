package app.core;

/**
 * One registered Shizuku listener (BinderReceivedListener, BinderDeadListener or
 * PermissionResultListener) in ServiceBinding's lists.
 */
public final class ListenerEntry {
    public final Object listener;

    public ListenerEntry(Object listener) {
        this.listener = listener;
    }
}
