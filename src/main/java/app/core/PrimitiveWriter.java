package app.core;

/**
 * A StreamWriter that writes whole ASN.1 objects in one encoding (DER in SelfNode, BER in
 * BerOutputWriter).
 */
public abstract class PrimitiveWriter extends StreamWriter {
    public PrimitiveWriter(Object target) {
        super(target);
    }

    public abstract PrimitiveWriter self();

    public abstract void attachGroups(ValueProvider[] groups);

    public abstract void attach(Asn1Object node);

    public abstract void attachAll(Asn1Object[] nodes);
}
