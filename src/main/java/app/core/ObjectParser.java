package app.core;

import java.io.IOException;

/**
 * DER object read lazily from its stream; the tagged value is built when requested.
 */
public final class ObjectParser extends DeferredValue {

    public final boolean constructed;

    public ObjectParser(int i, int i2, boolean z, DerStream stream) {
        super(i, i2, stream);
        this.constructed = z;
    }

    @Override
    public final Asn1Object open() throws IOException {
        // Primitive content is copied into DerOctets under 4. Constructed content with one element
        // wraps that element under 3, and several elements are combined by DerFactory.create
        // under 4. stream.input must be a LengthLimitedInput.
        boolean z = this.constructed;
        int i = this.length;
        DerStream stream = this.parser;
        int i2 = this.tagNumber;
        if (!z) {
            byte[] bytes = ((LengthLimitedInput) stream.input).toByteArray();
            return new TaggedValue(4, i2, i, new DerOctets(bytes), (byte) 2);
        }
        TagHeader elements = stream.readElements();
        if (elements.length == 1) {
            return new TaggedValue(3, i2, i, elements.elements[0], (byte) 2);
        }
        return new TaggedValue(4, i2, i, DerFactory.create(elements), (byte) 2);
    }
}
