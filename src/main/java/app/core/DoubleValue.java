/*
 * Mutable serializable box for one double; toString prints the value.
 */
package app.core;

import java.io.Serializable;

public final class DoubleValue implements Serializable {
    public double value;

    @Override public final String toString() {
        return String.valueOf(this.value);
    }
}
