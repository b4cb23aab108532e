package app.core;

import java.util.Iterator;

/**
 * The lines of a text as a sequence. Kind 2 holds the text itself (a CharSequence, split at
 * \r\n, \n or \r by LineIterator); any other kind holds a BufferedReader that ReaderLineIterator reads
 * one line at a time.
 */
public final class IterableWrapper implements ItemSequence {
    public final Object value;
    public final byte kind;

    public IterableWrapper(Object value, byte kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 2:
                return new LineIterator((CharSequence) value);
            default:
                return new ReaderLineIterator(this);
        }
    }
}
