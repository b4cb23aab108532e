/*
 * Models a delta certificate descriptor as an ASN.1 SEQUENCE. It holds a serial number, then
 * optional explicitly tagged fields: [0] signature algorithm, [1] issuer, [2] validity and [3]
 * subject. After those come the subject public key info, an optional [4] extensions field and the
 * signature value. One constructor takes the fields directly, and the other parses a decoded
 * sequence by position and tag number. get writes them back in that same order, leaving out absent
 * optional fields through addOptional.
 */
package app.core;

public final class DeltaCertificateDescriptor extends Encodable {
    public final Asn1Integer serialNumber;
    public final AlgorithmId signature;
    public final DistinguishedName issuer;
    public final TimeRange validity;
    public final DistinguishedName subject;
    public final TwoPartSequence subjectPublicKeyInfo;
    public final Extensions extensions;
    public final ByteContainer signatureValue;

    /**
     * Takes the eight fields in encoding order. Serial, key info and signature must be non-null;
     * the others may be null, and get then leaves them out.
     */
    public DeltaCertificateDescriptor(Asn1Integer asn1Integer, AlgorithmId algorithmId, DistinguishedName issuer, TimeRange timeRange, DistinguishedName subject, TwoPartSequence twoPartSequence, Extensions extensions, ByteContainer byteContainer) {
        if (asn1Integer == null) {
            ThrowUtil.throwNullPointer("'serialNumber' cannot be null");
            throw null;
        }
        if (twoPartSequence == null) {
            ThrowUtil.throwNullPointer("'subjectPublicKeyInfo' cannot be null");
            throw null;
        }
        if (byteContainer == null) {
            ThrowUtil.throwNullPointer("'signatureValue' cannot be null");
            throw null;
        }
        this.serialNumber = asn1Integer;
        this.signature = algorithmId;
        this.issuer = issuer;
        this.validity = timeRange;
        this.subject = subject;
        this.subjectPublicKeyInfo = twoPartSequence;
        this.extensions = extensions;
        this.signatureValue = byteContainer;
    }

    /**
     * Element 0 is the serial. The tagged elements that follow, up to the first untagged one, fill
     * the optional fields by tag number; tags other than 0 to 3 are passed over.
     */
    public DeltaCertificateDescriptor(Asn1Sequence asn1Sequence) {
        Asn1Integer serial = Asn1Integer.getInstance(asn1Sequence.elementAt(0));
        ValueProvider element = asn1Sequence.elementAt(1);
        // Through the loop, index stays one past the position of the element held in element.
        int index = 2;
        AlgorithmId algorithmId = null;
        DistinguishedName issuer = null;
        TimeRange timeRange = null;
        DistinguishedName subject = null;
        while (element instanceof TaggedObject) {
            TaggedObject tagged = (TaggedObject) element;
            int tagNo = tagged.tagNumber;
            if (tagNo == 0) {
                // The true flag matches the explicit tagging that addOptional writes.
                algorithmId = AlgorithmId.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
            } else if (tagNo == 1) {
                Asn1Type defaultType = DistinguishedName.DEFAULT_TYPE;
                issuer = DistinguishedName.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
            } else if (tagNo == 2) {
                timeRange = new TimeRange((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
            } else if (tagNo == 3) {
                Asn1Type defaultType = DistinguishedName.DEFAULT_TYPE;
                subject = DistinguishedName.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
            }
            int next = index + 1;
            element = asn1Sequence.elementAt(index);
            index = next;
        }
        // Example: for [serial, [0] alg, key info, signature], the loop parses element 1, reads
        // element 2 and stops because it is untagged, leaving index at 3. Key info is then element
        // 2, and the signature element 3.
        TwoPartSequence publicKeyInfo = TwoPartSequence.fromObject(element);
        ValueProvider trailing = asn1Sequence.elementAt(index);
        Extensions extensions = null;
        while (trailing instanceof TaggedObject) {
            if (((TaggedObject) trailing).tagNumber == 4) {
                extensions = Extensions.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged((TaggedObject) trailing, true));
            }
            int next = index + 1;
            trailing = asn1Sequence.elementAt(index);
            index = next;
        }
        // The signature is the first untagged element after the key info.
        ByteContainer signatureBits = ByteContainer.getInstance(trailing);
        this.serialNumber = serial;
        this.signature = algorithmId;
        this.issuer = issuer;
        this.validity = timeRange;
        this.subject = subject;
        this.subjectPublicKeyInfo = publicKeyInfo;
        this.extensions = extensions;
        this.signatureValue = signatureBits;
    }

    @Override
    public final Asn1Object get() {
        // A capacity of 8 fits the most elements the sequence can hold: serial, four optional
        // fields, key info, extensions and signature.
        TagHeader vector = new TagHeader(8);
        vector.add(this.serialNumber);
        addOptional(vector, 0, this.signature);
        addOptional(vector, 1, this.issuer);
        addOptional(vector, 2, this.validity);
        addOptional(vector, 3, this.subject);
        vector.add(this.subjectPublicKeyInfo);
        addOptional(vector, 4, this.extensions);
        vector.add(this.signatureValue);
        DerSequence sequence = new DerSequence(vector, (byte) 0);
        sequence.cachedLength = -1;
        return sequence;
    }

    /**
     * A present value is wrapped in an explicit context tag. A null value adds nothing, which is
     * how absent optional fields drop out of the encoding.
     */
    public static void addOptional(TagHeader vector, int tag, Encodable value) {
        if (value != null) {
            vector.add(new TaggedObject(true, tag, value, (byte) 1));
        }
    }
}
