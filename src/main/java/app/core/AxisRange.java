package app.core;

/** A chart axis: the value of the bottom grid line and the step between the four grid lines. */
public final class AxisRange {
    public final double min;
    public final double step;

    public AxisRange(double min, double step) {
        this.min = min;
        this.step = step;
    }
}
