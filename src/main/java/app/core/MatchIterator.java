/*
 * Splits input.text lazily into the pieces between pattern matches. hasNext and next call advance
 * only when state is -1 (not yet computed). advance sets state to 1 with the piece in current, or
 * to 0 when nothing is left, and next resets state to -1 after handing the piece out. searchStart
 * marks where the current piece begins and nextStart where the next search begins. A positive
 * limit caps the number of pieces, with the last one taking the rest of the text.
 */
package app.core;

import java.util.Iterator;

public final class MatchIterator implements Iterator, ReadOnlyMarker {
    public final PatternInput input;
    public int searchStart;
    public int nextStart;
    public int matchCount;
    public IndexRange current;
    public int state;

    public MatchIterator(PatternInput input) {
        this.input = input;
        this.state = -1;
        int clampedStart = PhoneChecks.clampInt(0, 0, input.text.length());
        this.searchStart = clampedStart;
        this.nextStart = clampedStart;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            advance();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            advance();
        }
        if (this.state != 0) {
            IndexRange regionRange = this.current;
            this.current = null;
            this.state = -1;
            return regionRange;
        }
        ThrowUtil.throwNoSuchElement();
        return null;
    }

    public final void advance() {
        PatternInput input = this.input;
        CharSequence text = input.text;
        int nextStart = this.nextStart;
        // nextStart is set to -1 after the final piece, so the following advance reports the end.
        if (nextStart < 0) {
            this.state = 0;
            this.current = null;
            return;
        }
        int limit = input.limit;
        // The last range runs to the end once the limit is hit or the text is used up.
        if (limit > 0 && ++this.matchCount >= limit || nextStart > text.length()) {
            IndexRange emptyRange = IndexRange.EMPTY;
            int start = this.searchStart;
            this.current = new IndexRange(start, text.length() - 1, 1);
            this.nextStart = -1;
        } else {
            // combine returns a pair holding the match start and the match length, or null when
            // nothing matches from nextStart on.
            Pair match = (Pair) input.pattern.combine(text, this.nextStart);
            if (match == null) {
                IndexRange emptyRange = IndexRange.EMPTY;
                int start = this.searchStart;
                // For example, with text "a,b" and a comma match, the first piece comes from
                // intRange(0, 1) and searchStart becomes 2. The next search finds nothing, so this
                // piece covers 2 to 2.
                this.current = new IndexRange(start, text.length() - 1, 1);
                this.nextStart = -1;
            } else {
                int matchStart = ((Number) match.first).intValue();
                int matchLength = ((Number) match.second).intValue();
                this.current = PhoneChecks.intRange(this.searchStart, matchStart);
                int matchEnd = matchStart + matchLength;
                this.searchStart = matchEnd;
                // A zero-length match would be found again at the same spot, so the next search
                // starts one past it. A zero-length match at 4 gives searchStart 4 and nextStart
                // 5.
                this.nextStart = matchEnd + (matchLength == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
