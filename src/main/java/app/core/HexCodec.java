/*
 * Encodes bytes as hex digit bytes, using tables built once in the static initializer. digits maps
 * a nibble 0..15 to its digit byte, and lookup maps a digit byte back to its nibble, with -1 for
 * every other byte below 128.
 */
package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Hex encoding of byte arrays.
 */
public abstract class HexCodec {

    /**
     * Converts bytes into their lowercase hex character representations.
     *
     * @param data input data
     * @param length number of bytes of data to encode
     * @return the hex characters as bytes
     */
    public static byte[] encodeHex(byte[] data, int length) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            KeyHolder holder = HexCodec.HEX_TABLES;
            // A negative length writes nothing and returns an empty array. A length beyond the end
            // of data raises an index error, which the catch wraps in WrappedStateException.
            if (length >= 0) {
                byte[] chunk = new byte[72];
                int offset = 0;
                while (length > 0) {
                    // Input is taken in runs of at most 36 bytes so each run fills at most the
                    // 72-byte buffer. A length of 100 is handled as 36, 36 and 28 bytes, giving
                    // 200 output bytes.
                    int count = Math.min(36, length);
                    int end = offset + count;
                    int pos = 0;
                    for (; offset < end; offset++) {
                        byte value = data[offset];
                        byte[] digits = (byte[]) holder.digits;
                        // Masking with 0xff stops sign extension: byte -1 gives 255 >>> 4 = 15,
                        // while an unmasked -1 >>> 4 would fall far outside the 16-entry table.
                        chunk[pos] = digits[(value & 0xff) >>> 4];
                        chunk[pos + 1] = digits[value & 0xf];
                        pos += 2;
                    }
                    stream.write(chunk, 0, pos);
                    length -= count;
                    offset = end;
                }
            }
        } catch (Exception e) {
            throw new WrappedStateException("exception encoding Hex string: " + e.getMessage(), e, (byte) 2);
        }

        return stream.toByteArray();
    }

    static {
        KeyHolder holder = new KeyHolder();
        holder.digits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
        byte[] lookup = new byte[128];
        holder.lookup = lookup;
        int index = 0;
        // Pre-filling with -1 leaves every byte that is not a digit marked invalid.
        for (int i = 0; i < 128; i++) {
            lookup[i] = -1;
        }
        while (true) {
            byte[] digits = (byte[]) holder.digits;
            if (index >= digits.length) {
                break;
            }
            lookup[digits[index]] = (byte) index;
            index++;
        }
        // upper-case letters decode like lower-case ones
        lookup[65] = lookup[97];
        lookup[66] = lookup[98];
        lookup[67] = lookup[99];
        lookup[68] = lookup[100];
        lookup[69] = lookup[101];
        lookup[70] = lookup[102];
        HEX_TABLES = holder;
    }

    public static final KeyHolder HEX_TABLES;

}
