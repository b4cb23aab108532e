package app.core;

/** Turns a chart index into a label; any Transformer can serve through format. */
public interface LabelFormatter extends Transformer {
    default Object format(Object value) {
        return apply2(value);
    }
}
