/*
 * Assembles the fields of a certificate's signed part into a fresh DER sequence on each get call.
 * The elements follow a fixed order: an explicit version, the serial, the signature algorithm, the
 * issuer, the validity, the subject and the public key info, then optional extensions. The order
 * of the add calls is the encoding order, so reordering them changes the output bytes.
 */
package app.core;

/**
 * A version 3 TBSCertificate: the signed part of an X.509 certificate.
 */
public final class TbsCertificate extends Encodable {
    public final Asn1Integer serialNumber;
    public final AlgorithmId signature;
    public final DistinguishedName issuer;
    public final TimeRange validity;
    public final DistinguishedName subject;
    public final TwoPartSequence subjectPublicKeyInfo;
    public final Extensions extensions;

    public TbsCertificate(Asn1Integer serialNumber, AlgorithmId signature, DistinguishedName issuer, TimeRange validity, DistinguishedName subject,
            TwoPartSequence subjectPublicKeyInfo, Extensions extensions) {
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.issuer = issuer;
        this.validity = validity;
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.extensions = extensions;
    }

    @Override
    public Asn1Object get() {
        TagHeader vector = new TagHeader(8);
        // version [0] EXPLICIT INTEGER: 2 means v3.
        vector.add(new TaggedObject(true, 0, new Asn1Integer(java.math.BigInteger.valueOf(2)), (byte) 1));
        vector.add(serialNumber);
        vector.add(signature);
        vector.add(issuer);
        vector.add(validity);
        vector.add(subject);
        vector.add(subjectPublicKeyInfo);
        // Extensions go under explicit tag [3] only when present. A null leaves the element out
        // entirely instead of encoding an empty one.
        if (extensions != null) {
            vector.add(new TaggedObject(true, 3, extensions, (byte) 1));
        }
        return new DerSequence(vector, (byte) 0);
    }
}
