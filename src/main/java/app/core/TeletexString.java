/*
 * Wraps raw bytes as a primitive ASN.1 TeletexString. encodedLength and encode pass the byte array
 * to StreamWriter, and toString and label both turn the same bytes into text through TextCodec.
 * Equality compares byte contents with Arrays.equals, and hashCode hashes that same array with
 * DeviceDiagnostics.hashBytes.
 */
package app.core;

import java.util.Arrays;

public final class TeletexString extends Asn1Object implements Labeled {
    public final byte[] bytes;

    public TeletexString(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int encodedLength(boolean maybeTag) {
        return StreamWriter.sizeWithFlag(maybeTag, this.bytes.length);
    }

    @Override
    public void encode(StreamWriter writer, boolean maybeTag) {
        // universal tag 20 (TeletexString)
        writer.writePrimitive(maybeTag, 20, this.bytes);
    }

    public String toString() {
        return TextCodec.bytesToString(this.bytes);
    }

    @Override
    public int hashCode() {
        return DeviceDiagnostics.hashBytes(this.bytes);
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        // Only another TeletexString with the same bytes matches; other Asn1Object types holding
        // identical bytes do not.
        if (!(other instanceof TeletexString)) {
            return false;
        } else {
            return Arrays.equals(this.bytes, ((TeletexString) other).bytes);
        }
    }

    public String label() {
        return TextCodec.bytesToString(this.bytes);
    }
}
