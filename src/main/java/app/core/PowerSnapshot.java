/*
 * Immutable holder for one reading of battery temperature, voltage, current, power, charge level,
 * charging flag, thermal status, headroom and refresh rate. Every field is set once in the
 * constructor and nothing is computed here. The boxed fields can hold null, and equals, hashCode
 * and toString all include that case, so two snapshots with the same readings and the same nulls
 * compare equal.
 */
package app.core;

// Point-in-time battery, thermal and display readings.
public final class PowerSnapshot {

    public final Float batteryTempC;
    public final Integer voltageMv;
    public final Long currentRaw;
    public final Double currentMa;
    public final Double watts;
    public final Integer levelPct;
    public final boolean charging;
    /**
     * Primitive, unlike the boxed readings, so it always has a value and is compared with == in
     * equals.
     */
    public final int thermalStatus;
    public final Float headroom;
    public final Float refreshHz;

    public PowerSnapshot(Float batteryTempC, Integer voltageMv, Long currentRaw,
                         Double currentMa, Double watts, Integer levelPct,
                         boolean charging, int thermalStatus, Float headroom, Float refreshHz) {
        this.batteryTempC = batteryTempC;
        this.voltageMv = voltageMv;
        this.currentRaw = currentRaw;
        this.currentMa = currentMa;
        this.watts = watts;
        this.levelPct = levelPct;
        this.charging = charging;
        this.thermalStatus = thermalStatus;
        this.headroom = headroom;
        this.refreshHz = refreshHz;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PowerSnapshot)) return false;
        PowerSnapshot o = (PowerSnapshot) other;
        // Boxed fields go through PhoneChecks.objectsEqual and the two primitives through ==,
        // covering the same ten fields that hashCode mixes.
        return PhoneChecks.objectsEqual(batteryTempC, o.batteryTempC)
                && PhoneChecks.objectsEqual(voltageMv, o.voltageMv)
                && PhoneChecks.objectsEqual(currentRaw, o.currentRaw)
                && PhoneChecks.objectsEqual(currentMa, o.currentMa)
                && PhoneChecks.objectsEqual(watts, o.watts)
                && PhoneChecks.objectsEqual(levelPct, o.levelPct)
                && charging == o.charging
                && thermalStatus == o.thermalStatus
                && PhoneChecks.objectsEqual(headroom, o.headroom)
                && PhoneChecks.objectsEqual(refreshHz, o.refreshHz);
    }

    @Override
    public final int hashCode() {
        // Each null field adds 0 and each step multiplies by 31; for example, with every boxed
        // field null, charging false and thermalStatus 0, the result is 1237
        // (Boolean.hashCode(false)) times 31 three times, which is 36851467.
        int result = batteryTempC == null ? 0 : batteryTempC.hashCode();
        result = 31 * result + (voltageMv == null ? 0 : voltageMv.hashCode());
        result = 31 * result + (currentRaw == null ? 0 : currentRaw.hashCode());
        result = 31 * result + (currentMa == null ? 0 : currentMa.hashCode());
        result = 31 * result + (watts == null ? 0 : watts.hashCode());
        result = 31 * result + (levelPct == null ? 0 : levelPct.hashCode());
        result = 31 * result + Boolean.hashCode(charging);
        result = 31 * result + thermalStatus;
        result = 31 * result + (headroom == null ? 0 : headroom.hashCode());
        result = 31 * result + (refreshHz == null ? 0 : refreshHz.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // String concatenation prints null fields as "null", and the label reads "Snapshot("
        // rather than the class name.
        return "Snapshot(batteryTempC=" + batteryTempC + ", voltageMv=" + voltageMv
                + ", currentRaw=" + currentRaw + ", currentMa=" + currentMa
                + ", watts=" + watts + ", levelPct=" + levelPct + ", charging=" + charging
                + ", thermalStatus=" + thermalStatus + ", headroom=" + headroom
                + ", refreshHz=" + refreshHz + ")";
    }
}
