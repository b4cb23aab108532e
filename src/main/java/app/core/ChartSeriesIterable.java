package app.core;

import java.util.Iterator;

/** Iterable over the elements of a {@link PatternInput}. */
public final class ChartSeriesIterable implements Iterable, EmptyMarker {
    public final PatternInput source;

    public ChartSeriesIterable(PatternInput set) { this.source = set; }

    /**
     * Each call starts a new MatchIterator, so the source can be iterated more than once.
     */
    @Override public final Iterator iterator() {
        return new MatchIterator(source);
    }
}
