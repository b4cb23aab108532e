package app.core;

/**
 * Anything that gives an ASN.1 object.
 */
public interface EncodableValue extends ValueProvider {
}
