package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The overlay's two sampler threads. Kind 0 ("fps-frames") reads the game layer's frame
 * timestamps from the compositor through the shell and hands the new ones to the recording;
 * kind 1 ("fps-info") builds one Reading about once a second (state, app in front, FPS,
 * temperatures, power, CPU). Both stop when the sampler is no longer running or the thread is
 * interrupted, and both idle while the sampler is inactive (screen off, nothing recording).
 */
public final class SamplerRunnable implements Runnable {
    public final FpsSampler sampler;
    public final byte kind;

    /** The last /proc/stat busy and total jiffies, overall and per CPU, for the info thread. */
    public long[] lastCpu;
    public final HashMap<String, long[]> lastPerCpu = new HashMap<>();

    public SamplerRunnable(FpsSampler sampler, byte kind) {
        this.sampler = sampler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        while (sampler.running && !Thread.currentThread().isInterrupted()) {
            long delay;
            try {
                delay = kind == 0 ? sampleFrames() : sampleInfo();
            } catch (Throwable t) {
                // A failed shell call or a garbled dump only skips this round.
                delay = 1000L;
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One round of the frames thread; returns the pause before the next one. */
    public final long sampleFrames() {
        FpsSampler s = sampler;
        Needs needs = s.config;
        long pause = needs != null && needs.light ? 1000L : 500L;
        String pkg = s.foregroundPackage;
        if (s.active || pkg == null || s.payload.getState() != ServiceState.READY) return pause;
        // ShellInfo names: getVersion = the layer list, getName = the focused app, getAddress = thermal,
        // getStatus = battery current and voltage, getSummary = /proc/stat and cpufreq.
        String list = s.payload.getVersion();
        if (list == null || list.isEmpty()) return pause;
        List<String> layers = LayerDumpParser.parseLayerNames(list, pkg);
        if (layers.isEmpty()) return pause;
        // The best-ranked layers come first (BLAST SurfaceView first); the one that drew the most
        // frames is the game's.
        Map<?, ?> byLayer = FpsSampler.buildPackageLabels(layers.subList(0, Math.min(3, layers.size())), s);
        List best = null;
        for (Object stamps : byLayer.values()) {
            List l = (List) stamps;
            if (best == null || l.size() > best.size()) best = l;
        }
        if (best == null || best.isEmpty()) return pause;
        FlaggedList batch;
        boolean primed;
        synchronized (s.lock) {
            // The app may have changed while the dump was read: its frames are not this app's.
            if (!pkg.equals(s.foregroundPackage)) return pause;
            batch = s.stats.recordSamples(new ArrayList(best));
            // The first batch after a reset only fills the window: it holds frames drawn before.
            primed = s.resetPending;
            s.resetPending = false;
            if (!batch.items.isEmpty()) s.lastSampleTime = System.currentTimeMillis();
        }
        Combiner writer = s.lastFrame;
        if (!primed && writer != null && pkg.equals(s.lastApp)) {
            writer.combine(batch.items, Boolean.valueOf(batch.flagged));
        }
        return pause;
    }

    /**
     * The frame rate over the last second of the window: the frame intervals in it per second
     * (so 91 stamps 1/90 s apart give 90), or null before any frame.
     */
    public static Integer framesInLastSecond(FpsSampler s) {
        synchronized (s.lock) {
            TimestampWindow w = s.stats;
            if (w.seen.isEmpty() || s.lastSampleTime == 0L) return null;
            // No new frame for over a second: the game stopped drawing.
            if (System.currentTimeMillis() - s.lastSampleTime > 1500L) return 0;
            java.util.SortedSet last = w.seen.tailSet(Long.valueOf(w.maxTimestamp - 1_000_000_000L), true);
            if (last.size() < 2) return last.size();
            long span = w.maxTimestamp - ((Number) last.first()).longValue();
            return (int) Math.round((last.size() - 1) * 1e9 / span);
        }
    }

    /** One round of the info thread; returns the pause before the next one. */
    public final long sampleInfo() {
        FpsSampler s = sampler;
        Needs needs = s.config;
        long pause = needs != null && needs.light ? 2000L : 1000L;
        if (s.active) return pause;
        ShellProvider shell = s.payload;
        ServiceState state = shell.getState();
        if (state != ServiceState.READY) {
            lastCpu = null;
            s.onReading.accept(new Reading(state, null, null, null, null, null, 100.0, null, null));
            return pause;
        }
        String pkg = parseTopPackage(shell.getName());
        Integer fps = pkg != null && pkg.equals(s.foregroundPackage) ? framesInLastSecond(s) : null;
        Double cpuC = null, gpuC = null, skinC = null;
        if (needs == null || needs.temps) {
            List temps = TemperatureParser.parseTemperatures(String.valueOf(shell.getAddress()));
            cpuC = TemperatureParser.maxPositiveReading(temps, 0);
            gpuC = TemperatureParser.maxPositiveReading(temps, 1);
            skinC = TemperatureParser.maxPositiveReading(temps, 3);
        }
        Double watts = needs == null || needs.battery ? parseWatts(shell.getStatus()) : null;
        CpuUsage cpu = needs == null || needs.cpu ? parseCpu(shell.getSummary()) : null;
        double gapFree;
        synchronized (s.lock) {
            int calls = s.stats.updateCount;
            gapFree = calls > 1 ? (calls - s.stats.lateCount) * 100.0 / calls : 100.0;
        }
        s.onReading.accept(new Reading(state, pkg, fps, cpuC, gpuC, skinC, gapFree, watts, cpu));
        return pause;
    }

    /** "u0 com.game/…" or a dump line holding "u0 com.game/" → "com.game"; null when absent. */
    public static String parseTopPackage(String top) {
        if (top == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("u\\d+ ([A-Za-z0-9_.]+)/").matcher(top);
        return m.find() ? m.group(1) : null;
    }

    /** "current voltage" in µA and µV → watts (sign ignored); null when unreadable. */
    public static Double parseWatts(String power) {
        if (power == null) return null;
        String[] parts = power.trim().split("\\s+");
        if (parts.length < 2) return null;
        try {
            double w = Math.abs(Double.parseDouble(parts[0]) * Double.parseDouble(parts[1])) / 1e12;
            return w > 0 && w < 100 ? w : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Load since the last call from the "@stat" lines and one "@policy name cpus = kHz" line per
     * CPU group; null on the first call.
     */
    public final CpuUsage parseCpu(String text) {
        if (text == null) return null;
        long[] total = DeviceStats.parseCpuTimes(text);
        Double load = DeviceStats.loadBetween(lastCpu, total);
        lastCpu = total;
        HashMap<String, long[]> perCpu = new HashMap<>();
        ArrayList<String[]> policies = new ArrayList<>();
        for (String line : text.split("\n")) {
            String t = line.trim();
            if (t.startsWith("@policy ")) {
                policies.add(t.substring(8).split("\\s+"));
            } else if (t.startsWith("cpu") && !t.startsWith("cpu ")) {
                String name = t.split("\\s+")[0];
                perCpu.put(name, DeviceStats.parseCpuTimes("cpu " + t.substring(name.length()).trim()));
            }
        }
        ArrayList groupPct = new ArrayList(), groupMhz = new ArrayList(), groupLabels = new ArrayList();
        for (String[] p : policies) {
            // name, related cpus ..., "=", kHz
            double busy = 0, all = 0;
            int eq = java.util.Arrays.asList(p).indexOf("=");
            for (int i = 1; i < eq; i++) {
                long[] now = perCpu.get("cpu" + p[i]);
                long[] before = lastPerCpu.get("cpu" + p[i]);
                if (now != null && before != null) {
                    busy += now[0] - before[0];
                    all += now[1] - before[1];
                }
            }
            groupLabels.add(eq > 1 ? "cpu" + p[1] + (eq > 2 ? "-" + p[eq - 1] : "") : p[0]);
            groupPct.add(all > 0 ? Double.valueOf(Math.max(0, Math.min(100, busy * 100.0 / all))) : null);
            Integer mhz = null;
            try {
                if (eq >= 0 && eq + 1 < p.length) mhz = Integer.valueOf((int) (Long.parseLong(p[eq + 1]) / 1000));
            } catch (NumberFormatException ignored) {
            }
            groupMhz.add(mhz);
        }
        lastPerCpu.clear();
        lastPerCpu.putAll(perCpu);
        return load == null ? null : new CpuUsage(load, groupPct, groupMhz, groupLabels);
    }
}
