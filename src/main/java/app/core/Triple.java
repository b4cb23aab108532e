/*
 * Serializable holder of three final references, with value-based equality and hashing and a "(a,
 * b, c)" string form.
 */
package app.core;

import java.io.Serializable;

public final class Triple implements Serializable {

    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final boolean equals(Object other) {
        if(this != other) {
            if(other instanceof Triple) {
                Triple triple = (Triple)other;
                // first must be non-null, since it is dereferenced directly, while second and
                // third may be null and are compared through objectsEqual.
                if(this.first.equals(triple.first) && PhoneChecks.objectsEqual(this.second, triple.second) && PhoneChecks.objectsEqual(this.third, triple.third)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        int result = this.first.hashCode();
        Object value = this.second;
        int zero = 0;
        int valueHash;
        if(value == null) {
            valueHash = 0;
        } else {
            valueHash = value.hashCode();
        }

        // Uses the usual 31-multiplier scheme with null counted as 0; e.g. hashes 1, null, 2 give
        // (1*31+0)*31+2 = 963.
        result = (result * 31 + valueHash) * 31;
        value = this.third;
        valueHash = zero;
        if(value != null) {
            valueHash = value.hashCode();
        }

        return result + valueHash;
    }

    /**
     * Nulls print as "null"; e.g. ("a", null, 3) gives "(a, null, 3)".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("(");
        sb.append(this.first);
        sb.append(", ");
        sb.append(this.second);
        sb.append(", ");
        sb.append(this.third);
        sb.append(')');
        return sb.toString();
    }
}
