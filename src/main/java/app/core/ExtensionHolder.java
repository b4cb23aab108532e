package app.core;

/**
 * data has no constructor assignment and must be set before any method runs.
 */
public final class ExtensionHolder extends Encodable {
    public SequenceValue data;

    public final AttributeTypeValue first() {
        AsnElement[] elements = this.data.elements;
        if (elements.length == 0) {
            // An empty sequence yields null rather than throwing.
            return null;
        }
        return AttributeTypeValue.getInstance2(elements[0]);
    }

    public final AttributeTypeValue[] all() {
        SequenceValue sequenceValue = this.data;
        int length = sequenceValue.elements.length;
        AttributeTypeValue[] attributeTypeValues = new AttributeTypeValue[length];
        // Elements are converted in sequence order, one for one.
        for (int i = 0; i != length; i++) {
            attributeTypeValues[i] = AttributeTypeValue.getInstance2(sequenceValue.elements[i]);
        }
        return attributeTypeValues;
    }

    @Override // app.core.Encodable
    public final Asn1Object toAsn1Primitive() {
        return this.data;
    }
}
