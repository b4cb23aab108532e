/*
 * An immutable record of one power measurement with value-based equality. equals compares every
 * field, using Double.compare for the doubles and PhoneChecks.objectsEqual for the nullable rated
 * value. hashCode folds the same fields together with a factor of 31.
 */
package app.core;

public final class PowerResult {
    public final long timestamp;
    public final double avgWatts;
    public final double peakWatts;
    public final int percent;
    public final int plugged;
    public final Integer rated;

    public PowerResult(long timestamp, double avgWatts, double peakWatts, int percent, int plugged, Integer rated) {
        this.timestamp = timestamp;
        this.avgWatts = avgWatts;
        this.peakWatts = peakWatts;
        this.percent = percent;
        this.plugged = plugged;
        this.rated = rated;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PowerResult)) {
            return false;
        }
        PowerResult other = (PowerResult) o;
        if (this.timestamp != other.timestamp) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0. This matches
        // Double.hashCode, so equal results always hash alike.
        if (Double.compare(this.avgWatts, other.avgWatts) != 0) {
            return false;
        }
        if (Double.compare(this.peakWatts, other.peakWatts) != 0) {
            return false;
        }
        if (this.percent != other.percent) {
            return false;
        }
        if (this.plugged != other.plugged) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(this.rated, other.rated)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.timestamp) * 31;
        int hash1 = (Double.hashCode(this.avgWatts) + hash) * 31;
        int hash2 = (Double.hashCode(this.peakWatts) + hash1) * 31;
        int hash3 = Helpers.hashMix(this.percent, hash2, 31);
        int hash4 = Helpers.hashMix(this.plugged, hash3, 31);
        Integer rated = this.rated;
        // A null rated value adds 0 to the hash.
        return hash4 + (rated == null ? 0 : rated.hashCode());
    }

    @Override
    public final String toString() {
        return "Result(at=" + timestamp + ", avgW=" + avgWatts + ", peakW=" + peakWatts + ", pct=" + percent
                + ", plugged=" + plugged + ", rated=" + rated + ")";
    }
}
