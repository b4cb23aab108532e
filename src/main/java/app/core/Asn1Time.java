/*
 * Wraps an ASN.1 time that is either a UtcTime or an Asn1Primitive, built from an existing
 * encodable value, from a ValueProvider or from a java.util.Date. The factories return null and
 * existing Asn1Time objects unchanged and report any other unsupported type as an illegal
 * argument. get() exposes the wrapped value, and toString() renders it with a four-digit year.
 */
package app.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public final class Asn1Time extends Encodable implements ChoiceValue {
    public final Asn1Object timeValue;

    /**
     * Null or an Asn1Time comes back as is, a UtcTime or Asn1Primitive gets wrapped, and anything
     * else is reported through ThrowUtil.
     */
    public static Asn1Time getInstance(EncodableValue value) {
        if (value != null && !(value instanceof Asn1Time)) {
            if (value instanceof UtcTime) {
                return new Asn1Time((UtcTime) value);
            }
            if (value instanceof Asn1Primitive) {
                return new Asn1Time((Asn1Primitive) value);
            }
            ThrowUtil.throwIllegalArgument("unknown object in factory: ".concat(value.getClass().getName()));
            return null;
        }
        return (Asn1Time) value;
    }

    /** An Asn1Time, or a UTCTime/GeneralizedTime (also inside a ValueProvider) wrapped in one. */
    public static Asn1Time fromObject(Object value) {
        if (value == null || value instanceof Asn1Time) {
            return (Asn1Time) value;
        }
        // The provider's inner value goes through the constructor, so the same
        // UtcTime-or-Asn1Primitive type check applies to it.
        if (value instanceof ValueProvider) {
            return new Asn1Time(((ValueProvider) value).get());
        }
        ThrowUtil.throwIllegalArgument("unknown object in factory: " + value.getClass().getName());
        return null;
    }

    /**
     * Only UtcTime or Asn1Primitive values are accepted; any other type raises an illegal-argument
     * error before the field is set.
     */
    public Asn1Time(Asn1Object timeValue) {
        if (!(timeValue instanceof UtcTime) && !(timeValue instanceof Asn1Primitive)) {
            ThrowUtil.throwIllegalArgument("unknown object passed to Time");
            throw null;
        }
        this.timeValue = timeValue;
    }

    public Asn1Time(Date date) {
        // The date is formatted in UTC as fourteen digits, yyyyMMddHHmmss, and a trailing "Z" is
        // added.
        SimpleTimeZone simpleTimeZone = new SimpleTimeZone(0, "Z");
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", TimeLocale.DEFAULT);
        simpleDateFormat.setTimeZone(simpleTimeZone);
        String text = simpleDateFormat.format(date) + "Z";
        // The year comes back from the first four characters; for example, 1999 falls in the
        // 1950..2049 window and is stored without its first two digits.
        int year = Integer.parseInt(text.substring(0, 4));
        // Years 1950..2049 use the two-digit-year form
        this.timeValue = year >= 1950 && year <= 2049 ? new ReportException(text.substring(2)) : new GeneralizedTime(text);
    }

    @Override
    public final Asn1Object get() {
        return this.timeValue;
    }

    @Override
    public final String toString() {
        Asn1Object asn1Object = this.timeValue;
        if (asn1Object instanceof UtcTime) {
            String text = ((UtcTime) asn1Object).getTime();
            // A two-digit year whose first digit is below '5' is read as 20xx and any other as
            // 19xx, so "49…" gives 2049 and "50…" gives 1950, matching the window used when
            // building from a Date.
            if (text.charAt(0) < '5') {
                return "20" + text;
            }
            return "19" + text;
        }
        // Any value that is not a UtcTime is an Asn1Primitive, and its text already carries the
        // full year.
        return ((Asn1Primitive) asn1Object).getTime();
    }
}
