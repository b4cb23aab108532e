/*
 * Exposes one shared ObjectIdentifier, built once when the interface is initialized, from the last
 * dotted string in createIdentifier.
 */
package app.core;

public interface PolicyOids {

    ObjectIdentifier IDENTIFIER = createIdentifier();

    static ObjectIdentifier createIdentifier() {
        new ObjectIdentifier("1.2.410.200004.1.4");
        new ObjectIdentifier("1.2.410.200004.1.7");
        new ObjectIdentifier("1.2.410.200004.1.15");
        return new ObjectIdentifier("1.2.410.200004.7.1.1.1");
    }
}
