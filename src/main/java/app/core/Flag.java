/*
 * Mutable serializable boolean holder whose text form is the bare value.
 */
package app.core;

import java.io.Serializable;

public final class Flag implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
