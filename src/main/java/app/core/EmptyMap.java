/*
 * Gives one shared empty map whose entry set is the shared EmptySet, so every AbstractMap read
 * finds no entries.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * The one immutable empty map. It equals any other empty map.
 */
public final class EmptyMap extends AbstractMap implements Serializable {
    public static final EmptyMap INSTANCE = new EmptyMap();

    private EmptyMap() {
    }

    @Override
    public Set entrySet() {
        return EmptySet.INSTANCE;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Map && ((Map) other).isEmpty();
    }

    @Override
    public int hashCode() {
        // 0 is Map.hashCode of an empty map, the sum over no entries.
        return 0;
    }
}
