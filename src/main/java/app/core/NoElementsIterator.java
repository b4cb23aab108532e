/*
 * A single shared ListIterator for an empty list: neither direction has an element, next and
 * previous throw NoSuchElementException, and remove, set and add throw
 * UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * The iterator of an empty sequence or list: it has no elements in either direction.
 */
public final class NoElementsIterator implements ListIterator, ReadOnlyMarker {
    /**
     * One instance serves every caller because the iterator holds no state.
     */
    public static final NoElementsIterator INSTANCE = new NoElementsIterator();

    private NoElementsIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public int nextIndex() {
        // These are the index values of the start of a list: 0 for the next element and -1 for the
        // previous one.
        return 0;
    }

    @Override
    public int previousIndex() {
        return -1;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }

    @Override
    public Object previous() {
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
