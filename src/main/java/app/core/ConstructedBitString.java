/*
 * Represents an ASN.1 BIT STRING whose contents start with the unused-bits count, followed by the
 * bit bytes. It is built from raw contents, or by merging nested bit strings whose data is joined
 * into one array. encode writes primitive form, or BER constructed form with indefinite length
 * when there are parts or more than 1000 content bytes. encodedLength mirrors encode's layout byte
 * for byte, so the two must change together.
 */
package app.core;

public final class ConstructedBitString extends ByteContainer {

    public final ByteContainer[] parts;

    public ConstructedBitString(byte[] content, int start) {
        super(content, start);
        // Null parts mean the contents were given directly; isConstructed then depends only on
        // their length.
        parts = null;
    }

    public ConstructedBitString(ByteContainer[] octetStrings) {
        super(mergeBitStrings(octetStrings));
        parts = octetStrings;
    }

    public static byte[] mergeBitStrings(ByteContainer[] octetStrings) {
        switch (octetStrings.length) {
            case 0:
                // Zero parts give a lone zero unused-bits byte, an empty bit string. One part
                // returns that part's own contents array.
                return new byte[]{0};

            case 1:
                return octetStrings[0].contents;

            default:
                int nbytes = 0;
                for (int i = 0; i < octetStrings.length - 1; i++) {
                    // Every part but the last must have zero padding, because unused bits may only
                    // sit at the end of the whole string.
                    if (octetStrings[i].contents[0] != 0) {
                        ThrowUtil.throwIllegalArgument("only the last nested bitstring can have padding");
                    }
                    nbytes += octetStrings[i].contents.length - 1;
                }

                int out = 0;
                byte[] contents = new byte[nbytes + octetStrings[octetStrings.length - 1].contents.length];
                // Example: parts [0,A,B] and [3,C] give nbytes 2 and a 4-byte result [3,A,B,C].
                // The last part's padding byte comes first, then each part's data without its own
                // padding byte.
                contents[out++] = octetStrings[octetStrings.length - 1].contents[0];

                for (int i = 0; i < octetStrings.length; i++) {
                    System.arraycopy(octetStrings[i].contents, 1,
                            contents, out, octetStrings[i].contents.length - 1);
                    out += octetStrings[i].contents.length - 1;
                }
                return contents;
        }
    }

    @Override
    public final boolean isConstructed() {
        // More than 1000 content bytes switches to constructed form even without parts, matching
        // the 1000-byte chunks written by encode.
        return parts != null || contents.length > 1000;
    }

    // 3 is the BIT STRING tag, 35 its constructed form
    @Override
    public final void encode(StreamWriter wr, boolean explicitTag) {
        if (!isConstructed()) {
            wr.writeOptionalTag(explicitTag, 3);
            wr.writeLength(contents.length);
            wr.writeBytes(contents, 0, contents.length);
        } else {
            wr.writeOptionalTag(explicitTag, 35);
            wr.writeByte(0x80);
            if (parts != null) {
                wr.writeAll(parts);
            } else if (contents.length >= 2) {
                byte padding = contents[0];
                int n = contents.length - 1;
                // Each full chunk holds 999 data bytes after a zero padding byte, for a length of
                // 1000; only the last chunk carries the real padding. Example: 2500 content bytes
                // are 2499 data bytes, written as 999, 999, then 501 with length 502.
                while (n > 999) {
                    wr.writeByte(3);
                    wr.writeLength(1000);
                    wr.writeByte(0);
                    wr.writeBytes(contents, contents.length - n, 999);
                    n -= 999;
                }
                wr.writeByte(3);
                wr.writeLength(n + 1);
                wr.writeByte(padding);
                wr.writeBytes(contents, contents.length - n, n);
            }
            wr.writeByte(0); // End of sub-stream
            wr.writeByte(0);
        }
    }

    @Override
    public final int encodedLength(boolean explicitTag) {
        if (!isConstructed()) {
            return StreamWriter.sizeWithFlag(explicitTag, contents.length);
        } else {
            int n = explicitTag ? 4 : 3; // optional tag + indefinite-length byte + two end-of-contents bytes
            if (parts != null) {
                for (int i = 0; i < parts.length; i++) {
                    n += parts[i].encodedLength(true);
                }
            } else if (contents.length >= 2) {
                // Example: 2500 content bytes give (2500-2)/999 = 2 full chunks, and the last
                // chunk's length is 2500-1998 = 502, matching encode.
                int nChunks = (contents.length - 2) / 999;
                n += nChunks * StreamWriter.sizeWithFlag(true, 1000);
                n += StreamWriter.sizeWithFlag(true, contents.length - 999 * nChunks);
            }
            return n;
        }
    }
}
