package app.core;

public final class ChartSeries {
    public final Side align;
    public final int color;
    public boolean highlighted;
    public final String label;
    public final int precision;
    public final double[] samples;
    public final String title;
    public final String unit;
    public final boolean visible;

    /**
     * flags is a bit mask. 8 aligns left (else right), 16 empties unit, 32 zeroes precision, 64 sets
     * highlighted, 128 hides it, and 256 uses label as title. For example, 264 gives a
     * left-aligned, visible label titled by label.
     */
    public ChartSeries(String label, double[] samples, int color, String unit, int precision, String title, int flags) {
        boolean z = (flags & 8) != 0;
        Side side2 = Side.RIGHT;
        Side side3 = Side.LEFT;
        if (!z) {
            side3 = side2;
        }
        unit = (flags & 16) != 0 ? "" : unit;
        precision = (flags & 32) != 0 ? 0 : precision;
        boolean z2 = (flags & 128) == 0;
        title = (flags & 256) != 0 ? label : title;
        label.getClass();
        samples.getClass();
        title.getClass();
        this.label = label;
        this.samples = samples;
        this.color = color;
        this.align = side3;
        this.unit = unit;
        this.precision = precision;
        this.highlighted = (flags & 64) != 0;
        this.visible = z2;
        this.title = title;
    }
}
