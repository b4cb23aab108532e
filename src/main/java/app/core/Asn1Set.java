/*
 * A DER SET OF whose encoding, equality and hash all come from the sorted concatenation of its
 * components' encodings. As a result, component order never affects the output or comparisons.
 */
package app.core;

import java.util.Arrays;

/**
 * ASN.1 SET OF: DER sorts the element encodings. state is -1 until an encoding is cached.
 */
public final class Asn1Set extends Asn1Object {
    public final ValueProvider[] components;
    public int state = -1;

    /**
     * The kind argument is not stored.
     */
    public Asn1Set(ValueProvider[] components, byte kind) {
        this.components = components.clone();
    }

    byte[] contents() {
        byte[][] encoded = new byte[components.length][];
        for (int i = 0; i < components.length; i++) {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            components[i].get().toPrimitive().encode(new StreamWriter(buf), true);
            encoded[i] = buf.toByteArray();
        }
        // DER orders SET OF elements by their encodings, compared as unsigned bytes.
        Arrays.sort(encoded, Arrays::compareUnsigned);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] e : encoded) {
            out.writeBytes(e);
        }
        return out.toByteArray();
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        // Compares the sorted encodings, so two sets holding the same components in a different
        // order are equal.
        return other instanceof Asn1Set && Arrays.equals(contents(), ((Asn1Set) other).contents());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents());
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        // 0x31 is SET, tag 17, with the constructed bit 0x20.
        out.writePrimitive(withTag, 0x31, contents());
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, contents().length);
    }
}
