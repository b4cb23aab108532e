package app.core;

/** A shaded span of a LineChartView plot: from index start, length points wide, in one colour. */
public final class ChartBand {
    public final int start;
    public final int length;
    public final int color;

    public ChartBand(int start, int length, int color) {
        this.start = start;
        this.length = length;
        this.color = color;
    }
}
