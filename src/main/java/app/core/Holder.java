package app.core;

import java.io.Serializable;

/**
 * A mutable reference that a callback fills in for the code that waits on it.
 */
public final class Holder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
