package app.core;

/**
 * A sequence that can cut itself (Kotlin's DropTakeSequence): take() keeps the first four
 * elements and dropFirst() skips the first, without wrapping when the sequence can do it cheaper.
 */
public interface SliceableSequence<T> extends Sequence<T> {
    Sequence<T> take();

    Sequence<T> dropFirst();
}
