package app.core;

import java.util.AbstractList;

/**
 * Read-only list base of EnumList, IndexedView and SubListView: size() comes from getSize(), and
 * every other query (contains, indexOf, iterators, subList) from java.util.AbstractList unless the
 * subclass overrides it.
 */
public abstract class ReadOnlyListBase extends AbstractList {
    /** The int is unused; subclasses pass 0 (a leftover of the compiled base constructor). */
    public ReadOnlyListBase(int unused) {
        super();
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
