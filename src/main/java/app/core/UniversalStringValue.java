/*
 * ASN.1 value holding raw bytes, encoded as primitive tag 28. Its label is "#" followed by the hex
 * of the tag octet, the length octets and the content bytes. Equality and hashing follow the byte
 * contents.
 */
package app.core;

import java.util.Arrays;

public final class UniversalStringValue extends Asn1Object implements Labeled {
    /**
     * Upper-case digits, so labels use A-F.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public final byte[] bytes;

    /**
     * Writes the low 8 bits of value as two hex digits. The unsigned shift and mask handle
     * negative bytes, so (byte) 0xAB, which is -85, gives "AB".
     */
    public static void appendHexByte(StringBuffer buffer, int value) {
        char[] charArray = HEX_DIGITS;
        buffer.append(charArray[(value >>> 4) & 15]);
        buffer.append(charArray[value & 15]);
    }

    @Override
    public final String label() {
        byte[] bytes = this.bytes;
        int length = bytes.length;
        // The capacity is only a sizing hint; StringBuffer grows if it is short.
        StringBuffer buffer = new StringBuffer(((StreamWriter.sizeOfInt(length) + length) << 1) + 3);
        buffer.append("#1C");
        if (length >= 128) {
            // long-form length: 0x80 | byte count, then the length bytes big-endian
            byte[] lengthBytes = new byte[5];
            int value = length;
            int position = 5;
            // Fills lengthBytes from the right, one byte per pass. For length 300 (0x012C), it
            // stores 0x2C at index 4 and 0x01 at index 3, then the header 0x82 at index 2, which
            // emits "82012C".
            while (true) {
                position--;
                lengthBytes[position] = (byte) value;
                value >>>= 8;
                if (value == 0) {
                    break;
                }
            }
            int header = (5 - position) | 0x80;
            int start = position - 1;
            lengthBytes[start] = (byte) header;
            int count = lengthBytes.length;
            for (int k = start; k < count; k++) {
                appendHexByte(buffer, lengthBytes[k]);
            }
        } else {
            // Lengths below 128 take one octet, so 5 gives "05".
            appendHexByte(buffer, length);
        }
        for (int k = 0; k < length; k++) {
            appendHexByte(buffer, bytes[k]);
        }
        return buffer.toString();
    }

    @Override
    public final int hashCode() {
        return DeviceDiagnostics.hashBytes(this.bytes);
    }

    /**
     * Equal only to another UniversalStringValue with the same bytes, in line with hashCode using the
     * array.
     */
    @Override
    public final boolean canEqual(Asn1Object other) {
        if (!(other instanceof UniversalStringValue)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((UniversalStringValue) other).bytes);
    }

    public UniversalStringValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final void encode(StreamWriter out, boolean withTag) {
        out.writePrimitive(withTag, 28, this.bytes);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.bytes.length);
    }

    @Override
    public final String toString() {
        // Printing the value shows its hex label.
        return label();
    }
}
