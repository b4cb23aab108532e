package app.core;

/**
 * A kind code together with its series entries.
 */
public final class SeriesGroup {
    public final byte kind;
    public final DataBlocks[] items;

    public SeriesGroup(int kind, DataBlocks... items) {
        // kind is narrowed to a byte, so 200 becomes -56.
        this.kind = (byte) kind;
        // The varargs array is kept as passed and not copied.
        this.items = items;
    }

}
