/*
 * Pairs an attribute type OID with its value as one entry of an RDN, and encodes the pair as a
 * two-element DER sequence. getInstance returns an existing instance unchanged, rejects null, and
 * otherwise reads element 0 as the OID and element 1 as the value.
 */
package app.core;

public final class AttributeTypeValue extends Encodable {
    public ObjectIdentifier type;
    public ValueProvider value;

    public AttributeTypeValue() {
    }

    public AttributeTypeValue(ObjectIdentifier objectIdentifier, ValueProvider valueProvider) {
        this.type = objectIdentifier;
        this.value = valueProvider;
    }

    public static AttributeTypeValue getInstance(ValueProvider valueProvider) {
        if (valueProvider instanceof AttributeTypeValue) {
            return (AttributeTypeValue) valueProvider;
        }
        if (valueProvider == null) {
            ThrowUtil.throwIllegalArgument("null value in getInstance()");
            return null;
        }
        Asn1Sequence sequence = Asn1Sequence.getInstance(valueProvider);
        AttributeTypeValue attributeTypeValue = new AttributeTypeValue();
        // A sequence whose first element is not an ObjectIdentifier fails here with a
        // ClassCastException.
        attributeTypeValue.type = (ObjectIdentifier) sequence.getObjectAt(0);
        attributeTypeValue.value = sequence.getObjectAt(1);
        return attributeTypeValue;
    }

    @Override
    public final Asn1Object get() {
        return new DerSequence(this.type, this.value);
    }
}
