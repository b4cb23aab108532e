package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DER objects one at a time from input, for the streaming readers (BitStringInputStream,
 * ObjectChainInputStream, ObjectParser). BIT STRING and OCTET STRING come back as StreamSources
 * over their contents; other objects are parsed whole.
 */
public final class DerStream {
    public final InputStream input;

    public DerStream(InputStream input) {
        this.input = input;
    }

    /** The object whose tag byte was just read, or null at the end. */
    public ValueProvider readObject(int tag) throws IOException {
        if (tag < 0) {
            return null;
        }
        int length = input.read();
        if (length < 0) {
            throw new java.io.EOFException("EOF found when length expected");
        }
        if (length > 0x80) {
            int count = length - 0x80;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | input.read();
            }
        }
        byte[] contents = new LengthLimitedInput(input, length).toByteArray();
        int tagNo = tag & 0x1f;
        if ((tag & 0xc0) == 0 && (tagNo == 3 || tagNo == 4)) {
            boolean bits = tagNo == 3;
            return new StreamSource() {
                @Override
                public InputStream openStream() {
                    return bits ? new ByteArrayInputStream(contents, 1, contents.length - 1) : new ByteArrayInputStream(contents);
                }

                @Override
                public int getCode() {
                    return bits && contents.length > 0 ? contents[0] : 0;
                }

                @Override
                public Asn1Object get() {
                    return bits ? new ByteContainer(contents) : new Octets(contents);
                }
            };
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        new StreamWriter(whole).writePrimitive(true, tag, contents);
        return Asn1Object.fromBytes(whole.toByteArray());
    }

    /** Every object left in the input. */
    public TagHeader readElements() throws IOException {
        TagHeader vector = new TagHeader(10);
        for (ValueProvider o = readObject(input.read()); o != null; o = readObject(input.read())) {
            vector.add(o);
        }
        return vector;
    }

    /** The rest of the input as the contents of a [tagNumber] value of class tagClass. */
    public Asn1Object slice(int tagClass, int tagNumber) throws IOException {
        TagHeader elements = readElements();
        ValueProvider value = elements.length == 1 ? elements.elements[0] : new DerSequence(elements, (byte) 0);
        return new TaggedValue(3, tagClass, tagNumber, value, (byte) 1);
    }
}
