/*
 * Walks a given array from front to back as a plain Iterator. index is the next position to return
 * and moves up by one on each next call; remove is always refused.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
    public int index;
    public final Object[] items;

    public ArrayIterator(Object[] items) {
        this.items = items;
        index = 0;
    }

    @Override
    public final boolean hasNext() {
        return index < items.length;
    }

    @Override
    public final Object next() {
        int current = index;
        Object[] array = items;
        // Fails once index reaches the length. For a 3-element array, the fourth call throws "Out
        // of elements: 3".
        if (current == array.length) {
            throw new NoSuchElementException("Out of elements: " + index);
        }
        index = current + 1;
        return array[current];
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Cannot remove element from an Array.");
    }
}
