/*
 * Copies the chart colours from a Palette once, at construction; only fill has no palette entry
 * and is chosen by the dark flag.
 */
package app.core;

/** LineChartView's colours, taken from the app palette. */
public final class ChartTheme {
    public final int grid;
    public final int axis;
    public final boolean dark;
    public final int legendText;
    public final int fill;
    public final int background;

    public ChartTheme(Palette palette) {
        this.grid = palette.divider;
        this.axis = palette.textSecondary;
        this.dark = palette.dark;
        this.legendText = palette.textPrimary;
        // Both constants have a 0xFF alpha byte, so the fill is always opaque.
        this.fill = palette.dark ? 0xFF1E252D : 0xFFF4F6F8;
        this.background = palette.background;
    }
}
