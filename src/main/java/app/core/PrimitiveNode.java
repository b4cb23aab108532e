package app.core;

/**
 * An ASN.1 object already in its DER primitive form.
 */
public abstract class PrimitiveNode extends Asn1Object {
    public PrimitiveNode toDerPrimitive() {
        return this;
    }
}
