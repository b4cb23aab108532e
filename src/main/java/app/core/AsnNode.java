/*
 * Base for OCTET STRING types. It holds a non-null byte array, and equality and hashing compare
 * its contents.
 */
package app.core;

import java.util.Arrays;

/**
 * ASN.1 OCTET STRING base; content (also read as octets) is the string's bytes.
 */
public abstract class AsnNode extends PrimitiveNode {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final byte[] content;
    public final byte[] octets;

    protected AsnNode(byte[] content) {
        // Null is rejected here, so subclasses never see a null array.
        if (content == null) {
            throw new NullPointerException("'string' cannot be null");
        }
        this.content = content;
        // Both fields point at the same array as passed in, not a copy.
        this.octets = content;
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof AsnNode && Arrays.equals(content, ((AsnNode) other).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }
}
