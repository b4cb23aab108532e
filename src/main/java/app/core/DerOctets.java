/*
 * Holds a byte array as a DER OCTET STRING node. Encoding writes the bytes as one primitive
 * element, with or without its tag, and encodedLength gives the matching size for the same withTag
 * choice.
 */
package app.core;

public final class DerOctets extends AsnNode {
    public DerOctets(byte[] octets) {
        super(octets);
    }

    // 4 is the OCTET STRING tag
    @Override
    public void encode(StreamWriter os, boolean withTag) {
        os.writePrimitive(withTag, 4, this.octets);
    }

    /**
     * The node is already in DER form, so both conversions return this same object.
     */
    @Override
    public PrimitiveNode toDerObject() {
        return this;
    }

    @Override
    public PrimitiveNode toDerPrimitive() {
        return this;
    }

    @Override
    public int encodedLength(boolean withTag) {
        int size = StreamWriter.sizeWithFlag(withTag, this.octets.length);
        return size;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }
}
