package app.core;

/**
 * A value made once on first use: get runs init a single time, even when several threads ask at
 * once, and returns the same object afterwards.
 */
public final class LazyConnectionState {
    public Action init;
    public volatile Object value;
    public volatile boolean ready;

    public LazyConnectionState(Action init) {
        this.init = init;
    }

    public final Object get() {
        if (!ready) {
            synchronized (this) {
                if (!ready) {
                    value = init.invoke();
                    ready = true;
                    // The action is no longer needed; dropping it frees what it holds.
                    init = null;
                }
            }
        }
        return value;
    }
}
