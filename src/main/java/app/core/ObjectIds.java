/*
 * Holds two constants that are filled in, in declaration order, when the interface is first
 * initialized: oiwRoot from createOiwRoot and initialized from initialize.
 */
package app.core;

public interface ObjectIds {
    public static final ObjectIdentifier oiwRoot = createOiwRoot();
    public static final boolean initialized = initialize();

    /**
     * The three identifiers are built and then discarded; the method always returns true, and that
     * value becomes the initialized flag.
     */
    static boolean initialize() {
        new ObjectIdentifier("1.3.14.3.2.27");
        new ObjectIdentifier("1.3.14.3.2.29");
        new ObjectIdentifier("1.3.14.7.2.1.1");
        return true;
    }

    // Identifiers under the 1.3.14 branch; only the last one is kept.
    static ObjectIdentifier createOiwRoot() {
        new ObjectIdentifier("1.3.14.3.2.2");
        new ObjectIdentifier("1.3.14.3.2.3");
        new ObjectIdentifier("1.3.14.3.2.4");
        new ObjectIdentifier("1.3.14.3.2.6");
        new ObjectIdentifier("1.3.14.3.2.7");
        new ObjectIdentifier("1.3.14.3.2.8");
        new ObjectIdentifier("1.3.14.3.2.9");
        new ObjectIdentifier("1.3.14.3.2.17");
        return new ObjectIdentifier("1.3.14.3.2.26");
    }
}
