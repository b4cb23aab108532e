/*
 * Declares object identifiers as interface constants. These are implicitly public, static and
 * final, and are built once when the interface is first initialized; sha1 is filled by a helper
 * that also constructs eight other identifiers.
 */
package app.core;

/**
 * OID constants for algorithm identifiers.
 */
public interface OidConstants {
    ObjectIdentifier sha1 = createSha1();

    // Builds the neighbouring identifiers as well, without keeping them
    static ObjectIdentifier createSha1() {
        new ObjectIdentifier("1.3.14.3.2.2");
        new ObjectIdentifier("1.3.14.3.2.3");
        new ObjectIdentifier("1.3.14.3.2.4");
        new ObjectIdentifier("1.3.14.3.2.6");
        new ObjectIdentifier("1.3.14.3.2.7");
        new ObjectIdentifier("1.3.14.3.2.8");
        new ObjectIdentifier("1.3.14.3.2.9");
        new ObjectIdentifier("1.3.14.3.2.17");
        // Only this last identifier is returned, so it alone ends up in sha1.
        return new ObjectIdentifier("1.3.14.3.2.26");
    }

    ObjectIdentifier dsaWithSha1 = new ObjectIdentifier("1.3.14.3.2.27");
    ObjectIdentifier sha1WithRsa = new ObjectIdentifier("1.3.14.3.2.29");
    ObjectIdentifier elGamal = new ObjectIdentifier("1.3.14.7.2.1.1");
}
