package app.core;

/**
 * A SEQUENCE built for DER output. cachedLength/cachedSize are kept for the callers that reset
 * them; the encoding is computed on demand.
 */
public final class DerSequence extends Asn1Sequence {
    public int cachedLength = -1;
    public int cachedSize = -1;

    public DerSequence(ValueProvider... elements) {
        super(elements);
    }

    public DerSequence(ValueProvider[] elements, byte kind) {
        super(elements);
    }

    public DerSequence(TagHeader vector, byte kind) {
        super(vector.toArray());
    }

    /** The empty sequence. */
    public DerSequence(byte kind) {
        super();
    }

    public boolean matches(Asn1Object other) {
        return isEqualTo(other);
    }
}
