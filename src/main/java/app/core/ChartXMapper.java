package app.core;

/**
 * Maps a time in seconds (a Number) to the x coordinate of a RunChartView plot through
 * RunChartView.indexToX; the kinds (battery line, CPU and battery temperatures) behave the same.
 */
public final class ChartXMapper implements Transformer {
    public final float left;
    public final float right;
    public final RunChartView view;
    public final byte kind;

    public ChartXMapper(float left, float right, RunChartView view, byte kind) {
        this.left = left;
        this.right = right;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object seconds) {
        return Float.valueOf(RunChartView.indexToX(left, right, view, ((Number) seconds).intValue()));
    }
}
