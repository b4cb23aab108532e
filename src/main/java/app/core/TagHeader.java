package app.core;

import java.util.Arrays;

/**
 * A growable vector of elements for building a SEQUENCE or SET; length is the count added.
 */
public class TagHeader {
    public ValueProvider[] elements;
    public int length;

    public TagHeader(int capacity) {
        this.elements = new ValueProvider[Math.max(capacity, 1)];
    }

    public void add(ValueProvider element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        }
        if (length == elements.length) {
            elements = Arrays.copyOf(elements, length * 2);
        }
        elements[length++] = element;
    }

    /** The elements added, as an array of their own. */
    public ValueProvider[] readChildren() {
        return toArray();
    }

    public ValueProvider[] toArray() {
        return Arrays.copyOf(elements, length);
    }
}
