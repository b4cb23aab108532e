package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map builders with Kotlin's rules: the initial capacity for n entries, maps from pairs (later
 * pairs replace earlier keys), insertion order kept.
 */
public final class MapFactory {
    private MapFactory() {
    }

    /** A hash capacity that holds n entries without rehashing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static LinkedHashMap mapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static LinkedHashMap toMap(Iterable pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(Iterables.collectionSizeOrDefault(pairs, 10)));
        for (Object item : pairs) {
            Pair pair = (Pair) item;
            map.put(pair.first, pair.second);
        }
        return map;
    }

}
