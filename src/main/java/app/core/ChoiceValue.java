package app.core;

/**
 * Marks an ASN.1 CHOICE type (a Time, a Name).
 */
public interface ChoiceValue extends EncodableValue {
}
