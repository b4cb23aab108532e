package app.core;

/**
 * A kind code together with its series entries.
 */
public final class SeriesGroup {
    public final byte kind;
    public final BytePair2[] items;

    public SeriesGroup(int kind, BytePair2... items) {
        // kind is narrowed to a byte, so 200 becomes -56.
        this.kind = (byte) kind;
        // The varargs array is kept as passed and not copied.
        this.items = items;
    }

}
