/*
 * ASN.1 sequence that writes its elements as a constructed value under tag 48, the DER SEQUENCE
 * tag, and computes its encoded length.
 */
package app.core;

public final class EncodableSequence extends Asn1Sequence {

    public EncodableSequence() {
    }

    public EncodableSequence(TagHeader elements) {
        super(elements);
    }

    public EncodableSequence(Asn1Object object) {
        super(object);
    }

    @Override
    public final void encode(StreamWriter streamWriter, boolean withTag) {
        streamWriter.writeConstructed(withTag, 48, this.elements);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        // The length is a fixed 4 with the tag or 3 without it, plus each element's full tagged
        // length. It does not vary with the size of the length field.
        int i;
        if (withTag) {
            i = 4;
        } else {
            i = 3;
        }
        for (ValueProvider element : this.elements) {
            i += element.get().toPrimitive().encodedLength(true);
        }
        return i;
    }
}
