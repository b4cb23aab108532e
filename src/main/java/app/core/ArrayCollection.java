package app.core;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A read-only collection view of an array, used to copy an array into a new list in one step
 * ({@code new ArrayList(new ArrayCollection(values, true))}). The flag tells whether the array came
 * from varargs; toArray copies either way, so the caller's array is never shared.
 */
public final class ArrayCollection extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public final int size() {
        return this.values.length;
    }

    @Override
    public final Iterator iterator() {
        return Arrays.asList(this.values).iterator();
    }

    @Override
    public final Object[] toArray() {
        return Arrays.copyOf(this.values, this.values.length, Object[].class);
    }
}
