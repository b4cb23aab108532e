package app.core;

/**
 * Maps one value to another; AxisLabelFormatter maps an axis index to a clock label.
 */
public interface Transformer {
    public Object apply2(Object obj);
}
