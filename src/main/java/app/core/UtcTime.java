/*
 * Holds a UTCTime as its raw ASCII bytes. The String constructor encodes the text and getTime
 * decodes it back. encode writes the bytes as a primitive value under universal tag 23, and
 * equality and hash compare those bytes.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * ASN.1 UTCTime, "yyMMddHHmmssZ".
 */
public class UtcTime extends Asn1Object implements EncodableValue {
    public final byte[] value;

    public UtcTime(String time) {
        this.value = time.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Keeps the given array without copying, so equality and hash follow any later change to it.
     */
    public UtcTime(byte[] value) {
        this.value = value;
    }

    public String getTime() {
        return new String(value, StandardCharsets.US_ASCII);
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof UtcTime && Arrays.equals(value, ((UtcTime) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        out.writePrimitive(withTag, 23, value);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, value.length);
    }
}
