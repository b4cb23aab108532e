/*
 * Pairs a source sequence with the ifInstance flag and a transformer. Nothing is read when this
 * object is built, and each iterator() call creates a new FilteringIterator over this object.
 */
package app.core;

import java.util.Iterator;

/**
 * Filtered iterable sequence.
 */
public final class FilteredIterable implements ItemSequence {
    public final Sequence source;
    public final boolean ifInstance;
    public final Transformer transformer;

    public FilteredIterable(Sequence source, boolean ifInstance, Transformer transformer) {
        this.source = source;
        this.ifInstance = ifInstance;
        this.transformer = transformer;
    }

    public Iterator iterator() {
        return new FilteringIterator(this);
    }
}
