package app.core;

public final class LabelOptions {
    public final Side align;
    public final int count;
    public boolean highlighted;
    public final String label;
    public final int precision;
    public final double[] samples;
    public final String title;
    public final String unit;
    public final boolean visible;

    /**
     * i3 is a bit mask. 8 aligns left (else right), 16 empties unit, 32 zeroes precision, 64 sets
     * highlighted, 128 hides it, and 256 uses label as title. For example, 264 gives a
     * left-aligned, visible label titled by label.
     */
    public LabelOptions(String str, double[] dArr, int i, String str2, int i2, String str3, int i3) {
        boolean z = (i3 & 8) != 0;
        Side side2 = Side.RIGHT;
        Side side3 = Side.LEFT;
        if (!z) {
            side3 = side2;
        }
        str2 = (i3 & 16) != 0 ? "" : str2;
        i2 = (i3 & 32) != 0 ? 0 : i2;
        boolean z2 = (i3 & 128) == 0;
        str3 = (i3 & 256) != 0 ? str : str3;
        str.getClass();
        dArr.getClass();
        str3.getClass();
        this.label = str;
        this.samples = dArr;
        this.count = i;
        this.align = side3;
        this.unit = str2;
        this.precision = i2;
        this.highlighted = (i3 & 64) != 0;
        this.visible = z2;
        this.title = str3;
    }
}
