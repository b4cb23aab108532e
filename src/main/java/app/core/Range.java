/*
 * An immutable triple of minimum, average and maximum doubles, compared by value with
 * Double.compare on each field and hashed to match, so equal ranges always share a hash code.
 */
package app.core;

public final class Range {
    public final double min;
    public final double avg;
    public final double max;

    public Range(double min, double avg, double max) {
        this.min = min;
        this.avg = avg;
        this.max = max;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {return true;}
        if (!(obj instanceof Range)) {return false;}
        Range other = (Range) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        if (Double.compare(min, other.min) != 0) {return false;}
        if (Double.compare(avg, other.avg) != 0) {return false;}
        return Double.compare(max, other.max) == 0;
    }

    /**
     * Folds the three Double hash codes with multiplier 31, min first, so the order of the fields
     * changes the result.
     */
    public final int hashCode() {return (((Double.hashCode(min) * 31) + Double.hashCode(avg)) * 31) + Double.hashCode(max);}

    public final String toString() {return "Range(min=" + min + ", avg=" + avg + ", max=" + max + ")";}
}
