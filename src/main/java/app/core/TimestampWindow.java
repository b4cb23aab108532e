/*
 * Filters batches of numeric timestamps so that each value is returned only once, within a sliding
 * window of 5,000,000,000 below the highest timestamp seen. recordSamples compares the batch
 * minimum with the previous maximum to set a flag and counters. It then keeps new values, raises
 * maxTimestamp, and evicts old entries from seen. Samples must be Number and Comparable, such as
 * Long.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import app.core.EmptyList;

public final class TimestampWindow {
    public long maxTimestamp;
    public int updateCount;
    public int lateCount;
    /**
     * Values already returned, kept sorted so that expired ones can be polled from the front.
     */
    public final TreeSet seen = new TreeSet();

    public final FlaggedList recordSamples(ArrayList samples) {
        // An empty batch returns at once and leaves every counter and field unchanged.
        if (samples.isEmpty()) {
            return new FlaggedList(EmptyList.INSTANCE, false);
        }
        Iterator iterator = samples.iterator();
        if (!iterator.hasNext()) {
            ThrowUtil.throwEmptyCollection();
            return null;
        }
        Comparable smallest = (Comparable) iterator.next();
        while (iterator.hasNext()) {
            Comparable candidate = (Comparable) iterator.next();
            if (smallest.compareTo(candidate) > 0) {
                smallest = candidate;
            }
        }
        long minTimestamp = ((Number) smallest).longValue();
        long previousMax = this.maxTimestamp;
        boolean late = true;
        // The batch is flagged only when an earlier maximum exists and every sample lies above it.
        if (previousMax <= 0 || minTimestamp <= previousMax) {
            late = false;
        }
        if (late) {
            this.lateCount++;
        }
        this.updateCount++;
        // The cutoff uses the maximum from before this batch. With a previous maximum of 10e9 and
        // samples [12e9, 6e9, 4e9, 12e9], the cutoff is 5e9, so 4e9 is dropped.
        long cutoff = previousMax - 5000000000L;
        ArrayList fresh = new ArrayList();
        Iterator it = samples.iterator();
        while (it.hasNext()) {
            Object sample = it.next();
            long timestamp = ((Number) sample).longValue();
            // seen.add returns false for a repeat, so the second 12e9 and any value returned
            // earlier are skipped.
            if (timestamp > cutoff && this.seen.add(Long.valueOf(timestamp))) {
                fresh.add(Long.valueOf(timestamp));
            }
        }
        long currentMax = this.maxTimestamp;
        Iterator iterator2 = samples.iterator();
        if (!iterator2.hasNext()) {
            ThrowUtil.throwEmptyCollection();
            return null;
        }
        Comparable largest = (Comparable) iterator2.next();
        while (iterator2.hasNext()) {
            Comparable candidate = (Comparable) iterator2.next();
            if (largest.compareTo(candidate) < 0) {
                largest = candidate;
            }
        }
        this.maxTimestamp = Math.max(currentMax, ((Number) largest).longValue());
        long expiry = this.maxTimestamp - 5000000000L;
        // After the max rises to 12e9, expiry is 7e9, so 6e9 leaves seen while still being
        // returned this time.
        while (!this.seen.isEmpty() && ((Number) this.seen.first()).longValue() < expiry) {
            this.seen.pollFirst();
        }
        if (fresh.size() > 1) {
            Collections.sort(fresh);
        }
        return new FlaggedList(fresh, late);
    }
}
