package app.core;

import java.util.Arrays;

/**
 * ASN.1 BIT STRING. contents (also read as data) is the DER contents: one byte giving the unused
 * bit count of the last byte, then the bytes.
 */
public class ByteContainer extends Asn1Object {
    public final byte[] contents;
    public final byte[] data;

    /** contents already carries the leading pad-bit count. */
    public ByteContainer(byte[] contents) {
        this.contents = contents;
        this.data = contents;
    }

    public ByteContainer(byte[] bytes, int padBits) {
        byte[] all = new byte[bytes.length + 1];
        all[0] = (byte) padBits;
        System.arraycopy(bytes, 0, all, 1, bytes.length);
        this.contents = all;
        this.data = all;
    }

    public static ByteContainer getInstance(Object o) {
        if (o == null || o instanceof ByteContainer) {
            return (ByteContainer) o;
        }
        if (o instanceof ValueProvider && ((ValueProvider) o).get() instanceof ByteContainer) {
            return (ByteContainer) ((ValueProvider) o).get();
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    /** The bytes without the pad-bit count. */
    public byte[] getOctets() {
        return Arrays.copyOfRange(contents, 1, contents.length);
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof ByteContainer && Arrays.equals(contents, ((ByteContainer) other).contents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        out.writePrimitive(withTag, 3, contents);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, contents.length);
    }
}
