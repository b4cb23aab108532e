/*
 * Every attach method has each node encode itself into this writer with its tag; self returns this
 * writer so chained calls keep this type.
 */
package app.core;

/**
 * Writes objects as they are, without converting them to DER first.
 */
public final class BerOutputWriter extends PrimitiveWriter {
    public BerOutputWriter(Object target) {
        super(target);
    }

    @Override
    public BerOutputWriter self() {
        return this;
    }

    @Override
    public void attachGroups(ValueProvider[] groups) {
        for (ValueProvider group : groups) {
            // Groups are unwrapped through get() before encoding.
            group.get().encode(this, true);
        }
    }

    @Override
    public void attach(Asn1Object node) {
        node.encode(this, true);
    }

    @Override
    public void attachAll(Asn1Object[] nodes) {
        for (Asn1Object node : nodes) {
            node.encode(this, true);
        }
    }
}
