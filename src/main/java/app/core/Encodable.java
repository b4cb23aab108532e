/*
 * Base class for values that yield an ASN.1 object. Equality and hashing compare those objects,
 * not identity, and the two byte methods encode them along different paths.
 */
package app.core;

public abstract class Encodable implements ValueProvider {
    /**
     * Each subclass gives its ASN.1 form under one of the two names, get() or toPrimitive(); the
     * other one follows it.
     */
    @Override
    public Asn1Object get() {
        return toPrimitive();
    }

    /**
     * A subclass that overrides neither method leaves get and toPrimitive calling each other until
     * the stack overflows.
     */
    public Asn1Object toPrimitive() {
        return get();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Any ValueProvider can be equal to this one, not only an Encodable, provided its ASN.1
        // object matches.
        if (!(other instanceof ValueProvider)) {
            return false;
        }
        ValueProvider that = (ValueProvider) other;
        return this.get().isEqualTo(that.get());
    }

    public final byte[] toBytes() {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        Asn1Object self = this.get();
        // toBytes encodes through a StreamWriter with encode(..., true), while toEncodedBytes uses
        // the object's own encodeTo.
        self.encode(new StreamWriter(buf), true);
        return buf.toByteArray();
    }

    public final byte[] toEncodedBytes() {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        Asn1Object self = this.get();
        self.encodeTo(buf);
        return buf.toByteArray();
    }

    @Override
    public int hashCode() {
        // The hash comes from the same ASN.1 object that equals compares, so equal values hash
        // alike.
        Asn1Object value = this.get();
        return value.hashCode();
    }
}
