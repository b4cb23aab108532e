/*
 * Exposes three object identifiers as interface constants; the first comes from a helper that
 * builds four and returns only the last.
 */
package app.core;

public interface AlgorithmOids {
    public static final ObjectIdentifier firstOidSet = createFirstOidSet();

    // The earlier identifiers of the set are created but not kept.
    static ObjectIdentifier createFirstOidSet() {
        new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
        new ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
        new ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
        return new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    }

    /**
     * secondOid and thirdOid are built directly when the interface initializes.
     */
    public static final ObjectIdentifier secondOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    public static final ObjectIdentifier thirdOid = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
