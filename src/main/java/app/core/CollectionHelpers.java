package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Another name for collection helpers; the members delegate to ListUtils, CollectionCopy and
 * Iterables.
 */
public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    /** Adds the source's elements to the destination (source first, as every caller has it). */
    public static void addAll(Iterable source, AbstractCollection destination) {
        CollectionCopy.copyInto(source, destination);
    }

    /** The elements without repeats, in first-seen order. */
    public static List distinct(Iterable items) {
        return new ArrayList(ListUtils.toSet(items));
    }

    public static Object firstElement(Iterable items) {
        if (items instanceof List) {
            return ListUtils.first((List) items);
        }
        Iterator it = items.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return it.next();
    }

    public static String joinToString(Iterable items, CharSequence separator, Transformer transform, int mask) {
        return ListUtils.joinToString(items, separator, transform, mask);
    }

    /** The largest element by natural order, or null for none. */
    public static Comparable maxOrNull(Iterable items) {
        Comparable max = null;
        for (Object item : items) {
            if (max == null || max.compareTo(item) < 0) {
                max = (Comparable) item;
            }
        }
        return max;
    }

    public static int sizeOrDefault(Iterable items, int defaultSize) {
        return Iterables.collectionSizeOrDefault(items, defaultSize);
    }

    public static HashSet toHashSet(Iterable items) {
        HashSet result = new HashSet(MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(items, 12)));
        CollectionCopy.copyInto(items, result);
        return result;
    }

    public static Set toSet(Iterable items) {
        return ListUtils.toSet(items);
    }
}
