/*
 * Holds the three parts of a signed certificate and encodes them as a DER sequence in that order;
 * getEncoded returns the inherited toBytes result.
 */
package app.core;

import java.io.IOException;

/**
 * A signed certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }.
 */
public final class CertificateHolder extends Encodable {
    public final TbsCertificate structure;
    public final AlgorithmId algorithm;
    public final ByteContainer signature;

    public CertificateHolder(TbsCertificate structure, AlgorithmId algorithm, ByteContainer signature) {
        this.structure = structure;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    @Override
    public Asn1Object get() {
        // The argument order fixes the encoded order, so swapping any two fields would encode a
        // different structure.
        return new DerSequence(structure, algorithm, signature);
    }

    public byte[] getEncoded() throws IOException {
        return toBytes();
    }
}
