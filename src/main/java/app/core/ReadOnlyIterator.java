/*
 * Walks its source by position with one index cursor that both kinds share. remove throws for
 * either kind, since the view is read-only.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates either an ReadOnlyListBase (kind 0) or an Object[] (any other kind). The kind is fixed at
 * construction.
 */
public class ReadOnlyIterator implements Iterator, ReadOnlyMarker {
    public final byte kind;
    public final Object source;
    public int index;

    public ReadOnlyIterator(Object source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public final boolean hasNext() {
        byte kind = this.kind;
        boolean z = false;
        Object source = this.source;
        switch (kind) {
            case 0:
                // size is read on every call, so the bound follows the list's current size.
                if (this.index < ((ReadOnlyListBase) source).size()) {
                    z = true;
                }
                return z;
            default:
                if (this.index < ((Object[]) source).length) {
                    z = true;
                }
                return z;
        }
    }

    @Override
    public final Object next() {
        byte kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0:
                {
                    Object element;
                    if (hasNext()) {
                        // The bound is checked through hasNext before the post-increment reads the
                        // element at index and moves past it.
                        element = ((ReadOnlyListBase) source).get(this.index++);
                    } else {
                        ThrowUtil.throwNoSuchElement();
                        element = null;
                    }
                    return element;
                }
            default:
                try {
                    // The array kind skips hasNext and lets the array bounds check detect the end.
                    // The index is then rolled back, so a failed next leaves the cursor in place.
                    return ((Object[]) source)[this.index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }

        }
    }
}
