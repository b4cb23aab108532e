/*
 * Collects timestamps for one app session and turns them into a SessionReport on demand.
 * addSamples appends only strictly increasing nanosecond values to a doubling array, notes where a
 * call reported a gap, and counts both calls and gap calls. snapshot copies all of this and hands
 * it to PhoneChecks.buildSessionStats. Both methods hold the instance lock, so a snapshot never
 * sees a half-finished addSamples call.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class SampleCollector {
    public final String name;
    public final String label;
    public final String host;
    public final long startTime;
    public long[] samples;
    public int count;
    public final HashSet gaps;
    public long firstSampleTime;
    public final ArrayList records;
    public int totalCalls;
    public int lostCount;

    public SampleCollector(String packageName, String label, String baseline, long startTime) {
        this.name      = packageName;
        this.label     = label;
        this.host      = baseline;
        this.startTime = startTime;
        samples = new long[8192];
        this.gaps      = new HashSet();
        this.records   = new ArrayList();
    }
    public final synchronized SessionReport snapshot(long endTime) {
        String name     = this.name;
        String label    = this.label;
        String host     = this.host;
        long startTime    = this.startTime;
        int  count         = this.count;
        // With no samples, the wall start falls back to startTime.
        long wallStart    = count > 0 ? firstSampleTime : startTime;
        long[] samples     = Arrays.copyOf(this.samples, count);
        HashSet gaps       = new HashSet(this.gaps);
        ArrayList log      = new ArrayList(this.records);
        int calls          = totalCalls;

        // Percent of calls without a gap: 10 calls with 2 gaps gives 80.0, and 0 or 1 call gives
        // 100.0.
        double divisor      = calls > 1 ?
                (double) (calls - lostCount) * 100.0 / (double) calls : 100.0;
        return PhoneChecks.buildSessionStats(
                name, label, host, startTime, endTime, wallStart,
                samples, gaps, log, divisor
        );
    }
    public final synchronized void addSamples(List times, boolean hadGap, long now) {
        int first = 1;
        // Every call is counted, even one with an empty list, so the percentage above is per call,
        // not per sample.
        totalCalls = totalCalls + 1;
        if (hadGap) {
            this.lostCount = this.lostCount + 1;
        }

        if (times.isEmpty()) {
            return;
        }
        for (final Number time : (List<Number>) times) {
            long ns            = time.longValue();

            int count           = this.count;
            // samples that are not newer than the last stored one are skipped
            if (count > 0 && ns <= samples[count - 1]) {
                continue;
            }

            if (count == 0) {
                // The first sample's wall time is found by stepping back from now by its distance
                // to the list's last element, converted from ns to ms. For example, last
                // 5,000,000,000, ns 4,000,000,000 and now 100,000 give 99,000.
                this.firstSampleTime = now - ((((Number) ListUtils.last(times)).longValue() - ns) / 1000000L);
            } else if (first != 0 && hadGap) {
                // Only the first accepted sample of a gap call marks the gap, and it is recorded
                // at the index of the previously stored sample.
                gaps.add(count - 1);
            }
            long[] data = this.samples;
            if (this.count == data.length) {
                // A full array doubles, for example from 8192 to 16384 slots.
                data = Arrays.copyOf(data, data.length << 1);
                this.samples = data;
            }
            data[this.count++] = ns;
            first = 0;
        }
    }
}
