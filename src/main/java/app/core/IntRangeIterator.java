/*
 * Read-only iterator over ints that starts at first and moves by step toward last. It stops once
 * the value equal to end has been returned; for example, (1, 5, 2) yields 1, 3, 5.
 */
package app.core;

import java.util.Iterator;

public final class IntRangeIterator implements Iterator, ReadOnlyMarker {
    public final int step;
    public final int end;
    public boolean inRange;
    public int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean z = false;
        // A positive step needs first <= last, and a zero or negative step needs first >= last. An
        // empty range sets next to end with inRange false, so the first nextInt throws
        // NoSuchElementException.
        if (step > 0) {
            if (first <= last) {
                z = true;
            }
        } else {
            if (first >= last) {
                z = true;
            }
        }
        this.inRange = z;
        if (!z) {
            first = last;
        }
        this.next = first;
    }

    @Override
    public boolean hasNext() {
        return this.inRange;
    }

    @Override
    public Object next() {
        return Integer.valueOf(nextInt());
    }

    public int nextInt() {
        int i = this.next;
        // Reaching end returns it once and clears inRange; any further call throws.
        if (i == this.end) {
            if (this.inRange) {
                this.inRange = false;
                return i;
            }
            ThrowUtil.throwNoSuchElement();
            return 0;
        }
        this.next = this.step + i;
        return i;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
