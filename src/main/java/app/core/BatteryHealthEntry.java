/*
 * Immutable value holding one day's battery health figures. The day and source must be non-null,
 * while the four numeric fields may be null. equals and hashCode treat all six fields as the
 * identity, so two entries with the same day but different sources are not equal.
 */
package app.core;

/**
 * Battery health figures recorded for one day.
 */
public final class BatteryHealthEntry {
    public final String day;
    public final Integer healthPct;
    public final Integer fullMah;
    public final Integer designMah;
    public final Integer cycles;
    public final String source;

    public BatteryHealthEntry(String day, Integer healthPct, Integer fullMah, Integer designMah, Integer cycles, String source) {
      super();

      // Calling getClass() here only forces a NullPointerException when day or source is null;
      // hashCode and toString rely on both being set.
      day.getClass();
      source.getClass();

      this.day = day;
      this.healthPct = healthPct;
      this.fullMah = fullMah;
      this.designMah = designMah;
      this.cycles = cycles;
      this.source = source;
   }

   public final boolean equals(Object other) {
      // The same reference short-circuits to true. Otherwise every field must match, and through
      // objectsEqual a null matches only null.
      if (this != other) {
         if (!(other instanceof BatteryHealthEntry)) {
            return false;
         }

         BatteryHealthEntry entry = (BatteryHealthEntry)other;
         if (!PhoneChecks.objectsEqual((Object)this.day, (Object)entry.day)) {
            return false;
         }

         if (!PhoneChecks.objectsEqual((Object)this.healthPct, (Object)entry.healthPct)) {
            return false;
         }

         if (!PhoneChecks.objectsEqual((Object)this.fullMah, (Object)entry.fullMah)) {
            return false;
         }

         if (!PhoneChecks.objectsEqual((Object)this.designMah, (Object)entry.designMah)) {
            return false;
         }

         if (!PhoneChecks.objectsEqual((Object)this.cycles, (Object)entry.cycles)) {
            return false;
         }

         if (!PhoneChecks.objectsEqual((Object)this.source, (Object)entry.source)) {
            return false;
         }
      }

      return true;
   }

   public final int hashCode() {
      // Standard 31-multiplier hash over the fields in the order equals checks them, with a null
      // number counting as 0. day and source are hashed directly because the constructor rejects
      // null for them.
      int result = this.day.hashCode();
      result = result * 31 + (this.healthPct == null ? 0 : this.healthPct.hashCode());
      result = result * 31 + (this.fullMah == null ? 0 : this.fullMah.hashCode());
      result = result * 31 + (this.designMah == null ? 0 : this.designMah.hashCode());
      result = result * 31 + (this.cycles == null ? 0 : this.cycles.hashCode());
      result = result * 31 + this.source.hashCode();
      return result;
   }

   public final String toString() {
      return "Entry(day=" + this.day + ", healthPct=" + this.healthPct + ", fullMah=" + this.fullMah + ", designMah=" + this.designMah + ", cycles=" + this.cycles + ", source=" + this.source + ')';
   }
}
