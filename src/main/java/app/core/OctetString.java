/*
 * Wraps a raw byte array as a primitive ASN.1 value. Equality and hashing compare the array
 * contents, and label and toString both render the bytes through TextCodec. Encoding writes the
 * bytes with tag number 27 through StreamWriter.
 */
package app.core;

import java.util.Arrays;

public final class OctetString extends Asn1Object implements Labeled {
    /**
     * The array is stored as passed and is not copied, so changing it later also changes equality,
     * the hash and the encoding.
     */
    public final byte[] value;

    public OctetString(byte[] bytes) {
        this.value = bytes;
    }

    @Override
    public final String label() {
        return TextCodec.bytesToString(this.value);
    }

    @Override
    public final int hashCode() {
        return DeviceDiagnostics.hashBytes(this.value);
    }

    @Override
    public final boolean canEqual(Asn1Object asn1Object) {
        if (!(asn1Object instanceof OctetString)) {
            return false;
        }
        OctetString octetString = (OctetString) asn1Object;
        return Arrays.equals(this.value, octetString.value);
    }

    @Override
    public final void encode(StreamWriter out, boolean z) {
        out.writePrimitive(z, 27, this.value);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean z) {
        // The flag z is passed through the same way as in encode, so encodedLength(z) stays
        // consistent with what encode writes for the same z.
        return StreamWriter.sizeWithFlag(z, this.value.length);
    }

    @Override
    public final String toString() {
        return TextCodec.bytesToString(this.value);
    }
}
