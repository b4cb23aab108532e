/*
 * Presents one of two sources as a read-only List, selected by kind. Kind 0 wraps a MatchSequence
 * and exposes its matcher's groups; the size is groupCount plus one because group 0 is the whole
 * match. Kind 1 wraps a List, shows it in reverse order with its own index check, and uses
 * IndexIterator-based iterators. Kind 0 uses the base class's iterators.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class IndexedView extends ReadOnlyListBase {

    public IndexedView(Object source, byte kind) {
        super(0);
        this.kind = kind;
        this.source = source;
    }
    public final byte kind;
    public final Object source;

    @Override
    public final boolean contains(Object obj) {
        switch (kind) {
            case 0: {
                // Groups are always strings, so a non-String query answers false here, and -1 in
                // indexOf and lastIndexOf, without a scan.
                if (!(obj instanceof String)) {
                    return false;
                }
                return super.contains((String) obj);
            }
            default: {
                return super.contains(obj);
            }
        }
    }

    @Override
    public final Object get(int i) {
        byte kind = this.kind;
        Object obj = this.source;
        switch (kind) {
            case 0: {
                String group = ((MatchSequence) obj).matcher.group(i);
                // A group that did not take part in the match comes back null from the matcher and
                // is shown as an empty string.
                return group == null ? "" : group;
            }
            default: {
                List list = (List) obj;
                // The valid range is 0 to size minus 1. On an empty list that upper bound is -1,
                // so every index fails. For example, with a, b, c, get(0) reads index 2 and
                // returns c.
                if (i < 0 || i > size() - 1) {
                    throw new IndexOutOfBoundsException("Element index " + i + " must be in range [" + new IndexRange(0, size() - 1, 1) + "].");
                }
                return list.get(size() - 1 - i);
            }
        }
    }

    @Override
    public final int indexOf(Object obj) {
        switch (kind) {
            case 0: {
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.indexOf((String) obj);
            }
            default: {
                return super.indexOf(obj);
            }
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 1: {
                return new IndexIterator(this, 0);
            }
            default: {
                return super.iterator();
            }
        }
    }

    @Override
    public final int lastIndexOf(Object obj) {
        switch (kind) {
            case 0: {
                if (!(obj instanceof String)) {
                    return -1;
                }
                return super.lastIndexOf((String) obj);
            }
            default: {
                return super.lastIndexOf(obj);
            }
        }
    }

    @Override
    public final ListIterator listIterator() {
        switch (kind) {
            case 1: {
                return new IndexIterator(this, 0);
            }
            default: {
                return super.listIterator();
            }
        }
    }

    @Override
    public final ListIterator listIterator(int i) {
        switch (kind) {
            case 1: {
                return new IndexIterator(this, i);
            }
            default: {
                return super.listIterator(i);
            }
        }
    }

    @Override
    public final int getSize() {
        byte kind = this.kind;
        Object obj = this.source;
        switch (kind) {
            case 0: {
                return ((MatchSequence) obj).matcher.groupCount() + 1;
            }
            default: {
                return ((List) obj).size();
            }
        }
    }
}
