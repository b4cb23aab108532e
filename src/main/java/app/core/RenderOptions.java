/*
 * Value holder grouping four optional results (grid, multi-touch, ghost and colour statistics)
 * with null-tolerant equality, hashing and text output.
 */
package app.core;

public final class RenderOptions {

    public final MultiTouchTest multi;

    public final Grid grid;

    public final Ghost ghost;

    public final ColorStats colors;

    public RenderOptions(Grid screenGrid, MultiTouchTest multiTouch, Ghost ghost, ColorStats colorStats) {
        this.grid = screenGrid;
        this.multi = multiTouch;
        this.ghost = ghost;
        this.colors = colorStats;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RenderOptions)) {
            return false;
        }
        RenderOptions all = (RenderOptions) other;
        // Fields are compared pairwise with objectsEqual, so two nulls count as equal.
        return PhoneChecks.objectsEqual(this.grid, all.grid) && PhoneChecks.objectsEqual(this.multi, all.multi) && PhoneChecks.objectsEqual(this.ghost, all.ghost) && PhoneChecks.objectsEqual(this.colors, all.colors);
    }

    @Override
    public final int hashCode() {
        Grid grid = this.grid;
        // A null field contributes 0; the hash is ((grid × 31 + multi) × 31 + ghost) × 31 +
        // colors.
        int iHashCode = (grid == null ? 0 : grid.hashCode()) * 31;
        MultiTouchTest multiTouch = this.multi;
        int iHashCode2 = (iHashCode + (multiTouch == null ? 0 : multiTouch.hashCode())) * 31;
        Ghost ghost = this.ghost;
        int iHashCode3 = (iHashCode2 + (ghost == null ? 0 : ghost.hashCode())) * 31;
        ColorStats colorStats = this.colors;
        return iHashCode3 + (colorStats != null ? colorStats.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Text output starts with "All(", not the class name.
        return "All(grid=" + this.grid + ", multi=" + this.multi + ", ghost=" + this.ghost + ", colors=" + this.colors + ")";
    }
}
