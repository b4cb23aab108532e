/*
 * Immutable snapshot of one sample: two int fields, three nullable Double readings and a plugged
 * flag. Instances are compared and hashed field by field.
 */
package app.core;

public final class SamplePoint {
    public final int sec;
    public final int pct;
    public final Double batC;
    public final Double cpuC;
    public final Double watts;
    public final boolean plugged;

    public SamplePoint(int sec, int pct, Double batC, Double cpuC, Double watts, boolean plugged) {
        this.sec = sec;
        this.pct = pct;
        this.batC = batC;
        this.cpuC = cpuC;
        this.watts = watts;
        this.plugged = plugged;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SamplePoint)) {
            return false;
        }
        SamplePoint samplePoint = (SamplePoint) obj;
        if (this.sec != samplePoint.sec) {
            return false;
        }
        if (this.pct != samplePoint.pct) {
            return false;
        }
        // The three Double readings compare through PhoneChecks.objectsEqual, while the ints and
        // the flag compare with !=.
        if (!PhoneChecks.objectsEqual(this.batC, samplePoint.batC)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(this.cpuC, samplePoint.cpuC)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(this.watts, samplePoint.watts)) {
            return false;
        }
        if (this.plugged != samplePoint.plugged) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash follows the 31-multiplier pattern over every field in declaration order, and a
        // null reading contributes 0. For example, sec 1 and pct 2 give (31 + 2) * 31 = 1023
        // before the readings are added.
        int hashCode = ((Integer.hashCode(this.sec) * 31) + this.pct) * 31;
        Double d = this.batC;
        int i = 0;
        int hashCode2 = (hashCode + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.cpuC;
        int hashCode3 = (hashCode2 + (d2 == null ? 0 : d2.hashCode())) * 31;
        Double d3 = this.watts;
        if (d3 != null) {
            i = d3.hashCode();
        }
        return ((hashCode3 + i) * 31) + Boolean.hashCode(this.plugged);
    }

    @Override
    public final String toString() {
        return "Point(sec=" + this.sec + ", pct=" + this.pct + ", batC=" + this.batC + ", cpuC=" + this.cpuC + ", watts=" + this.watts + ", plugged=" + this.plugged + ")";
    }
}
