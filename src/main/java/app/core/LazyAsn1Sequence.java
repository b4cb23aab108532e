/*
 * Holds an ASN.1 sequence as raw encoded bytes and parses them into elements only when a caller
 * needs the parsed form. While the bytes are held, encoding, length and enumeration work straight
 * from them. Every other accessor calls ensureParsed first, which fills elements and clears
 * encoded, so a null encoded marks the parsed state.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

public final class LazyAsn1Sequence extends Asn1Sequence {
    /**
     * Non-null until the first parse; it is read and cleared under this object's lock.
     */
    public byte[] encoded;

    @Override
    public final int hashCode() { ensureParsed(); return super.hashCode(); }
    @Override
    public final Iterator iterator() { ensureParsed(); return super.iterator(); }

    @Override
    public final void encode(StreamWriter out, boolean explicit) {
        byte[] raw;
        // Taking the bytes under the lock gives a consistent snapshot; a null snapshot means the
        // sequence is already parsed, so super.toPrimitive is used.
        synchronized (this) { raw = encoded; }
        if (raw != null) out.writePrimitive(explicit, 48, raw);
        else super.toPrimitive().encode(out, explicit);
    }

    @Override
    public final int encodedLength(boolean explicit) {
        byte[] raw;
        synchronized (this) { raw = encoded; }
        return raw != null ? StreamWriter.sizeWithFlag(explicit, raw.length) : super.toPrimitive().encodedLength(explicit);
    }

    @Override
    public final ValueProvider getObjectAt(int index) { ensureParsed(); return elements[index]; }

    @Override
    public final Asn1Object toDLObject() { ensureParsed(); return super.toDLObject(); }

    @Override
    public final Asn1Object toPrimitive() { ensureParsed(); return super.toPrimitive(); }

    @Override
    public final int size() { ensureParsed(); return elements.length; }

    @Override
    public final Enumeration getObjects() {
        byte[] raw;
        synchronized (this) { raw = encoded; }
        // While unparsed, enumeration reads elements one by one from a fresh stream over the bytes
        // and leaves the sequence unparsed.
        if (raw != null) {
            InputEnumeration enumeration = new InputEnumeration();
            enumeration.input = new Asn1InputStream(raw);
            enumeration.next = enumeration.advance();
            return enumeration;
        }
        return new ArrayEnumerator(this);
    }

    @Override
    public final ByteContainer getBaseTag() { return ((Asn1Sequence) toPrimitive()).getBaseTag(); }
    @Override
    public final AsnNode getBaseSequence() { return ((Asn1Sequence) toPrimitive()).getBaseSequence(); }
    @Override
    public final Asn1Set getBaseSet() { return ((Asn1Sequence) toPrimitive()).getBaseSet(); }

    public final synchronized void ensureParsed() {
        if (encoded != null) {
            Asn1InputStream input = new Asn1InputStream(encoded);
            try {
                TagHeader header = input.readTagHeader();
                input.close();
                elements = header.readChildren();
                encoded = null;
            } catch (IOException e) {
                // A parse failure surfaces as an unchecked WrappedStateException that keeps the
                // IOException as its cause.
                throw new WrappedStateException("malformed ASN.1: " + e, e, (byte) 0);
            }
        }
    }
}
