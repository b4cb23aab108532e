/*
 * Splits a CharSequence into lines lazily: hasNext finds the next separator from start and caches
 * the line's end, and next returns that slice and moves start past the separator.
 */
package app.core;

import java.util.Iterator;

/**
 * Iterates over the lines of a {@link CharSequence}; "\n", "\r" and "\r\n" end a line.
 */
public final class LineIterator implements Iterator, ReadOnlyMarker {
    // 0 = next line not yet located, 1 = next line ready, 2 = exhausted
    public byte state;
    public int start;
    public int end;
    // length of the separator after the current line, -1 once the last line was found
    public int delimiterLength;
    public final CharSequence text;

    public LineIterator(CharSequence text) {
        this.text = text;
    }

    @Override
    public final boolean hasNext() {
        byte state = this.state;
        if (state != 0) {
            return state == 1;
        }
        int delimiterLength = this.delimiterLength;
        int newDelimiterLength = 2;
        // A value of -1 means the previous line ran to the end of the text.
        if (delimiterLength < 0) {
            this.state = 2;
            return false;
        }
        CharSequence text = this.text;
        int lineEnd = text.length();
        int index = this.start;
        int textLength = text.length();
        while (true) {
            if (index >= textLength) {
                // With no separator left, the line ends at the text's end and is the last one. A
                // trailing separator therefore yields a final empty line, and empty text yields
                // one empty line.
                newDelimiterLength = -1;
                break;
            }
            char charAt = text.charAt(index);
            if (charAt != '\n' && charAt != '\r') {
                index++;
                continue;
            }
            int nextIndex;
            // A lone '\r' or '\n' counts as 1, and '\r' followed by '\n' as 2; for "a\r\nb" the
            // first line is "a" and start moves to 3.
            if (charAt != '\r' || (nextIndex = index + 1) >= text.length() || text.charAt(nextIndex) != '\n') {
                newDelimiterLength = 1;
            }
            lineEnd = index;
            break;
        }
        this.state = 1;
        this.delimiterLength = newDelimiterLength;
        end = lineEnd;
        return true;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            state = 0;
            int end = this.end;
            int start = this.start;
            this.start = delimiterLength + end;
            return text.subSequence(start, end).toString();
        }
        ThrowUtil.throwNoSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
