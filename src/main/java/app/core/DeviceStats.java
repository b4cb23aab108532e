package app.core;

/**
 * One reading of the home dashboard's meters, made each second by the home sampler
 * (ConnectionDispatch 5) and shown by MainActivity.showStats. Boxed fields are null when the
 * phone gave no value.
 */
public final class DeviceStats {
    /** False while the privileged shell is not READY; CPU load, CPU and GPU then stay null. */
    public boolean connected;
    public Double cpuTempC;
    public Double cpuLoad;
    /** Up to 60 CPU load readings, oldest first. */
    public double[] cpuSamples = new double[0];
    public Integer gpuLoad;
    public int ramPercent;
    public double ramUsedGb;
    /** Marketing size in whole GB; showStats formats it with %d. */
    public long ramTotalGb;
    public Integer batteryPercent;
    public Double batteryTemp;
    public boolean charging;
    public long storageFree;
    public long storageTotal;

    /**
     * Busy and total jiffies from the aggregate "cpu " line of /proc/stat (the text may hold
     * other lines too); null when there is none. Idle is idle plus iowait.
     */
    public static long[] parseCpuTimes(String stat) {
        if (stat == null) return null;
        for (String line : stat.split("\n")) {
            String trimmed = line.trim();
            if (!trimmed.startsWith("cpu ")) continue;
            String[] parts = trimmed.split("\\s+");
            long total = 0L;
            long idle = 0L;
            for (int i = 1; i < parts.length; i++) {
                long value;
                try {
                    value = Long.parseLong(parts[i]);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Fields 4 and 5 are idle and iowait; guest times (9, 10) are already in user.
                if (i <= 8) total += value;
                if (i == 4 || i == 5) idle += value;
            }
            return new long[]{total - idle, total};
        }
        return null;
    }

    /** Percent busy between two readings of parseCpuTimes; null without two readings. */
    public static Double loadBetween(long[] before, long[] after) {
        if (before == null || after == null) return null;
        long total = after[1] - before[1];
        if (total <= 0L) return null;
        double busy = (after[0] - before[0]) * 100.0 / total;
        return Math.max(0.0, Math.min(100.0, busy));
    }
}
