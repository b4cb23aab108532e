/*
 * Encodes one X.509 extension as a DER SEQUENCE; a false critical flag is left out because DER
 * omits fields that equal their DEFAULT.
 */
package app.core;

/**
 * One certificate extension: SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue
 * OCTET STRING }.
 */
public final class Extension extends Encodable {
    public static final ObjectIdentifier oidConstant = new ObjectIdentifier("2.5.29.9");
    public static final ObjectIdentifier SUBJECT_ALT_NAME = new ObjectIdentifier("2.5.29.17");
    public static final ObjectIdentifier DELTA_CERTIFICATE_DESCRIPTOR = new ObjectIdentifier("2.16.840.1.114027.80.6.1");
    public ObjectIdentifier oid;
    public boolean critical;
    public Octets value;

    public Extension() {
    }

    public Extension(ObjectIdentifier oid, boolean critical, Octets value) {
        this.oid = oid;
        this.critical = critical;
        this.value = value;
    }

    @Override
    public Asn1Object get() {
        // For example, a non-critical SUBJECT_ALT_NAME gives SEQUENCE { oid, value } and a
        // critical one gives SEQUENCE { oid, TRUE, value }.
        return critical ? new DerSequence(oid, DerBoolean.TRUE, value) : new DerSequence(oid, value);
    }
}
