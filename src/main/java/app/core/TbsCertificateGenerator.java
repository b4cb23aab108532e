/*
 * The fields are set directly, with no checks. generate pairs startDate and endDate into one
 * TimeRange and hands it, with the other fields in order, to a new TbsCertificate.
 */
package app.core;

/**
 * Collects the fields of a version 3 TBSCertificate; generate() builds it.
 */
public final class TbsCertificateGenerator {
    public Asn1Integer serialNumber;
    public AlgorithmId signature;
    public DistinguishedName issuer;
    public Asn1Time startDate;
    public Asn1Time endDate;
    public DistinguishedName subject;
    public TwoPartSequence subjectPublicKeyInfo;
    public Extensions extensions;
    public boolean subjectAltNameCritical;

    public TbsCertificate generate() {
        return new TbsCertificate(serialNumber, signature, issuer, new TimeRange(startDate, endDate), subject, subjectPublicKeyInfo, extensions);
    }
}
