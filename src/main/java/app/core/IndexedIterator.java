/*
 * Yields a window of another iterator, and creating it reads nothing from the source. The first
 * hasNext or next call skips startIndex source elements, and at most endIndex minus startIndex
 * follow. position counts every source element consumed, whether skipped or returned.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a SubSequence: skips its source's first startIndex elements, then gives the elements
 * up to endIndex (exclusive), or fewer when the source ends first.
 */
public final class IndexedIterator implements Iterator, ReadOnlyMarker {
    public final Iterator source;
    public final int startIndex;
    public final int endIndex;
    public int position;

    public IndexedIterator(SubSequence sequence) {
        this.source = sequence.source.iterator();
        this.startIndex = sequence.startIndex;
        this.endIndex = sequence.endIndex;
    }

    /**
     * Once position reaches startIndex, or the source runs out, further calls do nothing.
     */
    private void skipToStart() {
        while (position < startIndex && source.hasNext()) {
            source.next();
            position++;
        }
    }

    @Override
    public final boolean hasNext() {
        skipToStart();
        return position < endIndex && source.hasNext();
    }

    @Override
    public final Object next() {
        skipToStart();
        // For start 2 and end 5 over ten elements, this lets through only elements 2, 3 and 4.
        if (position >= endIndex) {
            throw new NoSuchElementException();
        }
        position++;
        return source.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
