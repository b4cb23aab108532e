/*
 * Wraps a non-null byte array as a primitive ASN.1 value. Equality and hash are by array content,
 * and its label is the bytes turned into text by TextCodec. Encoding writes the bytes as a
 * primitive with the fixed number 25.
 */
package app.core;

import java.util.Arrays;

public final class ByteArrayValue extends Asn1Object implements Labeled {
    public final byte[] contents;

    static {
        // Creates a TypeDescriptor for this class with byte 2; the instance is not kept in a field
        // here.
        new TypeDescriptor(ByteArrayValue.class, (byte) 2);
    }

    public ByteArrayValue(byte[] bArr) {
        // null is refused with a message; if the helper returns, throw null still raises a
        // NullPointerException.
        if (bArr == null) {
            ThrowUtil.throwNullPointer("'contents' cannot be null");
            throw null;
        }
        // Stores the caller's array itself, so later changes to that array change this value and
        // its hash.
        this.contents = bArr;
    }

    @Override
    public final boolean canEqual(Asn1Object asn1Object) {
        if (!(asn1Object instanceof ByteArrayValue)) {
            return false;
        }
        // Arrays.equals compares the lengths and then each byte.
        return Arrays.equals(this.contents, ((ByteArrayValue) asn1Object).contents);
    }

    @Override
    public final String label() {
        return TextCodec.bytesToString(this.contents);
    }

    @Override
    public final int hashCode() {
        return DeviceDiagnostics.hashBytes(this.contents);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean z) {
        return StreamWriter.sizeWithFlag(z, this.contents.length);
    }

    @Override
    public final void encode(StreamWriter streamWriter, boolean z) {
        streamWriter.writePrimitive(z, 25, this.contents);
    }
}
