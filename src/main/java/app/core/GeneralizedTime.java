/*
 * Encodes an ASN.1 GeneralizedTime under universal tag 24 in a canonical form. For values ending
 * in 'Z' (byte 90), missing minutes or seconds are filled with zeros and trailing zeros of the
 * fraction are removed. encode() and encodedLength() both call canonicalBytes(), so the stated
 * length always matches the bytes written.
 */
package app.core;

public final class GeneralizedTime extends Asn1Primitive {
    public final byte[] canonicalBytes() {
        byte[] value = this.value;
        // Values without a trailing 'Z' are returned unchanged.
        if (value[value.length - 1] == 90) {
            if (!this.hasMinutes()) {
                // The last byte, 'Z', is overwritten, so "YYYYMMDDHHZ" becomes "YYYYMMDDHH0000Z".
                byte[] padded = new byte[value.length + 4];
                System.arraycopy(value, 0, padded, 0, value.length - 1);
                System.arraycopy(TextCodec.stringToBytes("0000Z"), 0, padded, value.length - 1, 5);
                return padded;
            }

            if (!this.hasSeconds()) {
                byte[] padded = new byte[value.length + 2];
                System.arraycopy(value, 0, padded, 0, value.length - 1);
                System.arraycopy(TextCodec.stringToBytes("00Z"), 0, padded, value.length - 1, 3);
                return padded;
            }

            if (this.hasFraction()) {
                // Strip trailing zeros of the fraction; drop the dot as well if nothing is left.
                int end;
                // Scans back over '0' (48) from the byte before 'Z'. ".500Z" becomes ".5Z", and
                // ".000Z" stops on the dot (46), which is dropped as well.
                for (end = value.length - 2; end > 0 && value[end] == 48; end--) {
                }

                if (value[end] == 46) {
                    byte[] trimmed = new byte[end + 1];
                    System.arraycopy(value, 0, trimmed, 0, end);
                    trimmed[end] = 90;
                    return trimmed;
                }

                byte[] trimmed = new byte[end + 2];
                end++;
                System.arraycopy(value, 0, trimmed, 0, end);
                trimmed[end] = 90;
                return trimmed;
            }
        }

        return value;
    }

    @Override
    public final void encode(StreamWriter writer, boolean withTag) {
        writer.writePrimitive(withTag, 24, this.canonicalBytes());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.canonicalBytes().length);
    }

    @Override
    public final Asn1Object toDerObject() {
        return this;
    }

    @Override
    public final Asn1Object toDlObject() {
        return this;
    }

    public GeneralizedTime(String time) {
        super(time);
    }

    public GeneralizedTime(byte[] bytes) {
        super(bytes);
    }
}
