/*
 * Immutable record of one test run: its id and mode, wall-clock start and end times, optional
 * settings, lists of sample points, segments and markers, and the reason it ended. Equality and
 * hashing cover all eleven fields. Nullable fields are compared null-safely, and the lists are
 * compared element by element.
 */
package app.core;

public final class Run {
    public final String id;
    public final String mode;
    public final long startWallMs;
    public final long endWallMs;
    /**
     * These boxed values may be null, and equals and hashCode handle null for each of them.
     */
    public final Integer stopAtPct;
    public final Boolean cooler;
    public final String graphics;
    /**
     * The lists are stored as given, with no copy, so a later change made through another
     * reference also changes this run and its hash.
     */
    public final java.util.ArrayList<SamplePoint> points;
    public final java.util.ArrayList<Segment> segments;
    public final java.util.ArrayList<RunMarker> markers;
    public final String endReason;

    public Run(String id, String mode, long startWallMs, long endWallMs, Integer stopAtPct, Boolean cooler, String graphics, java.util.ArrayList<SamplePoint> points, java.util.ArrayList<Segment> segments, java.util.ArrayList<RunMarker> markers, String endReason) {
        this.id = id;
        this.mode = mode;
        this.startWallMs = startWallMs;
        this.endWallMs = endWallMs;
        this.stopAtPct = stopAtPct;
        this.cooler = cooler;
        this.graphics = graphics;
        this.points = points;
        this.segments = segments;
        this.markers = markers;
        this.endReason = endReason;
    }

    public final int durationSeconds() {
        // Whole seconds, truncated toward zero: 61,999 ms gives 61. An end before the start gives
        // a negative count, for example -1,500 ms gives -1.
        return (int) ((endWallMs - startWallMs) / 1000L);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Run)) return false;
        Run other = (Run) o;
        // id and mode are dereferenced directly here and in hashCode, so both must be non-null.
        return id.equals(other.id) && mode.equals(other.mode)
                && startWallMs == other.startWallMs && endWallMs == other.endWallMs
                && PhoneChecks.objectsEqual(stopAtPct, other.stopAtPct)
                && PhoneChecks.objectsEqual(cooler, other.cooler)
                && PhoneChecks.objectsEqual(graphics, other.graphics)
                && points.equals(other.points) && segments.equals(other.segments)
                && markers.equals(other.markers)
                && PhoneChecks.objectsEqual(endReason, other.endReason);
    }

    @Override
    public final int hashCode() {
        // Uses the same field order as equals. Long.hashCode folds the upper and lower halves of
        // each timestamp together.
        int h = id.hashCode();
        h = h * 31 + mode.hashCode();
        h = h * 31 + Long.hashCode(startWallMs);
        h = h * 31 + Long.hashCode(endWallMs);
        h = h * 31 + (stopAtPct == null ? 0 : stopAtPct.hashCode());
        h = h * 31 + (cooler == null ? 0 : cooler.hashCode());
        h = h * 31 + (graphics == null ? 0 : graphics.hashCode());
        h = h * 31 + points.hashCode();
        h = h * 31 + segments.hashCode();
        h = h * 31 + markers.hashCode();
        h = h * 31 + (endReason == null ? 0 : endReason.hashCode());
        return h;
    }

    @Override
    public final String toString() {
        return "Run(id=" + id + ", mode=" + mode + ", startWallMs=" + startWallMs
                + ", endWallMs=" + endWallMs + ", stopAtPct=" + stopAtPct
                + ", cooler=" + cooler + ", graphics=" + graphics
                + ", points=" + points + ", segments=" + segments
                + ", markers=" + markers + ", endReason=" + endReason + ")";
    }
}
