package app.core;

/**
 * A value computed on first use by its initializer and then kept (thread-safe, like Kotlin's
 * synchronized lazy). The initializer is dropped once it has run.
 */
public final class LazyValue {
    private static final Object UNSET = new Object();
    private Action initializer;
    private volatile Object value = UNSET;

    public LazyValue(Action initializer) {
        this.initializer = initializer;
    }

    public Object get() {
        Object v = value;
        if (v != UNSET) {
            return v;
        }
        synchronized (this) {
            if (value == UNSET) {
                value = initializer.invoke();
                initializer = null;
            }
            return value;
        }
    }

    public boolean isInitialized() {
        return value != UNSET;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(value) : "Lazy value not initialized yet.";
    }
}
