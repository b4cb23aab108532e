/*
 * Value object holding state, pkg, fps, cpuC, gpuC, skinC, gapFreePercent, shellWatts and cpu.
 * equals, hashCode and toString each walk those fields in the same order. state is compared by
 * identity, gapFreePercent with Double.compare, and every other field with
 * PhoneChecks.objectsEqual.
 */
package app.core;

/**
 * One sample of everything the overlay shows and records. Every field the
 * meter can fail to read is nullable.
 */
public final class Reading {
    public final ServiceState state;
    public final String pkg;
    public final Integer fps;
    public final Double cpuC;
    public final Double gpuC;
    public final Double skinC;
    /**
     * Primitive, so unlike the boxed fields it always has a value, and equality uses
     * Double.compare instead of objectsEqual.
     */
    public final double gapFreePercent;
    public final Double shellWatts;
    public final CpuUsage cpu;

    public Reading(ServiceState state, String pkg, Integer fps, Double cpuC, Double gpuC, Double skinC,
            double gapFreePercent, Double shellWatts, CpuUsage cpu) {
        this.state = state;
        this.pkg = pkg;
        this.fps = fps;
        this.cpuC = cpuC;
        this.gpuC = gpuC;
        this.skinC = skinC;
        this.gapFreePercent = gapFreePercent;
        this.shellWatts = shellWatts;
        this.cpu = cpu;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Reading)) {
            return false;
        }
        Reading reading = (Reading) other;
        // state is compared with == and hashed directly, so it must be non-null for hashCode to
        // work.
        if (state != reading.state) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(pkg, reading.pkg)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(fps, reading.fps)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(cpuC, reading.cpuC)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(gpuC, reading.gpuC)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(skinC, reading.skinC)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode below.
        if (Double.compare(gapFreePercent, reading.gapFreePercent) != 0) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(shellWatts, reading.shellWatts)) {
            return false;
        }
        if (!PhoneChecks.objectsEqual(cpu, reading.cpu)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same field order and multiplier of 31 as equals, with each null field hashing
        // to 0, so equal readings produce equal hashes.
        int result = state.hashCode() * 31;
        result = (result + (pkg == null ? 0 : pkg.hashCode())) * 31;
        result = (result + (fps == null ? 0 : fps.hashCode())) * 31;
        result = (result + (cpuC == null ? 0 : cpuC.hashCode())) * 31;
        result = (result + (gpuC == null ? 0 : gpuC.hashCode())) * 31;
        result = (result + (skinC == null ? 0 : skinC.hashCode())) * 31;
        result = (Double.hashCode(gapFreePercent) + result) * 31;
        result = (result + (shellWatts == null ? 0 : shellWatts.hashCode())) * 31;
        return result + (cpu != null ? cpu.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Reading(state=" + state + ", pkg=" + pkg + ", fps=" + fps + ", cpuC=" + cpuC + ", gpuC=" + gpuC
                + ", skinC=" + skinC + ", gapFreePercent=" + gapFreePercent + ", shellWatts=" + shellWatts
                + ", cpu=" + cpu + ")";
    }
}
