/*
 * Summarizes a list of ping round-trip times into counts, average, median, jitter, range, loss
 * percent and spike count, and rating turns that summary into a short phrase. summarize is the
 * entry point: null samples count as lost replies, and the remaining values feed the median,
 * jitter and spike detection. equals compares every field, treating two null Doubles as equal.
 * linePattern holds a pattern for ping output lines that captures the icmp_seq number and the time
 * in ms.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PingStats {
   public final int sent;
   public final int received;
   /**
    * Average, median, minimum and maximum are null when no reply arrived; jitter is also null with
    * a single reply.
    */
   public final Double average;
   public final Double median;
   public final Double jitter;
   public final Double minimum;
   public final Double maximum;
   /**
    * Ranges from 0 to 100, and is 0 for an empty sample list rather than a division by zero.
    */
   public final double lossPercent;
   public final int spikeCount;

   public PingStats(int sent, int received, Double average, Double median, Double jitter, Double minimum, Double maximum, double lossPercent, int spikeCount) {
      this.sent = sent;
      this.received = received;
      this.average = average;
      this.median = median;
      this.jitter = jitter;
      this.minimum = minimum;
      this.maximum = maximum;
      this.lossPercent = lossPercent;
      this.spikeCount = spikeCount;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PingStats)) {
         return false;
      } else {
         PingStats stats = (PingStats)other;
         if (this.sent != stats.sent) {
            return false;
         } else if (this.received != stats.received) {
            return false;
         } else if (!PhoneChecks.objectsEqual(this.average, stats.average)) {
            return false;
         } else if (!PhoneChecks.objectsEqual(this.median, stats.median)) {
            return false;
         } else if (!PhoneChecks.objectsEqual(this.jitter, stats.jitter)) {
            return false;
         } else if (!PhoneChecks.objectsEqual(this.minimum, stats.minimum)) {
            return false;
         } else if (!PhoneChecks.objectsEqual(this.maximum, stats.maximum)) {
            return false;
         } else if (Double.compare(this.lossPercent, stats.lossPercent) != 0) {
            return false;
         } else {
            return this.spikeCount == stats.spikeCount;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds the fields in the order equals checks them, with null Doubles contributing 0 to the
      // hash.
      int result = Integer.hashCode(this.sent) * 31;
      result = Helpers.hashMix(this.received, result, 31);
      Double average = this.average;
      result = (result + (average == null ? 0 : average.hashCode())) * 31;
      Double median = this.median;
      result = (result + (median == null ? 0 : median.hashCode())) * 31;
      Double jitter = this.jitter;
      result = (result + (jitter == null ? 0 : jitter.hashCode())) * 31;
      Double minimum = this.minimum;
      result = (result + (minimum == null ? 0 : minimum.hashCode())) * 31;
      Double maximum = this.maximum;
      result = (result + (maximum != null ? maximum.hashCode() : 0)) * 31;
      result = (Double.hashCode(this.lossPercent) + result) * 31;
      return Integer.hashCode(this.spikeCount) + result;
   }

   @Override
   public final String toString() {
      return "Stats(sent=" + this.sent + ", received=" + this.received + ", avg=" + this.average + ", median=" + this.median + ", jitter=" + this.jitter + ", min=" + this.minimum + ", max=" + this.maximum + ", lossPct=" + this.lossPercent + ", spikes=" + this.spikeCount + ")";
   }

   public static final RegexHolder linePattern;
   /**
    * A spike must exceed the median both by 30 percent and by 20. Example: median 40 needs more
    * than 60, while median 100 needs more than 130.
    */
   public static boolean isSpike(double v, double med) {
      if (v > med * 1.3 && v > med + 20.0) {
         return true;
      }
      return false;
   }
   /**
    * Returns null for an empty list; for an even count it averages the two middle sorted values,
    * so [10, 20, 30, 40] gives 25.
    */
   public static Double median(ArrayList times) {
      if (times.isEmpty()) return null;
      List sorted = ListUtils.sorted(times);
      int size                    = sorted.size();
      if (size % 2 != 1) {
         int half = size / 2;
         double leftValue = ((Number)sorted.get(half - 1)).doubleValue();
         return Double.valueOf((leftValue + ((Number)sorted.get(half)).doubleValue()) / 2.0);
      }
      // For an odd count the middle element is returned as it is, so the list must hold Double
      // values.
      return (Double) sorted.get(size / 2);
   }
   /**
    * Checks the tiers from best to worst and treats missing jitter as 0. Example: average 80,
    * jitter 15 and loss 0.5 fail the first tier because it needs zero loss, and they give "Good
    * for most games".
    */
   public static String rating(PingStats stats) {
      double lossPercent = stats.lossPercent;
      Double average = stats.average;
      if (average != null) {
         double avg = average;
         Double jitter = stats.jitter;
         double jit = jitter != null ? (double) jitter : 0.0;

         if (avg <= 50.0 && jit <= 10.0 && lossPercent == 0.0) {
            return "Great for ranked";
         }
         if (avg <= 100.0 && jit <= 20.0 && lossPercent <= 1.0) {
            return "Good for most games";
         }
         // Jitter no longer matters here; only an average of 150 or less and a loss of 3 percent
         // or less keep a result from "Laggy".
         return avg <= 150.0 && lossPercent <= 3.0 ? "Playable, some delay" : "Laggy";
      } else {
         return "No replies";
      }
   }
   public static PingStats summarize(List samples) {
      // Throws a NullPointerException immediately when samples is null.
      samples.getClass();
      // Removing the nulls keeps the replies in their original order, which the jitter step relies
      // on.
      final ArrayList valid = ListUtils.filterNotNull(samples);
      final Double median  = median(valid);
      final Double jitter2;
      if (valid.size() >= 2) {
         // absolute differences between consecutive replies
         Iterator iterator = valid.iterator();
         Iterable diffs;
         if (!iterator.hasNext()) {
            diffs = EmptyList.INSTANCE;
         } else {
            ArrayList steps = new ArrayList();
            Object previous = iterator.next();
            while (iterator.hasNext()) {
               Object current = iterator.next();
               steps.add(Double.valueOf(Math.abs(((Number) current).doubleValue() - ((Number) previous).doubleValue())));
               previous = current;
            }
            diffs = steps;
         }
         jitter2 = ListUtils.average(diffs);
      } else {
         jitter2 = null;
      }
      final Double average = !valid.isEmpty() ? Double.valueOf(ListUtils.average(valid)) : null;
      final Double min = ListUtils.minimumOrNull(valid);
      final Double max = ListUtils.maxOrNull(valid);
      int spikes = 0;
      if (median != null && !valid.isEmpty()) {
         int validCount = valid.size();
         for (int index = 0; index < validCount; index++) {
            // Counts the replies that isSpike flags against the median; the negative check throws
            // if the count wraps past Integer.MAX_VALUE.
            if (isSpike(((Number) valid.get(index)).doubleValue(), median) && ++spikes < 0) {
               CollectionUtilsKt.throwCountOverflow();
               throw null;
            }
         }
      }
      // Example: [20, null, 30, 100] gives sent 4, received 3, median 30, one spike (100) and loss
      // (4 - 3) * 100 / 4 = 25.
      return new PingStats(samples.size(), valid.size(),
            average, median, jitter2,
            min,
            max,
            samples.isEmpty() ?
                  0.0 : (samples.size() - valid.size()) * 100.0 / (double) samples.size(),
            spikes
      );
   }
   static {
      linePattern = new RegexHolder("icmp_seq=(\\d+)\\b.*?time=([\\d.]+)\\s*ms");
   }
}
