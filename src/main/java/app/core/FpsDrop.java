/*
 * Immutable record of one FPS drop: where it starts and how long it lasts, both in seconds, and
 * the lowest FPS seen. Two drops are equal when all three numbers match. toString prints them as
 * Drop(startSec=…, lengthSec=…, minFps=…).
 */
package app.core;

public final class FpsDrop {

    public final int lengthSec;
    public final int minFps;

    public final int startSec;

    public FpsDrop(int startSec, int lengthSec, int minFps) {
        this.startSec = startSec;
        this.lengthSec = lengthSec;
        this.minFps = minFps;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FpsDrop)) {
            return false;
        }
        FpsDrop fpsDrop = (FpsDrop) obj;
        if (this.startSec != fpsDrop.startSec || this.lengthSec != fpsDrop.lengthSec || this.minFps != fpsDrop.minFps) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash folds startSec, then lengthSec, then minFps, the same three fields equals compares.
        return Integer.hashCode(this.minFps) + Helpers.hashMix(this.lengthSec, Integer.hashCode(this.startSec) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Drop(startSec=" + this.startSec + ", lengthSec=" + this.lengthSec + ", minFps=" + this.minFps + ")";
    }


}
