package app.core;

import java.io.Serializable;

/**
 * A mutable int shared between a listener and the code that made it (a start position, a
 * failure count, a read position). Callers use value or count, each its own int.
 */
public final class BooleanBox implements Serializable {
    public int value;
    public int count;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
