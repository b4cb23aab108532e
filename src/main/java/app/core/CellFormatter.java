package app.core;

/**
 * One cell of a comma-separated saved line: a missing value becomes an empty cell, so the line
 * keeps its column count and reads back as null.
 */
public final class CellFormatter implements Transformer {
    public static final CellFormatter INSTANCE = new CellFormatter();

    @Override
    public final Object apply2(Object value) {
        return value == null ? "" : value.toString();
    }
}
