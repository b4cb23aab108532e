/*
 * Enumerates the elements array of one Asn1Sequence, starting at index 0 and moving forward one
 * slot per nextElement call. The cursor is a public field, so any code that changes it also moves
 * this enumeration.
 */
package app.core;

import java.util.Enumeration;

public final class ArrayEnumerator implements Enumeration {
    public final Asn1Sequence arr;
    public int index;

    // Public constructor
    public ArrayEnumerator(Asn1Sequence arr) {
        this.arr = arr;
        this.index = 0;
    }

    // hasMoreElements
    @Override
    public boolean hasMoreElements() {
        return index < arr.elements.length;
    }

    // nextElement – returns element at current index and increments
    @Override
    public Object nextElement() {
        ValueProvider[] elements = arr.elements;
        if (index < elements.length) {
            return elements[index++];
        }
        // This is reached once index has passed the last element; the null return after it only
        // runs if this helper returns normally.
        ThrowUtil.throwNoSuchElement();
        return null;
    }
}
