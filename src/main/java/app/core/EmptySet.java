/*
 * Gives one shared empty set built on the platform's empty iterator; equals and hashCode match any
 * other empty set, and EMPTY is the same object as INSTANCE.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * The one immutable empty set. It equals any other empty set.
 */
public final class EmptySet extends AbstractSet implements Serializable {
    public static final EmptySet INSTANCE = new EmptySet();
    public static final EmptySet EMPTY = INSTANCE;

    private EmptySet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Set && ((Set) other).isEmpty();
    }

    @Override
    public int hashCode() {
        // Set.hashCode sums the element hashes, so an empty set's hash is 0, as equals requires.
        return 0;
    }
}
