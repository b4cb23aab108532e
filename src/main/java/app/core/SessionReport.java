/*
 * Holds the complete summary of one recorded session as a value object: identity and wall-clock
 * timing, frame-rate statistics, temperature, power and battery figures, per-second series, and
 * lists of drops, stutters, excluded seconds and charging ranges. Every field is final and is set
 * once by the constructor. Arrays and lists are stored as passed, not copied. Apart from
 * durationSeconds, the only behaviour is the value-style equals, hashCode and toString, which all
 * walk the fields in the same declaration order. The compare action tells reports apart by
 * sessionId, so that field is what identifies a stored session.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Final, with no setters, so changing any value means building a new report through the long
 * constructor; its argument order differs from the field declaration order below.
 */
public final class SessionReport {
    /**
     * Raw List types here and below carry no element type, so callers cast elements themselves.
     */
    public final List chargingRanges;
    /**
     * The double[] series are kept as plain references, so anyone holding the same array can
     * change the report's data after construction.
     */
    public final double[] cpuSeries;
    public final double[] cpuUsageSeries;
    public final double[] frameTimeMaxSeries;
    /**
     * Primitive double fields always have a value; only the boxed Double and Integer fields below
     * can be null.
     */
    public final double gapFreePercent;
    public final List groupLabels;
    public final List groupMhzSeries;
    public final List groupUsageSeries;
    public final double[] levelSeries;
    public final double[] skinSeries;
    /**
     * Declared as ArrayList rather than List, so the constructor only accepts an ArrayList for
     * stutters and drops.
     */
    public final ArrayList stutters;
    public final List excludedSeconds;
    /**
     * Frames counted in each second, as one int per second; Arrays.toString and Arrays.hashCode
     * are used for it in toString and hashCode.
     */
    public final int[] fpsPerSecond;
    public final ArrayList drops;
    public final String label;
    public final String packageName;
    public final double[] wattsSeries;
    public final double[] batterySeries;
    /**
     * Boxed temperature, power, battery and CPU-use fields may be null; hashCode counts a null as
     * 0 and equals compares them through PhoneChecks.objectsEqual.
     */
    public final Double batteryMaxC;
    public final Double batteryStartC;
    public final Integer batteryEndPct;
    public final Integer batteryStartPct;
    public final boolean chargedDuring;
    public final double energyWh;
    public final Double cpuUsageAvg;
    public final Double cpuUsageMax;
    public final Double drainPctPerHour;
    public final Integer usedUnpluggedPct;
    public final Double avgWatts;
    public final Double maxWatts;
    /**
     * A separate wall-clock start for the sampled series, kept apart from startWallMs and
     * firstFrameWallMs; durationSeconds uses neither this value nor firstFrameWallMs.
     */
    public final long samplesStartWallMs;
    /**
     * Used by the compare action to leave the currently shown session out of the candidate list,
     * so two different sessions must not share an id.
     */
    public final String sessionId;
    public final double stabilityPct;
    public final Double gpuMaxC;
    public final Double cpuAvgC;
    public final Double cpuMaxC;
    public final Double skinAvgC;
    public final Double skinMaxC;
    public final int unpluggedSeconds;
    public final int awaySeconds;
    public final int maxThermalStatus;
    public final int throttledSeconds;
    public final int frames;
    /**
     * These three timestamps are epoch milliseconds; the export sheet formats startWallMs with
     * java.util.Date for its subtitle.
     */
    public final long endWallMs;
    public final long firstFrameWallMs;
    public final long startWallMs;
    public final int medianFps;
    public final int mostCommonFps;
    public final int maxFps;
    public final int maintainedFps;
    public final int minFps;
    public final double avgFps;
    public final double low1Fps;
    public final double low5Fps;
    public final double frameTimeP99Ms;
    public final int jank;
    public final int bigJank;

    /**
     * Assigns each argument to its field unchanged; apart from label, nothing is validated, so
     * empty arrays, null lists or inconsistent counts are accepted as given.
     */
    public SessionReport(String sessionId, String packageName, String label, long startWallMs, long endWallMs, long firstFrameWallMs, int frames, double avgFps, int medianFps, int maxFps, int minFps, double low1Fps, double low5Fps, double frameTimeP99Ms, int jank, int bigJank, double stabilityPct, double gapFreePercent, int awaySeconds, int[] fpsPerSecond, ArrayList drops, Double cpuMaxC, Double cpuAvgC, Double gpuMaxC, Double skinMaxC, Double skinAvgC, Double batteryStartC, Double batteryMaxC, Double avgWatts, Double maxWatts, double energyWh, int unpluggedSeconds, Integer batteryStartPct, Integer batteryEndPct, boolean chargedDuring, int maxThermalStatus, int throttledSeconds, long samplesStartWallMs, double[] cpuSeries, double[] skinSeries, double[] batterySeries, double[] wattsSeries, Double cpuUsageAvg, Double cpuUsageMax, double[] cpuUsageSeries, List groupLabels, List groupUsageSeries, List groupMhzSeries, double[] frameTimeMaxSeries, ArrayList stutters, List excludedSeconds, int maintainedFps, int mostCommonFps, double[] levelSeries, Double drainPctPerHour, Integer usedUnpluggedPct, List chargingRanges) {
        // Calling getClass on label throws NullPointerException when label is null, so a report
        // can never be built without one.
        label.getClass();
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.label = label;
        this.startWallMs = startWallMs;
        this.endWallMs = endWallMs;
        this.firstFrameWallMs = firstFrameWallMs;
        this.frames = frames;
        this.avgFps = avgFps;
        this.medianFps = medianFps;
        this.maxFps = maxFps;
        this.minFps = minFps;
        this.low1Fps = low1Fps;
        this.low5Fps = low5Fps;
        this.frameTimeP99Ms = frameTimeP99Ms;
        this.jank = jank;
        this.bigJank = bigJank;
        this.stabilityPct = stabilityPct;
        this.gapFreePercent = gapFreePercent;
        this.awaySeconds = awaySeconds;
        // Stores the caller's array itself; later writes to that array by the caller show through
        // this report.
        this.fpsPerSecond = fpsPerSecond;
        this.drops = drops;
        this.cpuMaxC = cpuMaxC;
        this.cpuAvgC = cpuAvgC;
        this.gpuMaxC = gpuMaxC;
        this.skinMaxC = skinMaxC;
        this.skinAvgC = skinAvgC;
        this.batteryStartC = batteryStartC;
        this.batteryMaxC = batteryMaxC;
        this.avgWatts = avgWatts;
        this.maxWatts = maxWatts;
        this.energyWh = energyWh;
        this.unpluggedSeconds = unpluggedSeconds;
        this.batteryStartPct = batteryStartPct;
        this.batteryEndPct = batteryEndPct;
        this.chargedDuring = chargedDuring;
        this.maxThermalStatus = maxThermalStatus;
        this.throttledSeconds = throttledSeconds;
        this.samplesStartWallMs = samplesStartWallMs;
        this.cpuSeries = cpuSeries;
        this.skinSeries = skinSeries;
        this.batterySeries = batterySeries;
        this.wattsSeries = wattsSeries;
        this.cpuUsageAvg = cpuUsageAvg;
        this.cpuUsageMax = cpuUsageMax;
        this.cpuUsageSeries = cpuUsageSeries;
        this.groupLabels = groupLabels;
        this.groupUsageSeries = groupUsageSeries;
        this.groupMhzSeries = groupMhzSeries;
        this.frameTimeMaxSeries = frameTimeMaxSeries;
        this.stutters = stutters;
        this.excludedSeconds = excludedSeconds;
        this.maintainedFps = maintainedFps;
        this.mostCommonFps = mostCommonFps;
        this.levelSeries = levelSeries;
        this.drainPctPerHour = drainPctPerHour;
        this.usedUnpluggedPct = usedUnpluggedPct;
        this.chargingRanges = chargingRanges;
    }

    /**
     * Whole seconds between start and end, using integer division, which truncates toward zero.
     */
    public final long durationSeconds() {
        // For example, start 1_000 and end 62_500 give 61_500 ms, and 61_500 / 1000 is 61, so the
        // final half second is dropped. If end is before start, the result is negative.
        return (this.endWallMs - this.startWallMs) / 1000;
    }

    /**
     * Compares every field, in declaration order, and stops at the first mismatch because of the
     * && chain.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SessionReport) {
                SessionReport sessionReport = (SessionReport) obj;
                // Double.compare is used for primitive doubles, so two NaN values count as equal
                // while 0.0 and -0.0 do not. sessionId and packageName are compared with their own
                // equals, so either being null throws NullPointerException rather than returning
                // false.
                if (this.sessionId.equals(sessionReport.sessionId) && this.packageName.equals(sessionReport.packageName) && PhoneChecks.objectsEqual(this.label, sessionReport.label) && this.startWallMs == sessionReport.startWallMs && this.endWallMs == sessionReport.endWallMs && this.firstFrameWallMs == sessionReport.firstFrameWallMs && this.frames == sessionReport.frames && Double.compare(this.avgFps, sessionReport.avgFps) == 0 && this.medianFps == sessionReport.medianFps && this.maxFps == sessionReport.maxFps && this.minFps == sessionReport.minFps && Double.compare(this.low1Fps, sessionReport.low1Fps) == 0 && Double.compare(this.low5Fps, sessionReport.low5Fps) == 0 && Double.compare(this.frameTimeP99Ms, sessionReport.frameTimeP99Ms) == 0 && this.jank == sessionReport.jank && this.bigJank == sessionReport.bigJank && Double.compare(this.stabilityPct, sessionReport.stabilityPct) == 0 && Double.compare(this.gapFreePercent, sessionReport.gapFreePercent) == 0 && this.awaySeconds == sessionReport.awaySeconds && this.fpsPerSecond.equals(sessionReport.fpsPerSecond) && this.drops.equals(sessionReport.drops) && PhoneChecks.objectsEqual(this.cpuMaxC, sessionReport.cpuMaxC) && PhoneChecks.objectsEqual(this.cpuAvgC, sessionReport.cpuAvgC) && PhoneChecks.objectsEqual(this.gpuMaxC, sessionReport.gpuMaxC) && PhoneChecks.objectsEqual(this.skinMaxC, sessionReport.skinMaxC) && PhoneChecks.objectsEqual(this.skinAvgC, sessionReport.skinAvgC) && PhoneChecks.objectsEqual(this.batteryStartC, sessionReport.batteryStartC) && PhoneChecks.objectsEqual(this.batteryMaxC, sessionReport.batteryMaxC) && PhoneChecks.objectsEqual(this.avgWatts, sessionReport.avgWatts) && PhoneChecks.objectsEqual(this.maxWatts, sessionReport.maxWatts) && Double.compare(this.energyWh, sessionReport.energyWh) == 0 && this.unpluggedSeconds == sessionReport.unpluggedSeconds && PhoneChecks.objectsEqual(this.batteryStartPct, sessionReport.batteryStartPct) && PhoneChecks.objectsEqual(this.batteryEndPct, sessionReport.batteryEndPct) && this.chargedDuring == sessionReport.chargedDuring && this.maxThermalStatus == sessionReport.maxThermalStatus && this.throttledSeconds == sessionReport.throttledSeconds && this.samplesStartWallMs == sessionReport.samplesStartWallMs && this.cpuSeries.equals(sessionReport.cpuSeries) && this.skinSeries.equals(sessionReport.skinSeries) && this.batterySeries.equals(sessionReport.batterySeries) && this.wattsSeries.equals(sessionReport.wattsSeries) && PhoneChecks.objectsEqual(this.cpuUsageAvg, sessionReport.cpuUsageAvg) && PhoneChecks.objectsEqual(this.cpuUsageMax, sessionReport.cpuUsageMax) && this.cpuUsageSeries.equals(sessionReport.cpuUsageSeries) && this.groupLabels.equals(sessionReport.groupLabels) && this.groupUsageSeries.equals(sessionReport.groupUsageSeries) && this.groupMhzSeries.equals(sessionReport.groupMhzSeries) && this.frameTimeMaxSeries.equals(sessionReport.frameTimeMaxSeries) && this.stutters.equals(sessionReport.stutters) && this.excludedSeconds.equals(sessionReport.excludedSeconds) && this.maintainedFps == sessionReport.maintainedFps && this.mostCommonFps == sessionReport.mostCommonFps && this.levelSeries.equals(sessionReport.levelSeries) && PhoneChecks.objectsEqual(this.drainPctPerHour, sessionReport.drainPctPerHour) && PhoneChecks.objectsEqual(this.usedUnpluggedPct, sessionReport.usedUnpluggedPct) && this.chargingRanges.equals(sessionReport.chargingRanges)) {
                    return true;
                }
            }
            // Reached both for an object of another type, including null, and for a SessionReport
            // that differs in any field.
            return false;
        }
        // Identical references are equal without looking at any field.
        return true;
    }

    /**
     * Builds the hash in the usual multiply-by-31 style: each step adds one field's hash to the
     * running value and multiplies by 31, so field order matters, and int overflow simply wraps.
     */
    @Override
    public final int hashCode() {
        // For example, if sessionId hashed to 1 and packageName to 2, the result after the next
        // step is (2 + 1 * 31) * 31 = 1023. A null sessionId, packageName or label throws
        // NullPointerException here.
        int result = this.sessionId.hashCode() * 31;
        result = (this.packageName.hashCode() + result) * 31;
        result = (this.label.hashCode() + result) * 31;
        result = (Long.hashCode(this.startWallMs) + result) * 31;
        result = (Long.hashCode(this.endWallMs) + result) * 31;
        result = (Long.hashCode(this.firstFrameWallMs) + result) * 31;
        // The int counters go through Helpers.hashMix with the running result and 31 instead of
        // the inline add-and-multiply used for other fields.
        result = Helpers.hashMix(this.frames, result, 31);
        result = (Double.hashCode(this.avgFps) + result) * 31;
        result = Helpers.hashMix(this.medianFps, result, 31);
        result = Helpers.hashMix(this.maxFps, result, 31);
        result = Helpers.hashMix(this.minFps, result, 31);
        result = (Double.hashCode(this.low1Fps) + result) * 31;
        result = (Double.hashCode(this.low5Fps) + result) * 31;
        result = (Double.hashCode(this.frameTimeP99Ms) + result) * 31;
        result = Helpers.hashMix(this.jank, result, 31);
        result = Helpers.hashMix(this.bigJank, result, 31);
        result = (Double.hashCode(this.stabilityPct) + result) * 31;
        result = (Double.hashCode(this.gapFreePercent) + result) * 31;
        result = Helpers.hashMix(this.awaySeconds, result, 31);
        // Arrays.hashCode works on the array's contents, so two arrays holding the same values
        // hash the same here.
        result = (Arrays.hashCode(this.fpsPerSecond) + result) * 31;
        result = (this.drops.hashCode() + result) * 31;
        Double d = this.cpuMaxC;
        // A null boxed value adds 0, so a null reading and a reading whose hash is 0 feed the same
        // amount into the running result.
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.cpuAvgC;
        result = (result + (d2 == null ? 0 : d2.hashCode())) * 31;
        Double d3 = this.gpuMaxC;
        result = (result + (d3 == null ? 0 : d3.hashCode())) * 31;
        Double d4 = this.skinMaxC;
        result = (result + (d4 == null ? 0 : d4.hashCode())) * 31;
        Double d5 = this.skinAvgC;
        result = (result + (d5 == null ? 0 : d5.hashCode())) * 31;
        Double d6 = this.batteryStartC;
        result = (result + (d6 == null ? 0 : d6.hashCode())) * 31;
        Double d7 = this.batteryMaxC;
        result = (result + (d7 == null ? 0 : d7.hashCode())) * 31;
        Double d8 = this.avgWatts;
        result = (result + (d8 == null ? 0 : d8.hashCode())) * 31;
        Double d9 = this.maxWatts;
        result = (result + (d9 == null ? 0 : d9.hashCode())) * 31;
        result = (Double.hashCode(this.energyWh) + result) * 31;
        result = Helpers.hashMix(this.unpluggedSeconds, result, 31);
        Integer num = this.batteryStartPct;
        result = (result + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.batteryEndPct;
        result = (result + (num2 == null ? 0 : num2.hashCode())) * 31;
        // Boolean.hashCode gives two fixed values for true and false, so chargedDuring changes the
        // hash but adds no further spread.
        result = (Boolean.hashCode(this.chargedDuring) + result) * 31;
        result = Helpers.hashMix(this.maxThermalStatus, result, 31);
        result = Helpers.hashMix(this.throttledSeconds, result, 31);
        result = (Long.hashCode(this.samplesStartWallMs) + result) * 31;
        result = (Arrays.hashCode(this.cpuSeries) + result) * 31;
        result = (Arrays.hashCode(this.skinSeries) + result) * 31;
        result = (Arrays.hashCode(this.batterySeries) + result) * 31;
        result = (Arrays.hashCode(this.wattsSeries) + result) * 31;
        Double d10 = this.cpuUsageAvg;
        result = (result + (d10 == null ? 0 : d10.hashCode())) * 31;
        Double d11 = this.cpuUsageMax;
        result = (result + (d11 == null ? 0 : d11.hashCode())) * 31;
        result = (Arrays.hashCode(this.cpuUsageSeries) + result) * 31;
        result = (this.groupLabels.hashCode() + result) * 31;
        result = (this.groupUsageSeries.hashCode() + result) * 31;
        result = (this.groupMhzSeries.hashCode() + result) * 31;
        result = (Arrays.hashCode(this.frameTimeMaxSeries) + result) * 31;
        result = (this.stutters.hashCode() + result) * 31;
        result = (this.excludedSeconds.hashCode() + result) * 31;
        result = Helpers.hashMix(this.maintainedFps, result, 31);
        result = Helpers.hashMix(this.mostCommonFps, result, 31);
        result = (Arrays.hashCode(this.levelSeries) + result) * 31;
        Double d12 = this.drainPctPerHour;
        result = (result + (d12 == null ? 0 : d12.hashCode())) * 31;
        Integer num3 = this.usedUnpluggedPct;
        result = (result + (num3 == null ? 0 : num3.hashCode())) * 31;
        // The last field is added without a final multiply, matching how the chain ends.
        return this.chargingRanges.hashCode() + result;
    }

    /**
     * Lists every field in declaration order as name=value pairs inside SessionReport( ... ).
     * Primitive arrays go through Arrays.toString so their contents appear, while lists and boxed
     * values use their own toString, and nulls print as null.
     */
    @Override
    public final String toString() {
        // The eight arrays are converted up front so the builder chain below only appends strings;
        // each one can be long, since it prints one entry per element.
        String arrays = Arrays.toString(this.fpsPerSecond);
        String arrays2 = Arrays.toString(this.cpuSeries);
        String arrays3 = Arrays.toString(this.skinSeries);
        String arrays4 = Arrays.toString(this.batterySeries);
        String arrays5 = Arrays.toString(this.wattsSeries);
        String arrays6 = Arrays.toString(this.cpuUsageSeries);
        String arrays7 = Arrays.toString(this.frameTimeMaxSeries);
        String arrays8 = Arrays.toString(this.levelSeries);
        // The id field is printed under the key id and packageName under pkg, so these two keys
        // differ from the field names.
        StringBuilder sb = new StringBuilder("SessionReport(id=");
        sb.append(this.sessionId);
        sb.append(", pkg=");
        sb.append(this.packageName);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", startWallMs=");
        sb.append(this.startWallMs);
        sb.append(", endWallMs=");
        sb.append(this.endWallMs);
        sb.append(", firstFrameWallMs=");
        sb.append(this.firstFrameWallMs);
        sb.append(", frames=");
        sb.append(this.frames);
        sb.append(", avgFps=");
        sb.append(this.avgFps);
        sb.append(", medianFps=");
        sb.append(this.medianFps);
        sb.append(", maxFps=");
        sb.append(this.maxFps);
        sb.append(", minFps=");
        sb.append(this.minFps);
        sb.append(", low1Fps=");
        sb.append(this.low1Fps);
        sb.append(", low5Fps=");
        sb.append(this.low5Fps);
        sb.append(", frameTimeP99Ms=");
        sb.append(this.frameTimeP99Ms);
        sb.append(", jank=");
        sb.append(this.jank);
        sb.append(", bigJank=");
        sb.append(this.bigJank);
        sb.append(", stabilityPct=");
        sb.append(this.stabilityPct);
        sb.append(", gapFreePercent=");
        sb.append(this.gapFreePercent);
        sb.append(", awaySeconds=");
        sb.append(this.awaySeconds);
        sb.append(", fpsPerSecond=");
        sb.append(arrays);
        sb.append(", drops=");
        sb.append(this.drops);
        sb.append(", cpuMaxC=");
        sb.append(this.cpuMaxC);
        sb.append(", cpuAvgC=");
        sb.append(this.cpuAvgC);
        sb.append(", gpuMaxC=");
        sb.append(this.gpuMaxC);
        sb.append(", skinMaxC=");
        sb.append(this.skinMaxC);
        sb.append(", skinAvgC=");
        sb.append(this.skinAvgC);
        sb.append(", batteryStartC=");
        sb.append(this.batteryStartC);
        sb.append(", batteryMaxC=");
        sb.append(this.batteryMaxC);
        sb.append(", avgWatts=");
        sb.append(this.avgWatts);
        sb.append(", maxWatts=");
        sb.append(this.maxWatts);
        sb.append(", energyWh=");
        sb.append(this.energyWh);
        sb.append(", unpluggedSeconds=");
        sb.append(this.unpluggedSeconds);
        sb.append(", batteryStartPct=");
        sb.append(this.batteryStartPct);
        sb.append(", batteryEndPct=");
        sb.append(this.batteryEndPct);
        sb.append(", chargedDuring=");
        sb.append(this.chargedDuring);
        sb.append(", maxThermalStatus=");
        sb.append(this.maxThermalStatus);
        sb.append(", throttledSeconds=");
        sb.append(this.throttledSeconds);
        sb.append(", samplesStartWallMs=");
        sb.append(this.samplesStartWallMs);
        sb.append(", cpuSeries=");
        sb.append(arrays2);
        sb.append(", skinSeries=");
        sb.append(arrays3);
        sb.append(", batterySeries=");
        sb.append(arrays4);
        sb.append(", wattsSeries=");
        sb.append(arrays5);
        sb.append(", cpuUsageAvg=");
        sb.append(this.cpuUsageAvg);
        sb.append(", cpuUsageMax=");
        sb.append(this.cpuUsageMax);
        sb.append(", cpuUsageSeries=");
        sb.append(arrays6);
        sb.append(", groupLabels=");
        sb.append(this.groupLabels);
        sb.append(", groupUsageSeries=");
        sb.append(this.groupUsageSeries);
        sb.append(", groupMhzSeries=");
        sb.append(this.groupMhzSeries);
        sb.append(", frameTimeMaxSeries=");
        sb.append(arrays7);
        sb.append(", stutters=");
        sb.append(this.stutters);
        sb.append(", excludedSeconds=");
        sb.append(this.excludedSeconds);
        sb.append(", maintainedFps=");
        sb.append(this.maintainedFps);
        sb.append(", mostCommonFps=");
        sb.append(this.mostCommonFps);
        sb.append(", levelSeries=");
        sb.append(arrays8);
        sb.append(", drainPctPerHour=");
        sb.append(this.drainPctPerHour);
        sb.append(", usedUnpluggedPct=");
        sb.append(this.usedUnpluggedPct);
        sb.append(", chargingRanges=");
        sb.append(this.chargingRanges);
        sb.append(")");
        return sb.toString();
    }
}
