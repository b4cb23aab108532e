/*
 * Holds an AlgorithmIdentifier's OID and optional parameters. getInstance builds one from a parsed
 * sequence, and get turns it back into a DER sequence that leaves the parameters out when there
 * are none.
 */
package app.core;

/**
 * AlgorithmIdentifier: SEQUENCE { algorithm OID, parameters ANY OPTIONAL }.
 */
public final class AlgorithmId extends Encodable {
    public final ObjectIdentifier oid;
    public final ValueProvider params;

    public AlgorithmId(ObjectIdentifier oid, ValueProvider params) {
        this.oid = oid;
        this.params = params;
    }

    public static AlgorithmId getInstance(Object o) {
        if (o == null || o instanceof AlgorithmId) {
            return (AlgorithmId) o;
        }
        Asn1Sequence sequence = Asn1Sequence.getInstance(o);
        // Only the OID alone or the OID plus parameters is accepted; a null argument returns null,
        // and an existing AlgorithmId is returned as is.
        if (sequence.size() < 1 || sequence.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
        return new AlgorithmId(ObjectIdentifier.getInstance(sequence.elementAt(0)),
                sequence.size() > 1 ? sequence.elementAt(1) : null);
    }

    @Override
    public Asn1Object get() {
        return params == null ? new DerSequence(oid) : new DerSequence(oid, params);
    }
}
