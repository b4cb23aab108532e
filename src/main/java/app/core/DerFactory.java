/*
 * Holds two shared empty instances and builds DerSequence objects from a tag header. A new
 * sequence is built only when the header has a positive length.
 */
package app.core;

public abstract class DerFactory {
    public static final DerSequence EMPTY_ONE;
    public static final CompositeValue EMPTY_ZERO;

    static {
        DerSequence derSequence = new DerSequence((byte) 1);
        // Every instance built in this class starts with cachedSize set to -1.
        derSequence.cachedSize = -1;
        EMPTY_ONE = derSequence;
        CompositeValue compositeValue = new CompositeValue();
        compositeValue.cachedSize = -1;
        EMPTY_ZERO = compositeValue;
    }

    public static DerSequence create(TagHeader tagHeader) {
        // A zero or negative length returns the shared EMPTY_ONE object instead of a new one.
        if (tagHeader.length < 1) {
            return EMPTY_ONE;
        }
        DerSequence derSequence = new DerSequence(tagHeader, (byte) 1);
        derSequence.cachedSize = -1;
        return derSequence;
    }
}
