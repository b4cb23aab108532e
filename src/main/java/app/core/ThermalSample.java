/*
 * Immutable value of one sample (sec, rate, an optional tempC and a thermal int), with
 * field-by-field equality, hashing and a readable toString.
 */
package app.core;

public final class ThermalSample {
   public final int sec;
   public final double rate;
   public final Double tempC;
   public final int thermal;

   public ThermalSample(int sec, double rate, Double tempC, int thermal) {
      this.sec = sec;
      this.rate = rate;
      this.tempC = tempC;
      this.thermal = thermal;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof ThermalSample)) {
            return false;
         }

         ThermalSample sample = (ThermalSample)other;
         if (this.sec != sample.sec) {
            return false;
         }

         // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
         // Double.hashCode, so equal samples hash alike.
         if (Double.compare(this.rate, sample.rate) != 0) {
            return false;
         }

         // tempC may be null on either side and is compared with PhoneChecks.objectsEqual.
         if (!PhoneChecks.objectsEqual(this.tempC, sample.tempC)) {
            return false;
         }

         if (this.thermal != sample.thermal) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int secHash = Integer.hashCode(this.sec);
      int rateHash = Double.hashCode(this.rate);
      Double temperature = this.tempC;
      int tempHash;
      // A null tempC hashes as 0; the fields are folded in declaration order with multiplier 31.
      if (temperature == null) {
         tempHash = 0;
      } else {
         tempHash = temperature.hashCode();
      }

      return ((secHash * 31 + rateHash) * 31 + tempHash) * 31 + Integer.hashCode(this.thermal);
   }

   @Override
   public final String toString() {
      return "Sample(sec=" + this.sec + ", rate=" + this.rate + ", tempC=" + this.tempC + ", thermal=" + this.thermal + ")";
   }
}
