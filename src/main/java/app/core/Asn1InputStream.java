/*
 * Parses DER bytes into the app's ASN.1 object types. readObject reads one tag, one length and
 * that many content bytes, then builds the matching object. For SEQUENCE, SET and constructed
 * context tags it parses the contents recursively through a fresh stream over just those bytes, so
 * nested reads cannot run past their parent. readTagHeader and readAll both repeat readObject
 * until it returns null at end of input.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads DER objects: the universal types the certificate code uses, SEQUENCE and SET, and
 * context-tagged values (read as explicit, the raw contents kept for implicit reading).
 * limit bounds any one length so a bad length cannot ask for more than the input holds.
 */
public final class Asn1InputStream extends FilterInputStream {
    /**
     * With the byte-array constructor this is the whole encoding's length, so one object can never
     * claim more bytes than the buffer holds.
     */
    public final int limit;

    /**
     * The lazy flag is not stored or read.
     */
    public Asn1InputStream(InputStream in, int limit, boolean lazy) {
        super(in);
        this.limit = limit;
    }

    public Asn1InputStream(byte[] encoding) {
        this(new ByteArrayInputStream(encoding), encoding.length, false);
    }

    /** The next object, or null at the end of the input. */
    public Asn1Object readObject() throws IOException {
        int tag = read();
        if (tag < 0) {
            return null;
        }
        // The low five bits hold the tag number, and 0x1f switches to base-128 digits that
        // continue while bit 0x80 is set. Example: 0x9f 0x81 0x01 gives 1, then 1 << 7 | 1 = 129.
        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b;
            do {
                b = read();
                if (b < 0) {
                    throw new EOFException("EOF found inside tag value.");
                }
                tagNo = tagNo << 7 | b & 0x7f;
            } while ((b & 0x80) != 0);
        }
        int length = read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        // Long form: 0x82 0x01 0x00 means two length bytes, so length = 0x0100 = 256. More than
        // four bytes cannot fit an int and is rejected.
        if (length > 0x80) {
            int count = length - 0x80;
            if (count > 4) {
                throw new IOException("DER length more than 4 bytes: " + count);
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = read();
                if (b < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = length << 8 | b;
            }
        } else if (length == 0x80) {
            throw new IOException("indefinite-length encoding not supported");
        }
        // A four-byte length with its top bit set shifts into a negative int, and this check
        // catches it along with oversized lengths.
        if (length < 0 || length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        byte[] contents = new byte[length];
        // readFully throws EOFException if the input ends before length bytes arrive.
        new DataInputStream(this).readFully(contents);
        // Class bits 10 mark a context-specific tag. When it is constructed (0x20), the first
        // object in the contents becomes the explicit value, and empty contents fall back to raw
        // Octets. The raw contents are kept in every case for implicit reading.
        if ((tag & 0xc0) == 0x80) {
            TaggedObject tagged;
            if ((tag & 0x20) != 0) {
                Asn1Object inner = new Asn1InputStream(contents).readObject();
                tagged = new TaggedObject(true, tagNo, inner != null ? inner : new Octets(contents), (byte) 1);
            } else {
                tagged = new TaggedObject(false, tagNo, new Octets(contents), (byte) 1);
            }
            tagged.contents = contents;
            return tagged;
        }
        // Universal tag numbers pick the type, and any number not listed throws.
        switch (tagNo) {
            case 1:
                return new DerBoolean(contents[0]);
            case 2:
                return new Asn1Integer(new BigInteger(contents));
            case 3:
                return new DerBitString(contents, (byte) 1);
            case 4:
                return new Octets(contents);
            case 5:
                return NullValue.INSTANCE;
            case 6:
                return new ObjectIdentifier(contents);
            case 12:
                return new BinaryValue(contents);
            case 16:
                return new DerSequence(readAll(contents));
            case 17:
                return new Asn1Set(readAll(contents), (byte) 0);
            case 23:
                return new UtcTime(contents);
            case 24:
                return new GeneralizedTime(contents);
            default:
                throw new IOException("unknown tag " + tagNo + " encountered");
        }
    }

    /** Every object left in the input, in order. */
    public TagHeader readTagHeader() throws IOException {
        TagHeader vector = new TagHeader(10);
        for (Asn1Object o = readObject(); o != null; o = readObject()) {
            vector.add(o);
        }
        return vector;
    }

    /**
     * Each call uses its own stream whose limit is contents.length, so element lengths are checked
     * against the parent's contents only.
     */
    static ValueProvider[] readAll(byte[] contents) throws IOException {
        Asn1InputStream in = new Asn1InputStream(contents);
        List<ValueProvider> list = new ArrayList<>();
        for (Asn1Object o = in.readObject(); o != null; o = in.readObject()) {
            list.add(o);
        }
        return list.toArray(new ValueProvider[0]);
    }
}
