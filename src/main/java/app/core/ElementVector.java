package app.core;

/**
 * An element vector handed to a DER SET (CompositeValue kind 0); TagHeader's vector otherwise.
 */
public final class ElementVector extends TagHeader {
    public ElementVector(int capacity) {
        super(capacity);
    }
}
