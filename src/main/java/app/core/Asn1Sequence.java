/*
 * Keeps a SEQUENCE's elements as ValueProviders and gives index, enumeration and iterator access
 * to them. It also offers views of the same elements as a joined BIT STRING, a joined OCTET
 * STRING, a SET or a DerSequence. Encoding, equality and hashing all go through each element's
 * get(). The encoding is rebuilt on every call.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

/**
 * ASN.1 SEQUENCE: an ordered list of elements, DER-encoded with definite length.
 */
public class Asn1Sequence extends Asn1Object {
    public static final TypeDescriptor TAGGED_PARSER = new TypeDescriptor(Asn1Sequence.class, (byte) 16);
    /**
     * The field is public and not final, so anything holding the sequence can swap the array.
     */
    public ValueProvider[] elements;

    public Asn1Sequence() {
        this.elements = new ValueProvider[0];
    }

    public Asn1Sequence(ValueProvider... elements) {
        // The varargs array is cloned, so a caller changing its own array later leaves this
        // sequence unchanged.
        this.elements = elements.clone();
    }

    public Asn1Sequence(TagHeader vector) {
        this.elements = vector.toArray();
    }

    /**
     * Beyond unwrapping, a byte[] is parsed with Asn1Object.fromBytes and the result runs through
     * the same checks again. Anything that is not a SEQUENCE throws.
     */
    public static Asn1Sequence getInstance(Object o) {
        if (o == null || o instanceof Asn1Sequence) {
            return (Asn1Sequence) o;
        }
        if (o instanceof ValueProvider && ((ValueProvider) o).get() instanceof Asn1Sequence) {
            return (Asn1Sequence) ((ValueProvider) o).get();
        }
        if (o instanceof byte[]) {
            return getInstance(Asn1Object.fromBytes((byte[]) o));
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + o.getClass().getName());
    }

    public static Asn1Sequence from(Object o) {
        return getInstance(o);
    }

    public int size() {
        return elements.length;
    }

    /** Null past the end, so optional trailing fields read as absent. */
    public ValueProvider elementAt(int index) {
        return index < elements.length ? elements[index] : null;
    }

    public ValueProvider getObjectAt(int index) {
        return elementAt(index);
    }

    public ValueProvider objectAt(int index) {
        return elementAt(index);
    }

    public Enumeration elements() {
        return java.util.Collections.enumeration(java.util.Arrays.asList(elements));
    }

    public Enumeration getObjects() {
        return elements();
    }

    public java.util.Iterator iterator() {
        return java.util.Arrays.asList(elements).iterator();
    }

    /** The elements, all BIT STRINGs, joined into one. */
    public ByteContainer getBaseTag() {
        // ByteContainer.getInstance is applied to each element in order, so an element it rejects
        // makes the whole join fail.
        ByteContainer[] parts = new ByteContainer[elements.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = ByteContainer.getInstance(elements[i]);
        }
        return new ConstructedBitString(parts);
    }

    /** The elements, all OCTET STRINGs, joined into one. */
    public AsnNode getBaseSequence() {
        AsnNode[] parts = new AsnNode[elements.length];
        for (int i = 0; i < parts.length; i++) {
            // The cast throws ClassCastException for any element whose value is not an AsnNode.
            parts[i] = (AsnNode) elements[i].get();
        }
        return new ConstructedNode(ConstructedNode.concatContents(parts), parts);
    }

    /** The same elements as a SET. */
    public Asn1Set getBaseSet() {
        return new Asn1Set(elements, (byte) 0);
    }

    public Asn1Object toDer() {
        return new DerSequence(elements);
    }

    /** The DER contents: each element's encoding in order. */
    public byte[] contents() {
        // Elements are written in stored order, each with its own tag and length. Unlike Asn1Set,
        // nothing is sorted.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        StreamWriter inner = new StreamWriter(buf);
        for (ValueProvider element : elements) {
            element.get().toPrimitive().encode(inner, true);
        }
        return buf.toByteArray();
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        if (!(other instanceof Asn1Sequence)) {
            return false;
        }
        Asn1Sequence that = (Asn1Sequence) other;
        if (that.elements.length != elements.length) {
            return false;
        }
        for (int i = 0; i < elements.length; i++) {
            if (!elements[i].get().isEqualTo(that.elements[i].get())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Seeded with the element count and mixed by h * 257 ^ hash. For two elements with hashes
        // a and b this gives ((2 * 257) ^ a) * 257 ^ b, so order matters.
        int h = elements.length;
        for (ValueProvider element : elements) {
            h = h * 257 ^ element.get().hashCode();
        }
        return h;
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        // 0x30 is SEQUENCE, tag 16, with the constructed bit 0x20.
        out.writePrimitive(withTag, 0x30, contents());
    }

    @Override
    public int encodedLength(boolean withTag) {
        // The length is measured by encoding every element again.
        return StreamWriter.sizeWithFlag(withTag, contents().length);
    }
}
