/*
 * Immutable holder of two values, either of which may be null, with value-based equality and
 * hashing.
 */
package app.core;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public final A getFirst() {
        return first;
    }

    public final B getSecond() {
        return second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Both components must compare equal through PhoneChecks.objectsEqual. Type arguments are
        // not checked, since generics are erased at runtime.
        if (!PhoneChecks.objectsEqual(this.first, pair.first)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        Object obj = this.first;
        // The hash is 31 times the first hash plus the second, with null counting as 0; for
        // example, Pair(null, x) hashes to x.hashCode().
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
