/*
 * ASN.1 wrapper around a set of attribute components, read back as AttributeTypeValue objects and
 * encoded as the set itself.
 */
package app.core;

public final class RelativeDistinguishedName extends Encodable {
    public Asn1Set data;

    public final AttributeTypeValue first() {
        ValueProvider[] elements = this.data.components;
        // An empty set gives null rather than throwing; data itself must already be assigned, or
        // the field access throws.
        if (elements.length == 0) {
            return null;
        }
        return AttributeTypeValue.getInstance(elements[0]);
    }

    public final AttributeTypeValue[] all() {
        Asn1Set sequenceValue = this.data;
        int length = sequenceValue.components.length;
        AttributeTypeValue[] attributeTypeValues = new AttributeTypeValue[length];
        for (int i = 0; i != length; i++) {
            attributeTypeValues[i] = AttributeTypeValue.getInstance(sequenceValue.components[i]);
        }
        return attributeTypeValues;
    }

    @Override // app.core.Encodable
    public final Asn1Object toPrimitive() {
        return this.data;
    }
}
