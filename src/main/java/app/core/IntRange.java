package app.core;

/**
 * An inclusive int range (Kotlin's IntRange). It extends IndexRange because PhoneChecks.intRange
 * is assigned to both names.
 */
public class IntRange extends IndexRange {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
