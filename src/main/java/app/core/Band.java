/*
 * Immutable value holding two nullable bounds, lo and hi, plus the int fields seconds and total,
 * with equality, hashing and text form built from all four fields.
 */
package app.core;

public final class Band {
    public final Integer hi;
    public final Integer lo;
    public final int seconds;
    public final int total;

    public Band(int seconds, int total, Integer lo, Integer hi) {
        this.lo = lo;
        this.hi = hi;
        this.seconds = seconds;
        this.total = total;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // lo and hi go through PhoneChecks.objectsEqual because either may be null, seconds
            // and total are plain int compares, and an argument that is not a Band yields false.
            return obj instanceof Band ? PhoneChecks.objectsEqual(this.lo, ((Band) obj).lo) ? PhoneChecks.objectsEqual(this.hi, ((Band) obj).hi) ? this.seconds == ((Band) obj).seconds ? this.total == ((Band) obj).total : false : false : false : false;
        }
        return true;
    }

    public final int hashCode() {
        Integer lo = this.lo;
        int hashCode = (lo == null ? 0 : lo.hashCode()) * 31;
        Integer hi = this.hi;
        return Integer.hashCode(this.total) + Helpers.hashMix(this.seconds, (hashCode + (hi != null ? hi.hashCode() : 0)) * 31, 31);
    }

    public final String toString() {
        return "Band(lo=" + this.lo + ", hi=" + this.hi + ", seconds=" + this.seconds + ", total=" + this.total + ")";
    }
}
