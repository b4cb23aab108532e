/*
 * Writer that returns itself as its node and encodes each attached ASN.1 object into itself in
 * order, converting each to its primitive form first. Group providers are first unwrapped through
 * get, then go through the same step.
 */
package app.core;

public final class SelfNode extends PrimitiveWriter {
    public SelfNode(Object value) {
        super(value);
    }

    @Override
    public final SelfNode self() {
        return this;
    }

    @Override
    public final void attachGroups(ValueProvider[] groups) {
        for (ValueProvider group : groups) {
            group.get().toPrimitive().encode(this, true);
        }
    }

    @Override
    public final void attach(Asn1Object node) {
        node.toPrimitive().encode(this, true);
    }

    @Override
    public final void attachAll(Asn1Object[] nodes) {
        for (Asn1Object node : nodes) {
            node.toPrimitive().encode(this, true);
        }
    }
}
