/*
 * Lazily walks another iterator and yields only some of its elements, holding one element of
 * look-ahead in pending while state records whether that slot is filled. Kind 0, built from a
 * FilteredIterable, skips elements until the predicate result equals ifInstance, so the same code
 * can either keep matches or drop them. Kind 1, built from a SeriesIterable, yields elements only
 * while the predicate holds and stops for good at the first failure. Removal is never supported.
 */
package app.core;

import java.util.Iterator;

public final class FilteringIterator implements Iterator, ReadOnlyMarker {
    public final byte kind;
    public Object pending;
    public int state; // -1 unknown, 0 done, 1 has pending
    public final Sequence source;
    public final Iterator iterator;

    /**
     * Scans forward past any number of rejected elements. For example, with ifInstance false and
     * an is-even predicate over 1, 2, 3, it keeps 1, skips 2 and keeps 3. Exhausting the source
     * leaves state at 0, and nothing resets it afterward.
     */
    public final void findNextMatch() {
        FilteredIterable filteredIterable = (FilteredIterable) this.source;
        while (this.iterator.hasNext()) {
            Object next = this.iterator.next();
            if (((Boolean) filteredIterable.transformer.apply2(next)).booleanValue() == filteredIterable.ifInstance) {
                this.pending = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    /**
     * Unlike findNextMatch, this looks at one element only, and a failing element ends iteration.
     * For example, a below-3 predicate over 1, 2, 5, 1 yields 1 and 2 but never the final 1.
     */
    public final void findNextUnmatched() {
        if (this.iterator.hasNext()) {
            Object next = this.iterator.next();
            if (((Boolean) ((Transformer) ((SeriesIterable) this.source).xForIndex).apply2(next)).booleanValue()) {
                this.state = 1;
                this.pending = next;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0: {
                if (this.state == -1) {
                    findNextMatch();
                }
                return this.state == 1;
            }
            default: {
                if (this.state == -1) {
                    findNextUnmatched();
                }
                return this.state == 1;
            }
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0: {
                Object obj;
                // next looks ahead on its own when hasNext was not called first, so calling next
                // alone still works. When nothing is left, it calls ThrowUtil.throwNoSuchElement.
                if (this.state == -1) {
                    findNextMatch();
                }
                if (this.state != 0) {
                    Object obj2 = this.pending;
                    // Clearing pending drops the reference to the element being handed out, and
                    // state -1 makes the next call look ahead again.
                    this.pending = null;
                    this.state = -1;
                    obj = obj2;
                } else {
                    ThrowUtil.throwNoSuchElement();
                    obj = null;
                }
                return obj;
            }
            default: {
                Object obj;
                if (this.state == -1) {
                    findNextUnmatched();
                }
                if (this.state != 0) {
                    Object obj2 = this.pending;
                    this.pending = null;
                    this.state = -1;
                    obj = obj2;
                } else {
                    ThrowUtil.throwNoSuchElement();
                    obj = null;
                }
                return obj;
            }
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (kind) {
            case 0: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            default: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
    }

    public FilteringIterator(FilteredIterable filteredIterable) {
        this.kind = 0;
        this.source = filteredIterable;
        this.iterator = filteredIterable.source.iterator();
        this.state = -1;
    }

    public FilteringIterator(SeriesIterable seriesIterable) {
        this.kind = 1;
        this.source = seriesIterable;
        this.iterator = ((Sequence) seriesIterable.series).iterator();
        this.state = -1;
    }
}
