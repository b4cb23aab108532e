/*
 * Holds its text as a byte array, converted through TextCodec in both directions. Equality
 * compares byte content, and encoding always writes a primitive element, never a constructed one.
 */
package app.core;

import java.util.Arrays;

/**
 * ASN.1 string value, encoded with universal tag 22.
 */
public final class IA5StringValue extends Asn1Object implements Labeled {
    public final byte[] encoded;

    public IA5StringValue(final String string) {
        super();
        // A null string is rejected with a NullPointerException that carries this message.
        if (string == null) {
            ThrowUtil.throwNullPointer("'string' cannot be null");
            throw null;
        } else {
            this.encoded = TextCodec.stringToBytes(string);
        }
    }

    /**
     * Stores the given array without copying it, so later changes made by the caller alter this
     * value.
     */
    public IA5StringValue(final byte[] encoded) {
        this.encoded = encoded;
    }

    @Override
    public String label() {
        return TextCodec.bytesToString(this.encoded);
    }

    @Override
    public int hashCode() {
        return DeviceDiagnostics.hashBytes(this.encoded);
    }

    @Override
    public boolean canEqual(final Asn1Object other) {
        return other instanceof IA5StringValue && Arrays.equals(this.encoded, ((IA5StringValue)other).encoded);
    }

    @Override
    public void encode(final StreamWriter out, final boolean withTag) {
        out.writePrimitive(withTag, 22, this.encoded);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int encodedLength(final boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.encoded.length);
    }

    @Override
    public String toString() {
        return TextCodec.bytesToString(this.encoded);
    }
}
