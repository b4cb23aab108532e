package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers shared by most files (null-safe equality, the lateinit failure, clamps, one-item
 * lists, ranges), plus app members that the areas add below. Abstract and non-final because
 * CollectionUtilsKt and ArrayUtils extend it, which makes these statics reachable through them.
 */
public abstract class PhoneChecks {
    /**
     * Null-safe equality: null equals only null.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Throws the failure of reading a late-initialised field before it was set. Callers follow it
     * with {@code throw null}, so it never returns normally.
     */
    public static void throwNotInitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    public static int clampInt(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : (value > max ? max : value);
    }

    public static long clampLong(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : (value > max ? max : value);
    }

    public static float clampFloat(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : (value > max ? max : value);
    }

    /** At most max (Kotlin's coerceAtMost); the two-argument clamp callers use. */
    public static double clampDouble(double value, double max) {
        return value > max ? max : value;
    }

    /** An immutable list of one element. */
    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }

    /** The half-open range from..untilExclusive (Kotlin's until); empty when until is not above from. */
    public static IntRange intRange(int from, int untilExclusive) {
        if (untilExclusive <= Integer.MIN_VALUE) {
            return IntRange.EMPTY;
        }
        return new IntRange(from, untilExclusive - 1, 1);
    }

    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /** "1 check", "3 checks": the count and the noun, plural unless the count is one. */
    public static String formatCountSimple(int count, String noun) {
        return count + " " + noun + (count == 1 ? "" : "s");
    }

    // --- A4: battery test maths (samples are Sample: seconds, level %, tempC, watts, currentMa) ---

    /** Seconds covered by the samples, first to last. */
    public static int spanSeconds(List samples) {
        return samples.size() < 2 ? 0 : ((Sample) samples.get(samples.size() - 1)).seconds - ((Sample) samples.get(0)).seconds;
    }

    /** % used per hour, first to last sample; null under a minute, where whole percents say nothing. */
    public static Double drainPerHour(List samples) {
        int span = spanSeconds(samples);
        if (span < 60) {
            return null;
        }
        int used = ((Sample) samples.get(0)).level - ((Sample) samples.get(samples.size() - 1)).level;
        return used * 3600.0 / span;
    }

    /** Least-squares slope of the level in % per minute; null under a minute. */
    public static Double slopeOf(List samples) {
        if (spanSeconds(samples) < 60) {
            return null;
        }
        int n = samples.size();
        double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
        for (Object o : samples) {
            Sample s = (Sample) o;
            double x = s.seconds / 60.0;
            sumX += x;
            sumY += s.level;
            sumXY += x * s.level;
            sumXX += x * x;
        }
        double d = n * sumXX - sumX * sumX;
        return d == 0 ? null : (n * sumXY - sumX * sumY) / d;
    }

    /** The highest battery temperature of the run (the screens show it as "at most"), or null. */
    public static Number averageCValue(List samples) {
        Double max = null;
        for (Object o : samples) {
            Double t = ((Sample) o).tempC;
            if (t != null && (max == null || t > max)) {
                max = t;
            }
        }
        return max;
    }

    /** Mean size of the battery current in mA, whatever its sign, or null when none was reported. */
    public static Number averageEValue(List samples) {
        double sum = 0;
        int count = 0;
        for (Object o : samples) {
            Double ma = ((Sample) o).currentMa;
            if (ma != null) {
                sum += Math.abs(ma);
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    /**
     * Seconds of the full-charge run from 20% to 80%: from the last sample at 20% or lower before
     * the first at 80% or higher, to that one. Null when the run didn't span both.
     */
    public static Integer findCoolDownSeconds(List samples) {
        Sample low = null;
        for (Object o : samples) {
            Sample s = (Sample) o;
            if (s.level >= 80) {
                return low != null ? s.seconds - low.seconds : null;
            }
            if (s.level <= 20) {
                low = s;
            }
        }
        return null;
    }

    /**
     * Bypass verdict. Null under a minute; CHARGING if the level rose, DRAINING if it fell; when it
     * held, WORKS if little or no current was reported (under 100 mA), else UNCLEAR. The screens map
     * these by ordinal.
     */
    public static ChargeState classifyBatteryTest(List samples) {
        if (spanSeconds(samples) < 60) {
            return null;
        }
        int change = ((Sample) samples.get(samples.size() - 1)).level - ((Sample) samples.get(0)).level;
        if (change > 0) {
            return ChargeState.CHARGING;
        }
        if (change < 0) {
            return ChargeState.DRAINING;
        }
        Number current = averageEValue(samples);
        return current == null || current.doubleValue() < 100.0 ? ChargeState.WORKS : ChargeState.UNCLEAR;
    }

    /**
     * Full capacity in mAh: the charge that went in (mA over time, summed between samples that both
     * have a current) divided by the fraction of the battery it filled. Null without current or
     * with a gain under 5%, where one whole percent would swing the result by 20% or more.
     */
    public static Number estimateBatteryMah(List samples) {
        if (samples.size() < 2) {
            return null;
        }
        int gained = ((Sample) samples.get(samples.size() - 1)).level - ((Sample) samples.get(0)).level;
        if (gained < 5) {
            return null;
        }
        double mah = 0;
        boolean any = false;
        for (int i = 1; i < samples.size(); i++) {
            Sample a = (Sample) samples.get(i - 1);
            Sample b = (Sample) samples.get(i);
            if (a.currentMa != null && b.currentMa != null) {
                mah += (Math.abs(a.currentMa) + Math.abs(b.currentMa)) / 2.0 * (b.seconds - a.seconds) / 3600.0;
                any = true;
            }
        }
        return any ? (Number) Double.valueOf(mah * 100.0 / gained) : null;
    }

    /** A word for a charging speed in % per minute. */
    public static String speedLabel(double percentPerMinute) {
        return percentPerMinute >= 2.0 ? "Very fast" : percentPerMinute >= 1.2 ? "Fast" : percentPerMinute >= 0.7 ? "Normal" : "Slow";
    }

    /** Standby text: what the battery lost asleep over the minutes, with a verdict once it can tell. */
    public static String getDrainStr(int startPct, int nowPct, long minutes) {
        String span = minutes / 60 + " h " + minutes % 60 + " m";
        int drop = startPct - nowPct;
        if (minutes < 30) {
            return "Started at " + startPct + "%. Let the phone sleep at least 30 minutes (overnight is best), then open this page again.";
        }
        if (drop <= 0) {
            return "No whole percent used in " + span + ". Android counts whole percents: let it sleep longer for a rate.";
        }
        double perHour = drop / (minutes / 60.0);
        String verdict = perHour <= 1.0 ? "Very good standby." : perHour <= 2.0 ? "Normal standby." : "High: an app or the network may keep the phone awake.";
        return startPct + "% to " + nowPct + "% in " + span + " asleep. " + verdict;
    }

    /** The battery's design capacity in mAh from the platform power profile, or null. */
    public static Integer readPowerProfileCapacity(Context context) {
        try {
            Class<?> profile = Class.forName("com.android.internal.os.PowerProfile");
            Object instance = profile.getConstructor(Context.class).newInstance(context);
            double mah = (Double) profile.getMethod("getBatteryCapacity").invoke(instance);
            // The platform's own default profile says 1000 mAh; no phone ships that small.
            return mah > 1000.0 ? Integer.valueOf((int) Math.round(mah)) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Integer readDesignCapacity(Context context) {
        return readPowerProfileCapacity(context);
    }

    /** Saved charger results, oldest first (prefs "charger", key "all": "ts,avg,peak,pct,plugged,rated" lines). */
    public static List<PowerResult> loadChargerSamples(Context context) {
        java.util.ArrayList<PowerResult> results = new java.util.ArrayList<>();
        String text = context.getSharedPreferences("charger", Context.MODE_PRIVATE).getString("all", null);
        if (text == null) {
            return results;
        }
        for (String line : text.split("\n")) {
            String[] f = line.split(",", -1);
            if (f.length != 6) {
                continue;
            }
            try {
                results.add(new PowerResult(Long.parseLong(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                        Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5].isEmpty() ? null : Integer.valueOf(f[5])));
            } catch (NumberFormatException e) {
                // A damaged line is skipped.
            }
        }
        return results;
    }

    /**
     * The saved throttling run: (minutes, samples) from prefs "throttle" ("sec,rate,temp,thermal;..."),
     * or null when there is none.
     */
    public static Pair loadThrottleSamples(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("throttle", Context.MODE_PRIVATE);
        String text = prefs.getString("samples", null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        java.util.ArrayList<ThermalSample> samples = new java.util.ArrayList<>();
        for (String row : text.split(";")) {
            String[] f = row.split(",", -1);
            if (f.length != 4) {
                continue;
            }
            try {
                samples.add(new ThermalSample(Integer.parseInt(f[0]), Double.parseDouble(f[1]),
                        f[2].isEmpty() ? null : Double.valueOf(f[2]), Integer.parseInt(f[3])));
            } catch (NumberFormatException e) {
                // A damaged row is skipped.
            }
        }
        return new Pair(prefs.getInt("minutes", 15), samples);
    }

    // --- A3: frame timestamps and session report maths ---

    /**
     * The present times (ns, second column) of a `dumpsys SurfaceFlinger --latency` dump, in dump
     * order. The first line is the refresh period; rows still pending (0 or INT64_MAX) are skipped.
     */
    public static java.util.ArrayList<Long> parseTimestamps(String dump) {
        java.util.ArrayList<Long> out = new java.util.ArrayList<>();
        String[] lines = dump.split("\n");
        for (int i = 1; i < lines.length; i++) {
            String[] cols = lines[i].trim().split("\\s+");
            if (cols.length < 3) continue;
            long present;
            try {
                present = Long.parseLong(cols[1]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (present == 0L || present == Long.MAX_VALUE) continue;
            out.add(present);
        }
        return out;
    }

    private static double pct(double[] sorted, double p) {
        if (sorted.length == 0) return 0.0;
        int i = (int) Math.ceil(p / 100.0 * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(sorted.length - 1, i))];
    }

    private static Double maxOf(java.util.List<Double> v) {
        Double m = null;
        for (Double d : v) if (d != null && (m == null || d > m)) m = d;
        return m;
    }

    private static Double avgOf(java.util.List<Double> v) {
        double sum = 0;
        int n = 0;
        for (Double d : v) if (d != null) { sum += d; n++; }
        return n == 0 ? null : sum / n;
    }

    private static double[] series(java.util.List<Double> v) {
        double[] out = new double[v.size()];
        for (int i = 0; i < out.length; i++) out[i] = v.get(i) == null ? Double.NaN : v.get(i);
        return out;
    }

    /**
     * Builds one session report from a recording. Seconds are counted from startWallMs up to the
     * stop, less a last one or two seconds that the collected frames don't reach the end of; a second
     * is left out of the FPS figures when the game was away (a sample marked away) or before the
     * first frame. Per counted second: FPS = frames presented in it. Average, median, max and min
     * are over those seconds; "maintained" is the FPS held in 90 % of them (10th percentile),
     * "most common" the mode, stability the share within 10 % of the median. A drop is a run of
     * seconds below 80 % of the median (minimum one second). Frame times skip the gaps between
     * polls (gapIdx) and pauses over one second; 1 % / 5 % low = 1000 / the mean of the slowest
     * 1 % / 5 % frame times. A stutter (jank) is a frame longer than twice the median frame time
     * and over 1000/24 ms; big jank over three times and 100 ms.
     */
    public static SessionReport buildSessionStats(String sessionId, String pkg, String label, long startWallMs, long endWallMs, long firstFrameWallMs, long[] ns, java.util.HashSet gapIdx, java.util.ArrayList samples, double gapFreePercent) {
        int seconds = (int) Math.max(1L, (endWallMs - startWallMs) / 1000L);
        int offset = (int) ((firstFrameWallMs - startWallMs) / 1000L);
        if (ns.length > 1) {
            // Frames drawn after the sampler's last read (every 500 ms) are never collected, so of the
            // last two seconds only those the frames reach the end of (half a frame's leeway) count.
            long last = ns[ns.length - 1], step = last - ns[ns.length - 2];
            long reached = offset + (last - ns[0] + step + step / 2) / 1_000_000_000L;
            seconds = (int) Math.max(1L, Math.max(seconds - 2L, Math.min(seconds, reached)));
        }
        int[] fps = new int[seconds];
        double[] ftMax = new double[seconds];
        boolean[] excluded = new boolean[seconds];
        for (int s = 0; s < Math.min(Math.max(offset, 0), seconds); s++) excluded[s] = true;
        if (ns.length == 0) java.util.Arrays.fill(excluded, true);
        java.util.ArrayList<Double> frameTimes = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> frameSec = new java.util.ArrayList<>();
        for (int i = 0; i < ns.length; i++) {
            int sec = offset + (int) ((ns[i] - ns[0]) / 1_000_000_000L);
            if (sec >= 0 && sec < seconds) fps[sec]++;
            if (i > 0 && !gapIdx.contains(i - 1)) {
                double ms = (ns[i] - ns[i - 1]) / 1e6;
                if (ms > 0 && ms <= 1000.0) {
                    frameTimes.add(ms);
                    frameSec.add(sec);
                    if (sec >= 0 && sec < seconds) ftMax[sec] = Math.max(ftMax[sec], ms);
                }
            }
        }
        // Away time and the power/temperature series come from the ~1 s samples.
        java.util.ArrayList<Double> cpu = new java.util.ArrayList<>(), gpu = new java.util.ArrayList<>(), skin = new java.util.ArrayList<>(),
                bat = new java.util.ArrayList<>(), watts = new java.util.ArrayList<>(), usage = new java.util.ArrayList<>(), level = new java.util.ArrayList<>();
        java.util.List groupLabels = new java.util.ArrayList();
        int unplugged = 0, throttled = 0, maxThermal = 0, usedUnplugged = 0;
        double energyWh = 0;
        boolean charged = false;
        Integer startPct = null, endPct = null, lastUnpluggedPct = null;
        java.util.ArrayList<int[]> charging = new java.util.ArrayList<>();
        java.util.ArrayList<PerfSample> list = new java.util.ArrayList<>(samples);
        for (int i = 0; i < list.size(); i++) {
            PerfSample p = list.get(i);
            int sec = (int) ((p.wallMs - startWallMs) / 1000L);
            if (p.away && sec >= 0 && sec < seconds) excluded[sec] = true;
            long dtMs = i + 1 < list.size() ? Math.min(5000L, list.get(i + 1).wallMs - p.wallMs) : 1000L;
            int dt = (int) Math.max(0L, dtMs / 1000L);
            cpu.add(p.cpuC); gpu.add(p.gpuC); skin.add(p.skinC); bat.add(p.batteryC); watts.add(p.watts); usage.add(p.cpuUsage);
            level.add(p.levelPct == null ? null : Double.valueOf(p.levelPct));
            if (p.groupLabels != null && !p.groupLabels.isEmpty()) groupLabels = p.groupLabels;
            if (p.watts != null) energyWh += p.watts * dtMs / 3_600_000.0;
            maxThermal = Math.max(maxThermal, p.thermalStatus);
            if (p.thermalStatus >= 3) throttled += dt;
            if (p.levelPct != null) {
                if (startPct == null) startPct = p.levelPct;
                endPct = p.levelPct;
            }
            if (p.charging) {
                charged = true;
                // Spans are (first sample, sample count), as the CSV export reads them.
                int[] last = charging.isEmpty() ? null : charging.get(charging.size() - 1);
                if (last != null && last[0] + last[1] == i) last[1]++; else charging.add(new int[]{i, 1});
                lastUnpluggedPct = null;
            } else {
                unplugged += dt;
                if (p.levelPct != null) {
                    if (lastUnpluggedPct != null && p.levelPct < lastUnpluggedPct) usedUnplugged += lastUnpluggedPct - p.levelPct;
                    lastUnpluggedPct = p.levelPct;
                }
            }
        }
        java.util.ArrayList groupUsage = new java.util.ArrayList(), groupMhz = new java.util.ArrayList();
        for (int g = 0; g < groupLabels.size(); g++) {
            double[] u = new double[list.size()], m = new double[list.size()];
            for (int i = 0; i < list.size(); i++) {
                PerfSample p = list.get(i);
                Object uv = p.groupUsage != null && g < p.groupUsage.size() ? p.groupUsage.get(g) : null;
                Object mv = p.groupMhz != null && g < p.groupMhz.size() ? p.groupMhz.get(g) : null;
                u[i] = uv instanceof Number ? ((Number) uv).doubleValue() : Double.NaN;
                m[i] = mv instanceof Number ? ((Number) mv).doubleValue() : Double.NaN;
            }
            groupUsage.add(u);
            groupMhz.add(m);
        }
        // FPS figures over the counted seconds.
        java.util.ArrayList<Integer> excludedList = new java.util.ArrayList<>();
        int counted = 0, away = 0;
        for (int s = 0; s < seconds; s++) {
            if (excluded[s]) excludedList.add(s); else counted++;
        }
        for (int s = Math.max(offset, 0); s < seconds; s++) if (excluded[s] && ns.length > 0) away++;
        double[] per = new double[counted];
        int k = 0;
        double sum = 0;
        for (int s = 0; s < seconds; s++) if (!excluded[s]) { per[k++] = fps[s]; sum += fps[s]; }
        double[] sorted = per.clone();
        java.util.Arrays.sort(sorted);
        double avg = counted == 0 ? 0.0 : sum / counted;
        int median = (int) Math.round(counted == 0 ? 0 : sorted[(counted - 1) / 2]);
        int max = counted == 0 ? 0 : (int) sorted[counted - 1];
        int min = counted == 0 ? 0 : (int) sorted[0];
        int maintained = (int) pct(sorted, 10.0);
        java.util.HashMap<Integer, Integer> freq = new java.util.HashMap<>();
        int mostCommon = 0, best = 0;
        for (double v : per) {
            int c = freq.merge((int) v, 1, Integer::sum);
            if (c > best || (c == best && (int) v > mostCommon)) { best = c; mostCommon = (int) v; }
        }
        int stable = 0;
        for (double v : per) if (Math.abs(v - median) <= median * 0.10) stable++;
        double stability = counted == 0 ? 0.0 : stable * 100.0 / counted;
        java.util.ArrayList<FpsDrop> drops = new java.util.ArrayList<>();
        int runStart = -1, runMin = 0;
        for (int s = 0; s <= seconds; s++) {
            boolean low = s < seconds && !excluded[s] && median > 0 && fps[s] < median * 0.8;
            if (low) {
                if (runStart < 0) { runStart = s; runMin = fps[s]; } else runMin = Math.min(runMin, fps[s]);
            } else if (runStart >= 0) {
                drops.add(new FpsDrop(runStart, s - runStart, runMin));
                runStart = -1;
            }
        }
        // Frame times, lows and stutters.
        double[] ft = new double[frameTimes.size()];
        for (int i = 0; i < ft.length; i++) ft[i] = frameTimes.get(i);
        double[] ftSorted = ft.clone();
        java.util.Arrays.sort(ftSorted);
        double ftMedian = ftSorted.length == 0 ? 0.0 : ftSorted[(ftSorted.length - 1) / 2];
        double low1 = lowFps(ftSorted, 0.01), low5 = lowFps(ftSorted, 0.05);
        int jank = 0, bigJank = 0;
        java.util.ArrayList<IndexedDouble> stutters = new java.util.ArrayList<>();
        for (int i = 0; i < ft.length; i++) {
            if (ft[i] > 2 * ftMedian && ft[i] > 1000.0 / 24) {
                jank++;
                stutters.add(new IndexedDouble(ft[i], frameSec.get(i)));
                if (ft[i] > 3 * ftMedian && ft[i] > 100.0) bigJank++;
            }
        }
        Double cpuUsageAvg = avgOf(usage), cpuUsageMax = maxOf(usage);
        Double drain = startPct != null && unplugged >= 300 ? usedUnplugged * 3600.0 / unplugged : null;
        java.util.ArrayList<Double> wattsKnown = new java.util.ArrayList<>();
        for (Double w : watts) if (w != null) wattsKnown.add(w);
        Double batteryStartC = null;
        for (Double b : bat) if (b != null) { batteryStartC = b; break; }
        long samplesStart = list.isEmpty() ? startWallMs : list.get(0).wallMs;
        java.util.ArrayList<Pair<Integer, Integer>> chargingSpans = new java.util.ArrayList<>();
        for (int[] span : charging) chargingSpans.add(new Pair<>(span[0], span[1]));
        return new SessionReport(sessionId, pkg, label, startWallMs, endWallMs, firstFrameWallMs, ns.length, avg, median, max, min,
                low1, low5, pct(ftSorted, 99.0), jank, bigJank, stability, gapFreePercent, away, fps, drops,
                maxOf(cpu), avgOf(cpu), maxOf(gpu), maxOf(skin), avgOf(skin), batteryStartC, maxOf(bat), avgOf(wattsKnown), maxOf(wattsKnown),
                energyWh, unplugged, startPct, endPct, charged, maxThermal, throttled, samplesStart, series(cpu), series(skin), series(bat),
                series(watts), cpuUsageAvg, cpuUsageMax, series(usage), groupLabels, groupUsage, groupMhz, ftMax, stutters, excludedList,
                maintained, mostCommon, series(level), drain, unplugged > 0 ? Integer.valueOf(usedUnplugged) : null, chargingSpans);
    }

    /** 1000 / the mean of the slowest share of frame times (sorted ascending); 0 without frames. */
    private static double lowFps(double[] sortedFrameTimes, double share) {
        int n = sortedFrameTimes.length;
        if (n == 0) return 0.0;
        int take = Math.max(1, (int) Math.round(n * share));
        double sum = 0;
        for (int i = n - take; i < n; i++) sum += sortedFrameTimes[i];
        return 1000.0 / (sum / take);
    }

    // --- A5: saved screen tests (prefs "tests", written by GridListener, UiCallback and ScreenTestActivity) ---

    /** Each of the four parts is null until its test has been run once. */
    public static RenderOptions loadTestResults(Context context) {
        android.content.SharedPreferences p = context.getSharedPreferences("tests", Context.MODE_PRIVATE);
        Grid grid = p.contains("gridAt")
                ? new Grid(p.getInt("gridCols", 0), p.getInt("gridRows", 0), p.getInt("gridW", 0), p.getInt("gridH", 0),
                        GridListener.parseCells(p.getString("gridMissed", "")), p.getLong("gridAt", 0L))
                : null;
        MultiTouchTest multi = p.contains("multiAt")
                ? new MultiTouchTest(p.getInt("multiFingers", 0), p.getBoolean("multiClaw", false), p.getLong("multiAt", 0L))
                : null;
        Ghost ghost = p.contains("ghostAt")
                ? new Ghost(p.getInt("ghostTouches", 0), p.getInt("ghostSeconds", 0), p.getLong("ghostAt", 0L))
                : null;
        ColorStats colors = p.contains("colorsAt")
                ? new ColorStats(p.getInt("colorsCount", 0), p.getBoolean("colorsClean", false), p.getLong("colorsAt", 0L))
                : null;
        return new RenderOptions(grid, multi, ghost, colors);
    }

    // --- A6 licence/Pro: the second Pro condition under the names the gates use ---
    public static boolean isGenuineBuild(Context context) {
        return ProAccess.isVerified(context);
    }

    public static boolean isProUnlocked(Context context) {
        return ProAccess.isVerified(context);
    }

    public static boolean isUnlocked(Context context) {
        return ProAccess.isVerified(context);
    }

    public static boolean isVerified(Context context) {
        return ProAccess.isVerified(context);
    }

    // --- A6 licence/Pro: the Get Pro sheet ---
    /**
     * Fills the Get Pro sheet's checklist with what the Pro reports can read on this phone, from
     * the compatibility scan. A null scan (none saved yet, or the new one still running) shows
     * each feature as pending.
     */
    public static void fillChecklist(android.widget.LinearLayout panel, android.widget.TextView status,
            android.widget.LinearLayout column, ThemedViews ui, Activity activity, ScanResult scan) {
        Palette p = ui.theme;
        panel.removeAllViews();
        int working = 0;
        for (Object o : CheckCatalog.sensorChecks) {
            Feature feature = (Feature) o;
            ListItem item = scan != null ? scan.findItem(feature) : null;
            boolean ok = item != null && item.state == Status.OK;
            if (ok) {
                working++;
            }
            android.widget.LinearLayout row = new android.widget.LinearLayout(panel.getContext());
            row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(0, ui.toPx(8), 0, ui.toPx(8));
            row.addView(ThemedViews.RequestNotification(ui, (ok ? "✓  " : "·  ") + feature.label, 0, 14f, 10),
                    new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            String right = scan == null ? "…" : item == null ? CheckCatalog.statusLabel(Status.MISSING) : CheckCatalog.statusText(item);
            row.addView(ThemedViews.RequestNotification(ui, right, ok ? p.strongColor : p.mutedColor, 13f, 8));
            panel.addView(row);
        }
        int total = CheckCatalog.sensorChecks.size();
        if (scan == null) {
            status.setText("Checking what works on this phone…");
        } else if (!scan.shellReady) {
            status.setText(CheckCatalog.buildSummary(scan));
        } else {
            status.setText(working + " of " + total + " Pro readings work on this phone.");
        }
    }

    /** One numbered step of "How to buy": the number in a small round badge, then the text. */
    public static void addSpecRow(android.widget.LinearLayout column, ThemedViews ui, Palette p, int number, String text) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(column.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setPadding(0, ui.toPx(4), 0, ui.toPx(4));
        android.widget.TextView badge = ThemedViews.RequestNotification(ui, String.valueOf(number), 0, 12f, 2);
        badge.setGravity(android.view.Gravity.CENTER);
        badge.setBackground(ThemedViews.roundedBackground(ui, p.surfaceColor, 999, null, 12));
        android.widget.LinearLayout.LayoutParams badgeLp = new android.widget.LinearLayout.LayoutParams(ui.toPx(22), ui.toPx(22));
        badgeLp.setMarginEnd(ui.toPx(10));
        row.addView(badge, badgeLp);
        android.widget.TextView body = ThemedViews.RequestNotification(ui, text, p.mutedColor, 13f, 8);
        body.setLineSpacing(0f, 1.15f);
        row.addView(body, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        column.addView(row);
    }

    // --- A5: listing claims (the phone's real RAM and storage, in the sizes a box states) ---

    /**
     * RAM from /proc/meminfo's MemTotal, rounded up to a marketed size like DeviceInfoUtils.ramSizeGb;
     * null when the file can't be read.
     */
    public static Integer readMemTotal() {
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("[^0-9]", ""));
                    return DeviceInfoUtils.ramSizeGb(kb * 1024L);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Storage in the marketed size: the reported bytes in GB (10^9) rounded up to the next power of
     * two from 8 GB, since the system takes its own share off the top. 118 GB gives 128.
     */
    public static Integer roundStorageGb(long bytes) {
        if (bytes <= 0L) {
            return null;
        }
        double gb = bytes / 1e9;
        int size = 8;
        while (size < gb && size < (1 << 20)) {
            size *= 2;
        }
        return size;
    }

    // --- A1: the compatibility check's status badge ---

    /**
     * A small rounded badge for a compatibility row that doesn't read. A status the user can fix
     * here (Allow, Unplug) uses the primary text colour; the others are muted. The fill is a
     * translucent tint of the text colour, as on the phone info page.
     */
    public static android.widget.TextView makeStatusView(android.app.Activity activity, ThemedViews ui,
                                                         Status status, String label) {
        Palette palette = ui.palette;
        boolean actionable = status == Status.ALLOW || status == Status.UNPLUG;
        int color = actionable ? palette.getTextPrimary() : palette.getTextSecondary();
        android.widget.TextView badge = ui.createTextView(label, color, 12.0f, true);
        badge.setBackground(ThemedViews.makeRoundedBackground(ui,
            color & 0xffffff | (palette.isDark() ? 41 << 24 : 31 << 24), 8, null, 12));
        badge.setPadding(ui.toPx(8), ui.toPx(3), ui.toPx(8), ui.toPx(3));
        return badge;
    }

    // --- A4: battery result formatting ---

    /** A duration for the battery results: "42 min", or "1 h 5 min" from an hour on. */
    public static String formatMinutes(int seconds) {
        int minutes = (int) Math.round(seconds / 60.0);
        return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + minutes % 60 + " min";
    }

    /** One decimal with a dot whatever the locale, and none for a whole number: 38.5, 1.2, 40. */
    public static String formatNumber(double value) {
        String text = String.format(java.util.Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    // --- A6 network: the saved result per connection kind ---
    /**
     * The last finished test on Wi-Fi (wifi true) or mobile data, as ActionRunnable saved it under
     * "wifi." or "mobile." in the "network" preferences; null when that kind was never tested.
     */
    public static TestRecord loadNetworkSample(Context context, boolean wifi) {
        android.content.SharedPreferences p = context.getSharedPreferences("network", Context.MODE_PRIVATE);
        String prefix = wifi ? "wifi." : "mobile.";
        long at = p.getLong(prefix + "at", 0L);
        String label = p.getString(prefix + "label", null);
        if (at <= 0L || label == null) {
            return null;
        }
        return new TestRecord(at, label, p.getInt(prefix + "avg", -1), p.getString(prefix + "verdict", ""));
    }
}
