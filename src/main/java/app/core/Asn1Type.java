package app.core;

/**
 * A naming style for distinguished names: which attribute types exist and their short names.
 */
public interface Asn1Type {
    ObjectIdentifier lookupAttribute(String name);
}
