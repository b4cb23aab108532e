package app.core;

/**
 * The statistic fields are nullable Doubles. Null equals null and hashes as 0.
 */
public final class PingStats {
   public final int sent;
   public final int received;
   public final Double average;
   public final Double median;
   public final Double jitter;
   public final Double minimum;
   public final Double maximum;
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
      // Every field that equals compares also feeds the hash, in the same order, so equal objects
      // hash alike. Keep both in step when adding fields.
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
      // Uses short labels (avg, min, max, lossPct, spikes) rather than the field names.
      return "Stats(sent=" + this.sent + ", received=" + this.received + ", avg=" + this.average + ", median=" + this.median + ", jitter=" + this.jitter + ", min=" + this.minimum + ", max=" + this.maximum + ", lossPct=" + this.lossPercent + ", spikes=" + this.spikeCount + ")";
   }
}
