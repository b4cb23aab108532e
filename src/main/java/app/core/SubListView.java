/*
 * Read-only view of positions [start, endExclusive) of a backing ReadOnlyListBase that reads
 * through to the backing list instead of copying it. Each get shifts the index by offset. subList
 * builds a new view directly over the same backing list, so views never nest.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

/** List view of a contiguous half-open range of a backing list. */
public final class SubListView extends ReadOnlyListBase implements RandomAccess {
    public final ReadOnlyListBase backing;
    public final int offset;
    public final int length;

    public SubListView(ReadOnlyListBase list, int start, int endExclusive) {
        super(0);
        this.backing = list;
        this.offset = start;
        PhoneChecks.checkRangeBounds(start, endExclusive, list.getSize());
        this.length = endExclusive - start;
    }

    @Override public final int getSize() { return length; }

    @Override public final Object get(int index) {
        int size = length;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(Helpers.concatStringIntStringInt("index: ", index, ", size: ", size));
        }
        return backing.get(offset + index);
    }

    @Override public final List subList(int fromIndex, int toIndex) {
        PhoneChecks.checkRangeBounds(fromIndex, toIndex, length);
        // A view at offset 5 asked for subList(2, 4) covers backing positions 7 and 8.
        return new SubListView(backing, offset + fromIndex, offset + toIndex);
    }
}
