/*
 * Holds a time value's ASCII bytes. It answers which time fields are present by counting leading
 * digits or finding a '.'.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of the ASN.1 time types: value holds the ASCII text ("yyyyMMddHHmmss[.f]Z" for
 * GeneralizedTime).
 */
public abstract class Asn1Primitive extends Asn1Object implements EncodableValue {
    public final byte[] value;

    protected Asn1Primitive(String time) {
        this.value = time.getBytes(StandardCharsets.US_ASCII);
    }

    protected Asn1Primitive(byte[] value) {
        this.value = value;
    }

    public String getTime() {
        return new String(value, StandardCharsets.US_ASCII);
    }

    /**
     * Counts only the digits before the first non-digit. A GeneralizedTime with 12 leading digits
     * (yyyyMMddHHmm) has minutes, and 14 digits add seconds.
     */
    boolean hasMinutes() {
        return digitsBefore() >= 12;
    }

    boolean hasSeconds() {
        return digitsBefore() >= 14;
    }

    boolean hasFraction() {
        for (byte b : value) {
            if (b == '.') {
                return true;
            }
        }
        return false;
    }

    int digitsBefore() {
        int n = 0;
        while (n < value.length && value[n] >= '0' && value[n] <= '9') {
            n++;
        }
        return n;
    }

    public Asn1Object toDlObject() {
        return this;
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        // The exact class check keeps a UtcTime and a GeneralizedTime with the same bytes unequal.
        return other instanceof Asn1Primitive && other.getClass() == getClass() && Arrays.equals(value, ((Asn1Primitive) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }
}
