/*
 * Supplies an Asn1Object on demand through one no-argument get method.
 */
package app.core;

public abstract interface ValueProvider {
    public abstract Asn1Object get();
}
