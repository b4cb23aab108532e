package app.core;

/**
 * The type of the empty sequence, NoElementsSequence.
 */
public interface ElementSequence extends ItemSequence {
}
