package app.core;

/**
 * An ASN.1 string type: label() is its text.
 */
public interface Labeled {
    String label();
}
