/*
 * Immutable value holding a battery's fullMah, designMah and cycles counts plus a good flag, with
 * equality and hashing over all four fields.
 */
package app.core;

public final class BatteryFacts {
    /**
     * Each of the three counts may be null; equals treats two nulls as equal, and hashCode counts
     * a null as 0.
     */
    public final Integer fullMah;
    public final Integer designMah;
    public final Integer cycles;
    public final boolean good;

    public BatteryFacts(Integer fullMah, Integer designMah, Integer cycles, boolean good) {
        this.fullMah = fullMah;
        this.designMah = designMah;
        this.cycles = cycles;
        this.good = good;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BatteryFacts)) return false;
        BatteryFacts facts = (BatteryFacts) other;
        if (!PhoneChecks.objectsEqual(fullMah, facts.fullMah)) return false;
        if (!PhoneChecks.objectsEqual(designMah, facts.designMah)) return false;
        if (!PhoneChecks.objectsEqual(cycles, facts.cycles)) return false;
        return good == facts.good;
    }

    @Override
    public final int hashCode() {
        // This uses the usual chain that multiplies by 31, in field order, so objects that are
        // equal always get the same hash.
        int fullHash = (fullMah == null ? 0 : fullMah.hashCode()) * 31;
        int designHash = ((fullHash + (designMah == null ? 0 : designMah.hashCode())) * 31) + (cycles != null ? cycles.hashCode() : 0);
        return (designHash * 31) + Boolean.hashCode(good);
    }

    @Override
    public final String toString() {
        return "BatteryFacts(fullMah=" + fullMah + ", designMah=" + designMah + ", cycles=" + cycles + ", good=" + good + ")";
    }
}
