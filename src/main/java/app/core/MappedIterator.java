/*
 * Maps a sequence lazily: each call to next pulls one element from the holder's series and returns
 * it run through the holder's transformer. Removal is refused.
 */
package app.core;

public final class MappedIterator implements java.util.Iterator, ReadOnlyMarker {
    public final SeriesIterable holder;
    public final java.util.Iterator delegate;

    public MappedIterator(SeriesIterable holder) {
        this.holder = holder;
        // The delegate is taken once, at construction, so it iterates the series the holder had at
        // that moment.
        this.delegate = ((Sequence) holder.series).iterator();
    }

    @Override
    public final boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public final Object next() {
        return ((Transformer) holder.xForIndex).apply2(delegate.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
