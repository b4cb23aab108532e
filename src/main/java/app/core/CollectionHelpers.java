package app.core;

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
    public static void addAll(Iterable source, Collection destination) {
        if (source instanceof Collection) {
            destination.addAll((Collection) source);
            return;
        }
        for (Object item : source) {
            destination.add(item);
        }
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

    public static HashSet toHashSet(Iterable items) {
        HashSet result = new HashSet(MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(items, 12)));
        CollectionCopy.copyInto(items, result);
        return result;
    }

}
