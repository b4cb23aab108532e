/*
 * Abstract collection contract with an iterator and element index lookup.
 */
package app.core;

import java.util.Iterator;

public interface IndexedCollection {
    Iterator iterator2();

    Integer indexOf(Object element);
}
