/*
 * The constructor fixes the mode. A CountedSequence gives mode 0, which drops its count elements
 * lazily on the first hasNext or next. A WindowedSequence gives mode 1, which counts down from
 * four, and remove always throws.
 */
package app.core;

import java.util.Iterator;

/**
 * Read-only iterator over a source that either skips its first elements (mode 0) or yields at
 * most four of them (mode 1).
 */
public final class SkippingIterator implements Iterator, ReadOnlyMarker {

    public final Iterator source;
    public int remaining;

    public SkippingIterator(final CountedSequence source) {
        super();
        this.mode = 0;
        this.source = source.source.iterator();
        this.remaining = source.count;

    }

    public SkippingIterator(final WindowedSequence source) {
        super();
        this.mode = 1;
        this.remaining = 4;
        this.source = source.source.iterator();

    }

    public final byte mode;

    @Override
    public Object next() {
        switch (mode) {
            default:
                // Once four elements have been returned, next fails through throwNoSuchElement
                // even if the source has more. A source shorter than four fails with the source's
                // own exception.
                if (this.remaining != 0) {
                    --this.remaining;
                    return this.source.next();
                }

                ThrowUtil.throwNoSuchElement();
                return null;

            case 0:
                // Skipping repeats on every call but does nothing once remaining is 0. With count
                // 2 and source a, b, c, the first call discards a and b and returns c. A source
                // shorter than count ends empty, and next then throws from the source.
                while(this.remaining > 0 && this.source.hasNext()) {
                    this.source.next();
                    --this.remaining;
                }

                return this.source.next();
        }
    }

    @Override
    public boolean hasNext() {
        switch (mode) {
            case 0:
                while(this.remaining > 0 && this.source.hasNext()) {
                    this.source.next();
                    --this.remaining;
                }

                return this.source.hasNext();
            default:
                return this.remaining > 0 && this.source.hasNext();
        }
    }

    @Override
    public void remove() {

        switch (mode) {
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
