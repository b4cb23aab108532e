/*
 * A read-only ListIterator that reads each element of the list through list.get, with a cursor
 * that starts at a chosen index. The cursor sits between elements: next reads at index and then
 * moves right, while previous moves left and then reads, so calling next and then previous returns
 * the same element twice. nextIndex and previousIndex report the cursor and the cursor minus one.
 * The list is read live rather than copied, and every mutating call throws.
 */
package app.core;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A read-only list iterator that reads the list by index from a start position (used by the
 * reversed IndexedView, whose get already maps the index).
 */
public final class IndexIterator implements ListIterator, ReadOnlyMarker {
    public final List list;
    public int index;

    public IndexIterator(List list, int index) {
        // The start may equal the size, which puts the cursor after the last element; for size 3,
        // starts 0 to 3 pass and 4 throws.
        if (index < 0 || index > list.size()) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + list.size());
        }
        this.list = list;
        this.index = index;
    }

    @Override
    public final boolean hasNext() {
        // The size is read again on every call, so a list that changes length while being iterated
        // is seen at once.
        return index < list.size();
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--index);
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final int previousIndex() {
        return index - 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void set(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void add(Object o) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
