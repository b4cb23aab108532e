package app.core;

/**
 * LineChartView's defaults. Kind 3: the x label of an index (the index itself); kind 4: the readout
 * title of an index ("#index"); kind 5: a series' cache id (label, visibility, highlight), so the
 * path cache is rebuilt when any of them changes.
 */
public final class ChartLambda implements LabelFormatter {
    public final byte kind;

    public ChartLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object value) {
        switch (kind) {
            case 3:
                return String.valueOf(value);
            case 4:
                return "#" + value;
            default:
                ChartSeries s = (ChartSeries) value;
                return s.label + (s.visible ? "+" : "-") + (s.highlighted ? "*" : "");
        }
    }
}
