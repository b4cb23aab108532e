/*
 * Wraps a Throwable as a serializable value whose equality, hash and text all come from the
 * wrapped error.
 */
package app.core;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable error;

    public Failure(Throwable th) {
        this.error = th;
    }

    @Override
    public final boolean equals(Object obj) {
        // Neither this method nor hashCode checks error for null, so both dereference it directly.
        if (obj instanceof Failure && this.error.equals(((Failure) obj).error)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.error + ')';
    }
}
