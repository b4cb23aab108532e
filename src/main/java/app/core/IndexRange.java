package app.core;

/**
 * A range of indices with step 1 as the match iterator and list checks use it; toString gives
 * "first..last" as Kotlin's IntRange does.
 */
public class IndexRange extends IntSpan {
    public static final IndexRange EMPTY = new IndexRange(1, 0, 1);

    public IndexRange(int first, int last, int step) {
        super(first, last, step);
    }

    public final boolean contains(int value) {
        return first <= value && value <= last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
