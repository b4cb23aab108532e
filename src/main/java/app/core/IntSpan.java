package app.core;

import java.util.Iterator;

/**
 * An inclusive progression of ints from first to last by step (Kotlin's IntProgression). It is
 * iterated by IntRangeIterator, which callers cast the iterator to.
 */
public class IntSpan implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntSpan(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public final int getFirst() {
        return first;
    }

    public final int getLast() {
        return last;
    }

    public final boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new IntRangeIterator(first, last, step);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntSpan)) {
            return false;
        }
        IntSpan span = (IntSpan) other;
        return (isEmpty() && span.isEmpty())
                || (first == span.first && last == span.last && step == span.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (31 * (31 * first + last) + step);
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + (-step);
    }
}
