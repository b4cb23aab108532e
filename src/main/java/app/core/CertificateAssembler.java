package app.core;

/**
 * Joins a TBSCertificate, its signature algorithm and the signature into a certificate.
 */
public final class CertificateAssembler {
    public static CertificateHolder assemble(TbsCertificate tbs, AlgorithmId algorithm, byte[] signature) {
        return new CertificateHolder(tbs, algorithm, new DerBitString(signature, 0));
    }
}
