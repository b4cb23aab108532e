package app.core;

/**
 * Default algorithm parameters: the mask generation function PbkdfParams assumes (MGF1).
 */
public interface Defaults {
    ObjectIdentifier DEFAULT_DIGEST = new ObjectIdentifier("1.2.840.113549.1.1.8");
}
