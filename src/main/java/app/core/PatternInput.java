package app.core;

/**
 * The input of a split: the text, the most pieces to make (0 for no limit) and the finder of the
 * next delimiter. The finder gets the text and a start index and returns (index, length) of the
 * next delimiter as a Pair, or null when there is none. ChartSeriesIterable and MatchIterator
 * walk the pieces as index ranges.
 */
public final class PatternInput {
    public final CharSequence text;
    public final int limit;
    public final Combiner pattern;

    public PatternInput(CharSequence text, int limit, Combiner pattern) {
        StringUtils.checkBounds(limit);
        this.text = text;
        this.limit = limit;
        this.pattern = pattern;
    }
}
