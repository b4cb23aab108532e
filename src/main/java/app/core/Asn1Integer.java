/*
 * Wraps a BigInteger as an ASN.1 INTEGER, and can unwrap one from a ValueProvider. It encodes to
 * tag 2 with the value's minimal two's-complement bytes.
 */
package app.core;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER.
 */
public final class Asn1Integer extends Asn1Object {
    public static final TypeDescriptor TAGGED_PARSER = new TypeDescriptor(Asn1Integer.class, (byte) 2);
    public final BigInteger value;

    public Asn1Integer(BigInteger value) {
        this.value = value;
    }

    public Asn1Integer(long value) {
        this.value = BigInteger.valueOf(value);
    }

    /**
     * A null argument returns null. A ValueProvider is unwrapped only when its get() is already an
     * Asn1Integer, and anything else throws.
     */
    public static Asn1Integer getInstance(Object o) {
        if (o == null || o instanceof Asn1Integer) {
            return (Asn1Integer) o;
        }
        if (o instanceof ValueProvider && ((ValueProvider) o).get() instanceof Asn1Integer) {
            return (Asn1Integer) ((ValueProvider) o).get();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof Asn1Integer && this.value.equals(((Asn1Integer) other).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        // toByteArray gives the minimal signed form DER needs, so 127 encodes as 0x7f and 128 as
        // 0x00 0x80.
        out.writePrimitive(withTag, 2, this.value.toByteArray());
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.value.toByteArray().length);
    }
}
