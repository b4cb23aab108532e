/*
 * Wraps a byte-array value as a primitive ASN.1 object, writing its own tags around the wrapped
 * contents and basing equality and hashing on those contents.
 */
package app.core;

public final class TimeWrapper extends Asn1Object {

    public final ByteArrayValue time;

    public TimeWrapper(ByteArrayValue time) {
        this.time = time;
    }

    @Override
    public final Asn1Object toPrimitive() {
        // The object is already primitive and in DER form, so no conversion is made.
        return this;
    }

    @Override
    public final Asn1Object toDerObject() {
        return this;
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        // The length comes entirely from the wrapped value.
        return this.time.encodedLength(withTag);
    }

    @Override
    public final void encode(StreamWriter writer, boolean withTag) {
        // The outer tag is written only when withTag is set.
        writer.writeOptionalTag(withTag, 7);
        writer.writePrimitive(false, 25, this.time.contents);
    }

    @Override
    public final int hashCode() {
        // The complement keeps this hash apart from the hash of the raw bytes; e.g. a byte hash of
        // 5 gives -6.
        return ~DeviceDiagnostics.hashBytes(this.time.contents);
    }

    @Override
    public final boolean canEqual(Asn1Object other) {
        // Only another TimeWrapper can match, and then the wrapped values decide.
        if(!(other instanceof TimeWrapper)) {
            return false;
        } else {
            TimeWrapper wrapper = (TimeWrapper)other;
            return this.time.canEqual(wrapper.time);
        }
    }
}
