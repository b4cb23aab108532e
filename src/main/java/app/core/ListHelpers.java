package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Another name for list helpers; the members delegate to ListUtils and CollectionUtilsKt.
 */
public final class ListHelpers {
    private ListHelpers() {
    }

    public static <T> T firstOrNull(List<T> list) {
        return ListUtils.firstOrNull(list);
    }

    public static <T> T lastOrNull(List<T> list) {
        return ListUtils.lastOrNull(list);
    }

    public static IntRange indices(Collection collection) {
        return CollectionUtilsKt.indices(collection);
    }

    public static List listOf(Object[] elements) {
        return CollectionUtilsKt.listOf(elements);
    }

    public static Double maxOrNull(Iterable numbers) {
        return ListUtils.maxOrNull(numbers);
    }

    public static Double minOrNull(Iterable numbers) {
        return ListUtils.minimumOrNull(numbers);
    }

    public static ArrayList plus(Collection first, Iterable other) {
        return ListUtils.plus(first, other);
    }

    public static void throwIndexOverflow() {
        CollectionUtilsKt.throwIndexOverflow();
    }
}
