package app.core;

/** A labelled point on the first left-axis line of a LineChartView (for example the lowest FPS). */
public final class ChartMarker {
    public final int index;
    public final String label;

    public ChartMarker(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
