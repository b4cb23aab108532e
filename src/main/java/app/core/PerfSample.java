/*
 * Holds one timestamped reading. It has Double readings named for temperatures and power, a
 * battery level and charging flag, a thermal status, an away flag, overall CPU usage, and three
 * per-group lists. It is a value object whose equals, hashCode and toString each cover all
 * fourteen fields in constructor order. Boxed values and lists may be null; hashCode treats a null
 * one as 0.
 */
package app.core;

import java.util.ArrayList;

public final class PerfSample {
    /**
     * Compared with == and hashed with Long.hashCode, which folds the high and low 32 bits
     * together.
     */
    public final long wallMs;
    /**
     * Boxed so a missing reading can be null; equality then goes through PhoneChecks.objectsEqual.
     */
    public final Double cpuC;
    public final Double gpuC;
    public final Double skinC;
    public final Double batteryC;
    public final Double watts;
    /**
     * Integer rather than int, so the level may be absent and hashes as 0 when null.
     */
    public final Integer levelPct;
    public final boolean charging;
    /**
     * Compared with ==; in hashCode it is mixed in through Helpers.hashMix rather than added
     * directly.
     */
    public final int thermalStatus;
    public final boolean away;
    public final Double cpuUsage;
    /**
     * The three group lists are stored by reference, as the constructor assigns them directly.
     * Changing a list after construction therefore changes this sample's equality and hash.
     */
    public final ArrayList groupUsage;
    public final ArrayList groupMhz;
    public final ArrayList groupLabels;

    public PerfSample(long wallMs, Double cpuC, Double gpuC, Double skinC, Double batteryC, Double watts, Integer levelPct, boolean charging, int thermalStatus, boolean away, Double cpuUsage, ArrayList groupUsage, ArrayList groupMhz, ArrayList groupLabels) {
        this.wallMs = wallMs;
        this.cpuC = cpuC;
        this.gpuC = gpuC;
        this.skinC = skinC;
        this.batteryC = batteryC;
        this.watts = watts;
        this.levelPct = levelPct;
        this.charging = charging;
        this.thermalStatus = thermalStatus;
        this.away = away;
        this.cpuUsage = cpuUsage;
        this.groupUsage = groupUsage;
        this.groupMhz = groupMhz;
        this.groupLabels = groupLabels;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Primitive fields compare with ==, and boxed and list fields compare through
            // PhoneChecks.objectsEqual. The chain stops at the first field that differs.
            return (obj instanceof PerfSample) && wallMs == ((PerfSample)obj).wallMs && PhoneChecks.objectsEqual(cpuC, ((PerfSample)obj).cpuC) && PhoneChecks.objectsEqual(gpuC, ((PerfSample)obj).gpuC) && PhoneChecks.objectsEqual(skinC, ((PerfSample)obj).skinC) && PhoneChecks.objectsEqual(batteryC, ((PerfSample)obj).batteryC) && PhoneChecks.objectsEqual(watts, ((PerfSample)obj).watts) && PhoneChecks.objectsEqual(levelPct, ((PerfSample)obj).levelPct) && charging == ((PerfSample)obj).charging && thermalStatus == ((PerfSample)obj).thermalStatus && away == ((PerfSample)obj).away && PhoneChecks.objectsEqual(cpuUsage, ((PerfSample)obj).cpuUsage) && PhoneChecks.objectsEqual(groupUsage, ((PerfSample)obj).groupUsage) && PhoneChecks.objectsEqual(groupMhz, ((PerfSample)obj).groupMhz) && PhoneChecks.objectsEqual(groupLabels, ((PerfSample)obj).groupLabels);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash to the running value and multiplies by 31, so the
        // field order changes the result.
        int hashCode = Long.hashCode(wallMs) * 31;
        Double cpu = cpuC;
        int hashCode2 = (hashCode + (cpu == null ? 0 : cpu.hashCode())) * 31;
        Double gpu = gpuC;
        int hashCode3 = (hashCode2 + (gpu == null ? 0 : gpu.hashCode())) * 31;
        Double skin = skinC;
        int hashCode4 = (hashCode3 + (skin == null ? 0 : skin.hashCode())) * 31;
        Double battery = batteryC;
        int hashCode5 = (hashCode4 + (battery == null ? 0 : battery.hashCode())) * 31;
        Double power = watts;
        int hashCode6 = (hashCode5 + (power == null ? 0 : power.hashCode())) * 31;
        Integer level = levelPct;
        int hashCode7 = (hashCode6 + (level == null ? 0 : level.hashCode())) * 31;
        int hashCode8 = (Boolean.hashCode(charging) + hashCode7) * 31;
        // thermalStatus enters through Helpers.hashMix with 31 instead of the inline
        // add-and-multiply. The result then combines with away in the usual way.
        int mixed = Helpers.hashMix(thermalStatus, hashCode8, 31);
        int hashCode9 = (Boolean.hashCode(away) + mixed) * 31;
        Double usage = cpuUsage;
        int hashCode10 = (hashCode9 + (usage == null ? 0 : usage.hashCode())) * 31;
        ArrayList usages = groupUsage;
        int hashCode11 = (hashCode10 + (usages == null ? 0 : usages.hashCode())) * 31;
        ArrayList mhz = groupMhz;
        int hashCode12 = (hashCode11 + (mhz == null ? 0 : mhz.hashCode())) * 31;
        ArrayList labels = groupLabels;
        return hashCode12 + (labels != null ? labels.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Sample(wallMs=" + wallMs + ", cpuC=" + cpuC + ", gpuC=" + gpuC + ", skinC=" + skinC + ", batteryC=" + batteryC + ", watts=" + watts + ", levelPct=" + levelPct + ", charging=" + charging + ", thermalStatus=" + thermalStatus + ", away=" + away + ", cpuUsage=" + cpuUsage + ", groupUsage=" + groupUsage + ", groupMhz=" + groupMhz + ", groupLabels=" + groupLabels + ")";
    }
}
