package app.core;

import java.util.Iterator;

/**
 * The first four elements of a sequence whose own take would overflow its index (Kotlin's
 * TakeSequence for the count callers use). SkippingIterator reads source and stops after count.
 */
public final class WindowedSequence implements ItemSequence {
    public final ItemSequence source;
    public final int count;

    public WindowedSequence(CountedSequence source) {
        this.source = source;
        this.count = 4;
    }

    @Override
    public final Iterator iterator() {
        return new SkippingIterator(this);
    }

    @Override
    public final ItemSequence take() {
        return this;
    }
}
