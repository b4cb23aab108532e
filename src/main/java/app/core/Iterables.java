package app.core;

import java.util.Collection;

/**
 * Size hints for copying an iterable (Kotlin's collectionSizeOrDefault). Abstract and non-final
 * because BaseTest extends it.
 */
public abstract class Iterables extends CollectionUtilsKt {
    /** The size of a collection, else the default for an iterable of unknown size. */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }

}
