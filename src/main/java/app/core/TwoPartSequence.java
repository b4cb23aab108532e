/*
 * Converts an ASN.1 object into a pair of an algorithm identifier and a byte container. get
 * encodes the pair back as a two-element DER sequence, keeping the same order.
 */
package app.core;

import java.util.Enumeration;

public final class TwoPartSequence extends Encodable {
    public AlgorithmId first;
    public ByteContainer second;

    /**
     * An existing instance is returned unchanged and null gives null; any other object must parse
     * as a sequence of exactly two elements.
     */
    public static TwoPartSequence fromObject(Object obj) {
        if (obj instanceof TwoPartSequence) {
            return (TwoPartSequence) obj;
        }
        if (obj != null) {
            Asn1Sequence instance = Asn1Sequence.getInstance(obj);
            TwoPartSequence twoPartSequence = new TwoPartSequence();
            if (instance.size() == 2) {
                Enumeration enumerationElements = instance.elements();
                twoPartSequence.first = AlgorithmId.getInstance(enumerationElements.nextElement());
                twoPartSequence.second = ByteContainer.getInstance(enumerationElements.nextElement());
                return twoPartSequence;
            }
            // A wrong element count passes the size to throwWithIndex; if that call returns, the
            // method yields null.
            ThrowUtil.throwWithIndex(instance.size(), "Bad sequence size: ");
        }
        return null;
    }

    @Override
    public final Asn1Object get() {
        return new DerSequence(this.first, this.second);
    }
}
