package app.core;

/**
 * A sequence that slices itself: asIterable() and dropFirst() skip the first element, take()
 * keeps the first four (the counts the callers use). The defaults wrap the sequence; CountedSequence
 * and SubSequence override them to slice in place.
 */
public interface ItemSequence extends PullSource, SliceableSequence {
    @Override
    default ItemSequence take() {
        return new SubSequence(this, 0, 4);
    }

    @Override
    default ItemSequence dropFirst() {
        return new CountedSequence(this, 1);
    }

    @Override
    default ItemSequence asIterable() {
        return dropFirst();
    }
}
