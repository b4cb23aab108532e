/*
 * Base for ASN.1 SET OF values. It keeps the elements in the order given and, the first time
 * toPrimitive runs, sorts a copy into DER order and caches it in encodedForm. Equality and hashing
 * both work on each element's encoded bytes from der, so element order never affects them.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * ASN.1 SET OF base: elements in the order given; encodedForm holds them in DER order once
 * sorted (null until then). toPrimitive gives the DER form.
 */
public abstract class Asn1Composite extends Asn1Object {
    public final ValueProvider[] elements;
    public ValueProvider[] encodedForm;

    protected Asn1Composite() {
        this.elements = new ValueProvider[0];
        // An empty set counts as already sorted, so no sort is ever needed.
        this.encodedForm = this.elements;
    }

    protected Asn1Composite(ValueProvider[] elements) {
        // The array is cloned, and encodedForm stays null until toPrimitive sorts.
        this.elements = elements.clone();
    }

    protected Asn1Composite(TagHeader vector) {
        this.elements = vector.toArray();
    }

    /** sorted: the elements are already in DER order. */
    protected Asn1Composite(boolean sorted, ValueProvider[] elements) {
        this.elements = elements;
        this.encodedForm = sorted ? elements : null;
    }

    protected Asn1Composite(ValueProvider[] elements, ValueProvider[] sorted) {
        this.elements = elements;
        this.encodedForm = sorted;
    }

    static byte[] der(ValueProvider element) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Writes the element's primitive form into a buffer and returns the bytes, which serve as
        // both sort key and equality key.
        element.get().toPrimitive().encode(new StreamWriter(buf), true);
        return buf.toByteArray();
    }

    @Override
    public Asn1Object toPrimitive() {
        ValueProvider[] sorted = encodedForm;
        if (sorted == null) {
            // Sorting a clone leaves elements in the caller's order; the sorted copy is cached, so
            // later calls skip the sort.
            sorted = elements.clone();
            // DER orders SET OF elements by their encodings, compared as unsigned bytes.
            Arrays.sort(sorted, (a, b) -> Arrays.compareUnsigned(der(a), der(b)));
            encodedForm = sorted;
        }
        return new CompositeValue(true, sorted);
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        if (!(other instanceof Asn1Composite) || ((Asn1Composite) other).elements.length != elements.length) {
            return false;
        }
        // Both sides are compared in sorted order, so {B, A} matches {A, B} when their encodings
        // are equal pairwise.
        ValueProvider[] mine = ((Asn1Composite) toPrimitive()).elements;
        ValueProvider[] theirs = ((Asn1Composite) ((Asn1Composite) other).toPrimitive()).elements;
        for (int i = 0; i < mine.length; i++) {
            if (!Arrays.equals(der(mine[i]), der(theirs[i]))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Summing the per-element hashes makes the result independent of element order, in line
        // with canEqual.
        int h = elements.length;
        for (ValueProvider element : elements) {
            h += Arrays.hashCode(der(element));
        }
        return h;
    }
}
