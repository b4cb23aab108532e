/*
 * Shared empty sequence: iteration uses the shared empty iterator, while asIterable and take both
 * return this same instance, so every call chain stays empty.
 */
package app.core;

import java.util.Iterator;

public final class NoElementsSequence implements ElementSequence, PullSource {
    public static final NoElementsSequence INSTANCE = new NoElementsSequence();

    @Override
    public final ElementSequence asIterable() {
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }

    @Override
    public final ElementSequence take() {
        return INSTANCE;
    }
}
