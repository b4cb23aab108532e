/*
 * Holds the ListItem results of one scan, with the shell state and the scan time, and answers
 * count and lookup queries over them. getAllowedItems keeps only items whose key is in
 * CheckCatalog.sensorChecks, in list order, and countOkAllowed counts the OK ones among those.
 * countOk and its two aliases count over every item.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Full scan output with its items, shell readiness and time. */
public final class ScanResult {
    /**
     * Every element must be a ListItem, because the methods cast without checks.
     */
    public final List items;
    public final boolean shellReady;
    public final long timestamp;
    /** Same as timestamp; the Pro dialog reads the scan time under this name. */
    public final long at;

    public ScanResult(List items, boolean shellReady, long timestamp) {
        this.items = items;
        this.shellReady = shellReady;
        this.timestamp = timestamp;
        this.at = timestamp;
    }

    public final ArrayList getAllowedItems() {
        List source = items;
        ArrayList allowed = new ArrayList();
        for (Object candidate : source) {
            ListItem item = (ListItem) candidate;
            if (CheckCatalog.sensorChecks.contains(item.key)) allowed.add(candidate);
        }
        return allowed;
    }

    public final int countOkAllowed() {
        ArrayList allowed = getAllowedItems();
        int total = 0;
        for (Object candidate : allowed) {
            // A count that wraps past Integer.MAX_VALUE turns negative and goes to
            // throwCountOverflow instead of being returned.
            if (((ListItem) candidate).state == Status.OK && ++total < 0) {
                CollectionUtilsKt.throwCountOverflow();
                throw null;
            }
        }
        return total;
    }

    public final int countOk() {
        int total = 0;
        for (Object candidate : items) {
            if (((ListItem) candidate).state == Status.OK && ++total < 0) {
                CollectionUtilsKt.throwCountOverflow();
                throw null;
            }
        }
        return total;
    }

    /** Same as countOk; the tests page's compatibility row. */
    public final int supportedCount() {
        return countOk();
    }

    /** Same as countOk; CompatActivity's headline count. */
    public final int countWorking() {
        return countOk();
    }

    public final ListItem findItem(Feature key) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            // Keys are compared by identity and the first match wins; null means no item has that
            // key.
            if (((ListItem) candidate).key == key) return (ListItem) candidate;
        }
        return null;
    }

    /**
     * at is left out because it always holds timestamp.
     */
    @Override public final boolean equals(Object other) { return this == other || other instanceof ScanResult && items.equals(((ScanResult) other).items) && shellReady == ((ScanResult) other).shellReady && timestamp == ((ScanResult) other).timestamp; }
    /**
     * Same as ((items.hashCode() * 31) + shellReady hash) * 31 + timestamp hash.
     */
    @Override public final int hashCode() { return Long.hashCode(timestamp) + (31 * (Boolean.hashCode(shellReady) + (31 * items.hashCode()))); }
    @Override public final String toString() { return "Result(items=" + items + ", shellReady=" + shellReady + ", at=" + timestamp + ")"; }
}
