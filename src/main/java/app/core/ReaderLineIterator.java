/*
 * Iterates the lines of the BufferedReader held in source.value, reading one line ahead. hasNext
 * fills nextLine and sets eof at the first null, so the reader is not read again; next hands out
 * the buffered line and clears it. Reader errors, checked ones included, are rethrown unchanged
 * without wrapping.
 */
package app.core;

import java.io.BufferedReader;
import java.util.Iterator;

public final class ReaderLineIterator implements Iterator, ReadOnlyMarker {

    public String nextLine;
    public boolean eof;
    public final IterableWrapper source;

    public ReaderLineIterator(IterableWrapper source) {
        this.source = source;
    }

    public final boolean hasNext() {
        try {
            String line = nextLine;
            if (line == null) {
                if (eof) {
                    return false;
                }
                // The cast throws if source.value is not a BufferedReader.
                line = ((BufferedReader) source.value).readLine();
                nextLine = line;
                if (line == null) {
                    eof = true;
                }
            }
            return line != null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override public final Object next() {
        if (hasNext()) {
            String tmp = nextLine;
            nextLine = null;
            return tmp;
        }
        ThrowUtil.throwNoSuchElement();
        return null;
    }

    @Override public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
