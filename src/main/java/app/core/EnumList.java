/*
 * Read-only list over an array of enum constants, with each constant expected at the index equal
 * to its ordinal. Lookups never scan: the element's ordinal is used as the index, and it matches
 * only if that exact constant sits there.
 */
package app.core;

import java.io.Serializable;

public final class EnumList extends ReadOnlyListBase implements Serializable {
    public final Enum[] values;

    public EnumList(Enum[] values) {
        super(0);
        this.values = values;
    }

    @Override public final int getSize() {
        return this.values.length;
    }

    /**
     * False for non-enums, ordinals past the end, or a different constant at that slot, such as
     * another enum's constant with the same ordinal.
     */
    @Override public final boolean contains(Object element) {
        Enum[] values;
        int ordinal;
        Enum tmp;
        return (element instanceof Enum) && (
            ((ordinal = (tmp=((Enum) element)).ordinal()) >= 0 && ordinal < (values=this.values).length ? values[ordinal] : null) == tmp
        );
    }
    
    @Override public final Object get(int index) {
        Enum[] values;
        int length;
        if (index >= (length = (values=this.values).length) || index < 0) {
            // For example, index 5 on three values gives "index: 5, size: 3".
            throw new IndexOutOfBoundsException(Helpers.concatStringIntStringInt("index: ", index, ", size: ", length));
        }
        return values[index];
    }
    
    @Override public final int indexOf(Object element) {
        if (element instanceof Enum) {
            Enum tmp;
            int ordinal;
            Enum[] values;
            return ((ordinal = (tmp=((Enum) element)).ordinal()) >= 0 && ordinal < (values=this.values).length ? values[ordinal] : null) == tmp ? ordinal : -1;
        }
        return -1;
    }

    /**
     * Checks only the ordinal slot, so the result always equals indexOf.
     */
    @Override public final int lastIndexOf(Object element) {
        if (element instanceof Enum) {
            Enum tmp;
            int ordinal;
            Enum[] values;
            return ((ordinal = (tmp=((Enum) element)).ordinal()) >= 0 && ordinal < (values=this.values).length ? values[ordinal] : null) == tmp ? ordinal : -1;
        }
        return -1;
    }
}
