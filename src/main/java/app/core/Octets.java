/*
 * Wraps raw bytes as an OCTET STRING that is compared and hashed by content and written as a
 * primitive with tag 4.
 */
package app.core;

import java.util.Arrays;

/**
 * ASN.1 OCTET STRING (an extension's value).
 */
public final class Octets extends Asn1Object {
    public final byte[] octets;

    /**
     * The array is kept as given, so changing it afterwards changes equality, the hash and the
     * encoding.
     */
    public Octets(byte[] octets) {
        this.octets = octets;
    }

    public static Octets getInstance(Object o) {
        if (o == null || o instanceof Octets) {
            return (Octets) o;
        }
        // Besides null or an instance, the only accepted input is a wrapper whose value is an
        // Octets; byte arrays and anything else throw.
        if (o instanceof ValueProvider && ((ValueProvider) o).get() instanceof Octets) {
            return (Octets) ((ValueProvider) o).get();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof Octets && Arrays.equals(octets, ((Octets) other).octets);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(octets);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        out.writePrimitive(withTag, 4, octets);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, octets.length);
    }
}
