/*
 * Holds four ASN.1 parameters, each with a default: an algorithm identifier, a digest identifier,
 * an iteration count and a version. getInstance reads a sequence of context-tagged elements
 * numbered 0 to 3 and applies them over the defaults. toPrimitive writes back only the fields that
 * differ from their defaults, so an all-default object encodes as an empty sequence.
 */
package app.core;

public final class PbkdfParams extends Encodable {

    public AlgorithmId algorithm;
    public AlgorithmId digest;
    public Asn1Integer iterations;
    public Asn1Integer version;

    public static final AlgorithmId defaultAlgorithm;
    public static final AlgorithmId defaultDigest;
    public static final Asn1Integer defaultIterations;
    public static final Asn1Integer defaultVersion;

    static {
        defaultAlgorithm = new AlgorithmId(ObjectIds.oiwRoot, NullValue.INSTANCE);
        // The default digest carries the default algorithm identifier as its parameters.
        defaultDigest = new AlgorithmId(Defaults.DEFAULT_DIGEST, defaultAlgorithm);
        defaultIterations = new Asn1Integer(20L);
        defaultVersion = new Asn1Integer(1L);
    }

    /**
     * Returns the argument itself if it is already a PbkdfParams, and null for null. Each element
     * must be a TaggedObject. Missing tags keep their defaults, and a repeated tag overwrites the
     * earlier value. A tag outside 0 to 3 is rejected through ThrowUtil.throwIllegalArgument.
     */
    public static PbkdfParams getInstance(Object obj) {
        if (obj instanceof PbkdfParams) {
            return (PbkdfParams) obj;
        }
        if (obj != null) {
            Asn1Sequence seq = Asn1Sequence.getInstance(obj);
            PbkdfParams params = new PbkdfParams();
            params.algorithm = defaultAlgorithm;
            params.digest = defaultDigest;
            params.iterations = defaultIterations;
            params.version = defaultVersion;

            for (int i = 0; i != seq.size(); i++) {
                TaggedObject tagged = (TaggedObject) seq.getObjectAt(i);
                int tagNo = tagged.tagNumber;
                if (tagNo == 0) {
                    params.algorithm = AlgorithmId.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
                } else if (tagNo == 1) {
                    params.digest = AlgorithmId.getInstance((Asn1Sequence) Asn1Sequence.TAGGED_PARSER.parseTagged(tagged, true));
                } else if (tagNo == 2) {
                    params.iterations = (Asn1Integer) Asn1Integer.TAGGED_PARSER.parseTagged(tagged, true);
                } else if (tagNo == 3) {
                    params.version = (Asn1Integer) Asn1Integer.TAGGED_PARSER.parseTagged(tagged, true);
                } else {
                    ThrowUtil.throwIllegalArgument("unknown tag");
                    return null;
                }
            }
            return params;
        }
        return null;
    }

    @Override
    public final Asn1Object toPrimitive() {
        Asn1Integer version = this.version;
        Asn1Integer iterations = this.iterations;
        Encodable digest = this.digest;

        TagHeader header = new TagHeader(4);
        // Default values are left out, as DER requires for fields that have defaults, so a
        // re-encode also drops defaults that were written out explicitly.
        if (!this.algorithm.equals(defaultAlgorithm)) {
            header.add(new TaggedObject(true, 0, this.algorithm, (byte) 1));
        }
        if (!digest.equals(defaultDigest)) {
            header.add(new TaggedObject(true, 1, digest, (byte) 1));
        }
        if (!iterations.isEqualTo(defaultIterations)) {
            header.add(new TaggedObject(true, 2, iterations, (byte) 1));
        }
        if (!version.isEqualTo(defaultVersion)) {
            header.add(new TaggedObject(true, 3, version, (byte) 1));
        }
        DerSequence seq = new DerSequence(header, (byte) 0);
        seq.cachedLength = -1;
        return seq;
    }
}
