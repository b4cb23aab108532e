/*
 * Exposes an ArrayList through IndexedCollection; both methods do the same thing for every kind
 * value, so kind changes nothing here.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wraps a list whose items are read back as ints.
 */
public final class ListWrapper implements IndexedCollection {
    public final byte kind;
    public final ArrayList list;

    public ListWrapper(ArrayList list, byte kind) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public Integer indexOf(Object role) {
        switch (kind) {
            case 2: {
                return ((Number) role).intValue();
            }
            default: {
                return ((Number) role).intValue();
            }
        }
    }

    @Override
    public Iterator iterator2() {
        switch (kind) {
            case 2: {
                return list.iterator();
            }
            default: {
                return list.iterator();
            }
        }
    }
}
