/*
 * Wraps a byte array as a primitive ASN.1 value. Equality and hashing go by the array's contents,
 * the text forms decode the bytes through TextCodec, and encoding writes the bytes under tag value
 * 18.
 */
package app.core;

import java.util.Arrays;

public final class NumericStringValue extends Asn1Object implements Labeled {
    public final byte[] bytes;

    public NumericStringValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final String label() {
        return TextCodec.bytesToString(this.bytes);
    }

    @Override
    public final int hashCode() {
        return DeviceDiagnostics.hashBytes(this.bytes);
    }

    @Override
    public final boolean canEqual(Asn1Object other) {
        if (!(other instanceof NumericStringValue)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((NumericStringValue) other).bytes);
    }

    @Override
    public final void encode(StreamWriter writer, boolean sink) {
        // The same flag also drives sizeWithFlag in encodedLength, so callers should pass one
        // value to both.
        writer.writePrimitive(sink, 18, this.bytes);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean sink) {
        return StreamWriter.sizeWithFlag(sink, this.bytes.length);
    }

    @Override
    public final String toString() {
        return TextCodec.bytesToString(this.bytes);
    }
}
