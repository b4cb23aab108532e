/*
 * Base for lists that report their length through getCount and expose elements through getItem;
 * size is final and always returns getCount.
 */
package app.core;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, ReadOnlyMarker {
    public IndexedList() {
    }

    @Override
    public final Object remove(int i) {
        return getItem(i);
    }

    public abstract Object getItem(int i);

    public abstract int getCount();

    @Override
    public final int size() {
        return getCount();
    }

    public IndexedList(int i) {
    }
}
