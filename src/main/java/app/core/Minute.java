/*
 * Holds per-minute FPS figures: the index, start second, average and low FPS, and counted seconds,
 * plus two chart flags and a label. Equality, hashing and toString use only the five numeric
 * fields. So two minutes that differ only in alert, warning or label compare equal.
 */
package app.core;

public final class Minute {
    public final double avgFps;
    public final int countedSec;
    public final int index;
    public final int lowFps;
    public final int startSec;

    /** A drop starts in this minute (alert) or a stutter happens in it (warning); the chart colours its dot. */
    public final boolean alert;
    public final boolean warning;
    /** The x-axis label under this minute's dot (its clock time). */
    public final String label;

    public Minute(int index, int startSec, double avgFps, int countedSec, int lowFps, boolean alert, boolean warning, String label) {
        this.label = label;
        this.alert = alert;
        this.warning = warning;
        this.index = index;
        this.startSec = startSec;
        this.avgFps = avgFps;
        this.countedSec = countedSec;
        this.lowFps = lowFps;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Minute)) {
            return false;
        }
        Minute minute = (Minute) obj;
        if (this.index != minute.index) {
            return false;
        }
        if (this.startSec != minute.startSec) {
            return false;
        }
        // Double.compare is used rather than == so that NaN equals NaN and 0.0 differs from -0.0,
        // which matches Double.hashCode.
        if (Double.compare(this.avgFps, minute.avgFps) != 0) {
            return false;
        }
        if (this.countedSec != minute.countedSec) {
            return false;
        }
        return this.lowFps == minute.lowFps;
    }

    @Override
    public final int hashCode() {
        // Built from the same five fields that equals uses; alert, warning and label are left out
        // to stay consistent with it.
        return Integer.hashCode(this.lowFps) + Helpers.hashMix(this.countedSec, (Double.hashCode(this.avgFps) + Helpers.hashMix(this.startSec, Integer.hashCode(this.index) * 31, 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Minute(index=" + this.index + ", startSec=" + this.startSec + ", avgFps=" + this.avgFps + ", countedSec=" + this.countedSec + ", lowFps=" + this.lowFps + ")";
    }
}
