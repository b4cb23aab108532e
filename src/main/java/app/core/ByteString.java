/*
 * Wraps a raw byte array as a string object that compares by content, labels itself by decoding
 * the bytes, and writes itself as a primitive element by passing 21 and the bytes to
 * writePrimitive.
 */
package app.core;

import java.util.Arrays;

/** A string value held as its raw bytes. */
public final class ByteString extends Asn1Object implements Labeled {
    public final byte[] bytes;

    public ByteString(byte[] bytes) {this.bytes = bytes;}

    @Override
    public String label() {return TextCodec.bytesToString(bytes);}

    @Override
    public int hashCode() {return DeviceDiagnostics.hashBytes(bytes);}

    @Override
    public boolean canEqual(Asn1Object other) {
        // Arrays.equals compares contents, so two separate arrays holding the same bytes count as
        // equal.
        if (other instanceof ByteString) {return Arrays.equals(bytes, ((ByteString) other).bytes);}
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean asOctet) {out.writePrimitive(asOctet, 21, bytes);}

    @Override
    public boolean isConstructed() {return false;}

    /**
     * The size depends on the byte count and the same asOctet flag that encode passes on.
     */
    @Override
    public int encodedLength(boolean asOctet) {return StreamWriter.sizeWithFlag(asOctet, bytes.length);}
}
