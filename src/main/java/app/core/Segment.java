/*
 * Immutable record of one measured stretch of a session: package, label, start and end seconds,
 * avgFps, low1Fps, and optional usedPct and batMaxC. Equality checks every field. The doubles are
 * compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, in line with
 * Double.hashCode.
 */
package app.core;

public final class Segment {
    public final double avgFps;
    public final Double batMaxC;
    public final int endSec;
    public final String label;
    public final double low1Fps;
    public final String pkg;
    public final String sessionId;
    public final int startSec;
    public final Integer usedPct;

    /**
     * equals and hashCode read sessionId and pkg without null checks, so both must be non-null.
     * usedPct and batMaxC may be null.
     */
    public Segment(String sessionId, String pkg, String label, int startSec, int endSec, double avgFps, double low1Fps, Integer usedPct, Double batMaxC) {
        this.sessionId = sessionId;
        this.pkg = pkg;
        this.label = label;
        this.startSec = startSec;
        this.endSec = endSec;
        this.avgFps = avgFps;
        this.low1Fps = low1Fps;
        this.usedPct = usedPct;
        this.batMaxC = batMaxC;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Segment)) {
            return false;
        }
        Segment struct = (Segment) other;
        return this.sessionId.equals(struct.sessionId) && this.pkg.equals(struct.pkg) && PhoneChecks.objectsEqual(this.label, struct.label) && this.startSec == struct.startSec && this.endSec == struct.endSec && Double.compare(this.avgFps, struct.avgFps) == 0 && Double.compare(this.low1Fps, struct.low1Fps) == 0 && PhoneChecks.objectsEqual(this.usedPct, struct.usedPct) && PhoneChecks.objectsEqual(this.batMaxC, struct.batMaxC);
    }

    @Override
    public final int hashCode() {
        // This is the chain that multiplies by 31, in field order from sessionId to batMaxC. A
        // null usedPct or batMaxC adds 0.
        return (this.batMaxC == null ? 0 : this.batMaxC.hashCode()) + (((this.usedPct == null ? 0 : this.usedPct.hashCode()) + ((Double.hashCode(this.low1Fps) + ((Double.hashCode(this.avgFps) + ((Integer.hashCode(this.endSec) + ((Integer.hashCode(this.startSec) + ((this.label.hashCode() + ((this.pkg.hashCode() + (this.sessionId.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // StringBuilder.append writes any null field as "null".
        StringBuilder sb = new StringBuilder("Segment(sessionId=");
        sb.append(this.sessionId);
        sb.append(", pkg=");
        sb.append(this.pkg);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", startSec=");
        sb.append(this.startSec);
        sb.append(", endSec=");
        sb.append(this.endSec);
        sb.append(", avgFps=");
        sb.append(this.avgFps);
        sb.append(", low1Fps=");
        sb.append(this.low1Fps);
        sb.append(", usedPct=");
        sb.append(this.usedPct);
        sb.append(", batMaxC=");
        sb.append(this.batMaxC);
        sb.append(")");
        return sb.toString();
    }
}
