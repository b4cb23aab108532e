/*
 * Wraps raw bytes as a primitive ASN.1 string value written with number 26. Equality compares byte
 * contents, hashing uses hashBytes, and both label and toString turn the bytes into text through
 * TextCodec.bytesToString.
 */
package app.core;

import java.util.Arrays;

public final class VisibleStringValue extends Asn1Object implements Labeled {
    /**
     * Stored by reference, not copied, so changing the array afterwards changes this value's
     * encoding, hash and equality.
     */
    public final byte[] bytes;

    public VisibleStringValue(byte[] bArr) {
        this.bytes = bArr;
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
    public final boolean canEqual(Asn1Object asn1Object) {
        if (asn1Object instanceof VisibleStringValue) {
            return Arrays.equals(this.bytes, ((VisibleStringValue) asn1Object).bytes);
        }
        return false;
    }

    @Override
    public final void encode(StreamWriter streamWriter, boolean z) {
        streamWriter.writePrimitive(z, 26, this.bytes);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean z) {
        return StreamWriter.sizeWithFlag(z, this.bytes.length);
    }

    @Override
    public final String toString() {
        return TextCodec.bytesToString(this.bytes);
    }
}
