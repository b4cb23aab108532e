package app.core;

/**
 * Maps one value to another; AxisLabelFormatter maps an axis index to a clock label.
 * Implementations override one of apply and apply2 (callers use both names); each default
 * forwards to the other.
 */
public interface Transformer {
    public default Object apply2(Object obj) {
        return apply(obj);
    }

    public default Object apply(Object obj) {
        return apply2(obj);
    }
}
