/*
 * Holds a notBefore and notAfter pair of ASN.1 times. It is built either from two non-null values
 * or from a two-element sequence, and it encodes back as a DER sequence in that order.
 */
package app.core;

public final class TimeRange extends Encodable {

    public final Asn1Time notAfter;
    public final Asn1Time notBefore;

    public TimeRange(Asn1Time notBefore, Asn1Time notAfter) {
        if(notBefore == null) {
            ThrowUtil.throwNullPointer("'notBefore' cannot be null");
            throw null;
        } else if(notAfter == null) {
            ThrowUtil.throwNullPointer("'notAfter' cannot be null");
            throw null;
        } else {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        }
    }

    /**
     * The sequence must have exactly two elements: element 0 becomes notBefore and element 1
     * becomes notAfter; e.g. size 3 fails with "Bad sequence size: 3".
     */
    public TimeRange(Asn1Sequence sequence) {
        int size = sequence.size();
        if(size != 2) {
            ThrowUtil.throwIllegalArgument(Helpers.concatStringInt("Bad sequence size: ", size));
            throw null;
        } else {
            this.notBefore = Asn1Time.fromObject(sequence.objectAt(0));
            this.notAfter = Asn1Time.fromObject(sequence.objectAt(1));
        }
    }

    @Override
    public final Asn1Object get() {
        // Encodes in the same order that the sequence constructor reads.
        return new DerSequence(this.notBefore, this.notAfter);
    }
}
