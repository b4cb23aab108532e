/*
 * Immutable pair of an int index and a double value, with value-based equality and hashing so
 * instances work as map keys or set members.
 */
package app.core;

public final class IndexedDouble {
    public final int index;
    public final double value;

    // Public constructor
    public IndexedDouble(double value, int index) {
        this.value = value;
        this.index = index;
    }

    @Override
    public String toString() {
        // The index is printed under the label "sec" and the value under "ms".
        return "Stutter(sec=" + this.index + ", ms=" + this.value + ")";
    }

    @Override
    public int hashCode() {
        // The hash combines index and value with the usual 31 multiplier, so it agrees with
        // equals.
        int result = Integer.hashCode(this.index);
        return (result * 31) + Double.hashCode(this.value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IndexedDouble)) return false;
        IndexedDouble o = (IndexedDouble) other;

        if (this.index != o.index) return false;
        // Double.compare rather than == makes NaN equal to NaN and keeps 0.0 and -0.0 apart,
        // matching Double.hashCode.
        return Double.compare(this.value, o.value) == 0;
    }
}
