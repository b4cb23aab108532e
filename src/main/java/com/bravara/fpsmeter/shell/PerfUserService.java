package com.bravara.fpsmeter.shell;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.ArrayUtils;
import app.core.BaseFileEntry;
import app.core.Charsets;
import app.core.DeviceDiagnostics;
import app.core.CollectionUtilsKt;
import app.core.CountedSequence;
import app.core.Failure;
import app.core.FilteredIterable;
import app.core.FilteringIterator;
import app.core.IndexedView;
import app.core.Iterables;
import app.core.KeyComparator;
import app.core.TypedFormatter;
import app.core.IterableWrapper;
import app.core.ListUtils;
import app.core.SeriesIterable;
import app.core.MatchSequence;
import app.core.Pair;
import app.core.PerfServiceStub;
import app.core.PhoneChecks;
import app.core.Sequence;
import app.core.SequenceUtils;
import app.core.SliceableSequence;
import app.core.StringUtils;
import app.core.TaskRunnable;
import app.core.SubSequence;

/**
 * The perf service. It reads {@code /sys} and {@code /proc} directly where it can and falls back to
 * running {@code cat}, {@code ls}, {@code dumpsys}, {@code getprop} and {@code ping}; service dumps go
 * straight through the service's binder first.
 */
public final class PerfUserService extends PerfServiceStub {

    /** Cpufreq policies as (name, related_cpus), read once. */
    public volatile ArrayList<Pair> cpuPolicies;
    /**
     * Service binders by name. All access is synchronized on the map itself, and a dead binder is
     * replaced on its next lookup.
     */
    public final HashMap<String, IBinder> binderCache;
    /** Cleared once a direct binder dump fails; {@code dumpsys} is used from then on. */
    public volatile boolean binderAvailable;
    /** Cleared once the focused-task lookup fails. */
    public volatile boolean focusLookupEnabled;

    /**
     * The descriptor must match the one clients use, or they won't find this object through
     * queryLocalInterface.
     */
    public PerfUserService() {
        attachInterface(this, "com.bravara.fpsmeter.shell.IPerfService");
        this.binderCache = new HashMap<>();
        binderAvailable = true;
        // This set is concurrent because ShellServer hands one instance to every client thread.
        unreadablePaths = Collections.newSetFromMap(new ConcurrentHashMap<>());
        focusLookupEnabled = true;
    }

    /** The file's content, or null if it is empty or can't be read. */
    public static String readFile(String path) {
        FileInputStream stream;
        try {
            // A missing or permission-denied path throws here, and the null lets callers fall back
            // to cat.
            stream = new FileInputStream(new File(path));
        } catch (Throwable e) {
            return null;
        }
        String content;
        try {
            byte[] bytes = BaseFileEntry.readBytes(stream);
            // An empty file counts as unreadable, so readSysFile sends that path to cat from then
            // on.
            content = bytes.length == 0 ? null : new String(bytes, Charsets.UTF_8);
        } catch (Throwable e) {
            try {
                DeviceDiagnostics.closeFinally(stream, e);
            } catch (Throwable ignored) {
            }
            return null;
        }
        try {
            // If close fails, content that was already read is discarded.
            stream.close();
            return content;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Runs {@code command} with stderr merged into stdout and returns its output ("" on error). Reading
     * stops after about 1,000,000 chars; the process is killed if it hasn't exited 3 s after that.
     */
    public static String runCommand(String... command) {
        // Off the phone, a system property names a class whose static run(String[]) answers for
        // the phone's own tools (null: not one of them, run the command here).
        String tools = System.getProperty("perf.shell.tools");
        if (tools != null) {
            try {
                Object answer = Class.forName(tools).getMethod("run", String[].class).invoke(null, (Object) command);
                if (answer != null) return (String) answer;
            } catch (Throwable e) {
                return "";
            }
        }
        Process process;
        BufferedReader reader;
        try {
            // Stderr is merged into stdout so error text comes back in the output and an unread
            // stderr pipe can't block the child.
            process = new ProcessBuilder(Arrays.copyOf(command, command.length)).redirectErrorStream(true).start();
            InputStream inputStream = process.getInputStream();
            Charset charset = Charsets.UTF_8;
            reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
        } catch (Exception e) {
            return "";
        }
        String output;
        try {
            char[] buffer = new char[8192];
            StringBuilder builder = new StringBuilder();
            // The cap is checked before each read, so output can overshoot by up to 8191 chars: at
            // 999,999 chars, one full read gives 1,008,191.
            while (builder.length() < 1000000) {
                int read = reader.read(buffer);
                if (read < 0) {
                    break;
                }
                builder.append(buffer, 0, read);
            }
            output = builder.toString();
        } catch (Throwable e) {
            try {
                DeviceDiagnostics.closeFinally(reader, e);
                throw e;
            } catch (Exception ignored) {
                return "";
            }
        }
        try {
            reader.close();
            // The reader is closed before waiting, so a child still writing gets a broken pipe.
            // The output is returned even if the child had to be killed.
            if (!process.waitFor(3L, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            return output;
        } catch (Exception e) {
            return "";
        }
    }

    /** Battery {@code current_now} and {@code voltage_now}, separated by a space. */
    @Override
    public final String getBatteryCurrentAndVoltage() {
        Set<String> unreadable = this.unreadablePaths;
        // Only current_now marks the pair; if either file fails, both are read by one cat from
        // then on.
        if (!unreadable.contains("/sys/class/power_supply/battery/current_now")) {
            String current = readFile("/sys/class/power_supply/battery/current_now");
            String voltage = readFile("/sys/class/power_supply/battery/voltage_now");
            if (current != null && voltage != null) {
                return StringUtils.trim(current).toString() + " " + StringUtils.trim(voltage).toString();
            }
            unreadable.add("/sys/class/power_supply/battery/current_now");
        }
        // cat prints the files in argument order, so the result keeps current before voltage.
        String output = runCommand("cat", "/sys/class/power_supply/battery/current_now",
                "/sys/class/power_supply/battery/voltage_now");
        SeriesIterable mapped = new SeriesIterable(new IterableWrapper(output, (byte) 2), new TypedFormatter((byte) 18), (byte) 2);
        return SequenceUtils.joinToString(new FilteredIterable(mapped, true, new TypedFormatter((byte) 19)), " ");
    }

    @Override
    public String getSurfaceFlingerList() {
        return dumpsys("SurfaceFlinger", "--list");
    }

    /**
     * Clients pass an index into this list, so its order matters.
     */
    public static final List<String> dnsServers = CollectionUtilsKt.listOf(new String[]{"1.1.1.1", "8.8.8.8"}); // CF, Google

    /**
     * `@stat` followed by the selected /proc/stat lines, then one `@policy <name> <related_cpus> = <freq>` line
     * per cpufreq policy. Policy names and CPU lists are read once; only the frequencies are read per call.
     */
    @Override
    public final String getCpuFreqStats() {
        // Concurrent first calls may each build the list. Both results are equal, so whichever
        // write lands last is fine.
        ArrayList<Pair> policies = this.cpuPolicies;
        if (policies == null) {
            // Direct listing first, `ls` when the directory can't be listed.
            final String CPUFREQ = "/sys/devices/system/cpu/cpufreq";
            String[] listed = new File(CPUFREQ).list();
            // File.list returns null when the directory can't be listed.
            Iterable<String> names = listed != null ? ArrayUtils.asList(listed) : StringUtils.lines(runCommand("ls", CPUFREQ));
            ArrayList<String> policyNames = new ArrayList<>(Iterables.collectionSizeOrDefault(names, 10));
            for (String name : names) policyNames.add(StringUtils.trim(name).toString());
            ArrayList<String> matching = new ArrayList<>();
            for (String name : policyNames) {
                // Only policyN entries are kept; other names in the directory are ignored.
                if (Pattern.compile("policy\\d+").matcher(name).matches()) matching.add(name);
            }
            // Sorting keeps the policy order the same from call to call.
            List<String> sorted = ListUtils.sortedWith(matching, new KeyComparator((byte) 5));
            policies = new ArrayList<>(Iterables.collectionSizeOrDefault(sorted, 10));
            for (String name : sorted) {
                String cpus = StringUtils.trim(readSysFile(CPUFREQ + "/" + name + "/related_cpus")).toString();
                policies.add(new Pair(name, cpus));
            }
            // The field is assigned only after the list is complete, so other threads never see it
            // half-filled.
            this.cpuPolicies = policies;
        }

        StringBuilder out = new StringBuilder("@stat\n");
        FilteringIterator lines = new FilteringIterator(
                new FilteredIterable(new IterableWrapper(readSysFile("/proc/stat"), (byte) 2), true, new TypedFormatter((byte) 20)));
        while (lines.hasNext()) {
            out.append((String) lines.next()).append('\n');
        }
        for (Pair pp : policies) {
            String name = (String) pp.first;
            String cpus = (String) pp.second;
            out.append("@policy ").append(name).append(' ').append(cpus).append(" = ")
                .append(StringUtils.trim(readSysFile("/sys/devices/system/cpu/cpufreq/" + name + "/scaling_cur_freq")).toString()).append('\n');
        }
        return out.toString();
    }

    /** `u0 <pkg>/` from the focused root task, else the selected lines of `dumpsys activity activities`. */
    @Override
    public final String getTopActivity() {
        // The activity dump is used only when the lookup returns null or has been turned off.
        String fg = getFocusedPackage();
        if (fg != null) return "u0 " + fg + "/";
        FilteredIterable focused = new FilteredIterable(
                new IterableWrapper(dumpsys("activity", "activities"), (byte) 2), true, new TypedFormatter((byte) 15));
        return SequenceUtils.joinToString(
            (Object) focused instanceof SliceableSequence ? ((SliceableSequence) (Object) focused).take() : new SubSequence(focused, 0, 4),
            "\n");
    }

    /**
     * GPU busy as a string: `kgsl <N> <M>` from the two numbers in {@code /sys/class/kgsl/kgsl-3d0/gpubusy},
     * else `pct <N>` from the leading 1-3 digits of {@code /sys/kernel/gpu/gpu_busy}, else "".
     */
    @Override
    public final String getGpuBusy() {
        Object r0Result = null;
            try {
                r0Result = StringUtils.trim(readSysFile("/sys/class/kgsl/kgsl-3d0/gpubusy")).toString();
            } catch (Throwable e) {
                r0Result = new Failure(e);
            }
            String r0 = (String) ((r0Result instanceof Failure) ? "" : r0Result);
        String kgsl = r0;
        // The pattern is anchored at both ends, so the content must be exactly two integers: "1234
        // 56789" gives "kgsl 1234 56789".
        Matcher kgslMatcher = Pattern.compile("^(\\d+)\\s+(\\d+)$").matcher(kgsl);
        MatchSequence kg = BaseFileEntry.match(kgslMatcher, 0, kgsl);
        if (kg != null) {
            return "kgsl " + ((IndexedView) kg.groups()).get(1) + " " + ((IndexedView) kg.groups()).get(2);
        }
            Object gResult = null;
            try {
                gResult = StringUtils.trim(readSysFile("/sys/kernel/gpu/gpu_busy")).toString();
            } catch (Throwable e) {
                gResult = new Failure(e);
            }
            String g = (String) ((gResult instanceof Failure) ? "" : gResult);
        String gpuBusy = g;
        // Only the start is anchored: "87 %" gives "pct 87" and "1234" gives "pct 123".
        Matcher busyMatcher = Pattern.compile("^(\\d{1,3})").matcher(gpuBusy);
        MatchSequence mp = BaseFileEntry.match(busyMatcher, 0, gpuBusy);
        return mp != null ? "pct " + ((IndexedView) mp.groups()).get(1) : "";
    }

    /** The selected lines after the `Current temperatures from HAL` header of `dumpsys thermalservice`. */
    @Override
    public final String getThermalTemps() {
        String dump = dumpsys("thermalservice");
        int hal = StringUtils.indexOf(6, dump, "Current temperatures from HAL", false);
        // Without the header there is nothing to select.
        if (hal < 0) return "";
        // The substring starts at the header, so its first line is the header itself.
        IterableWrapper lines = new IterableWrapper(dump.substring(hal), (byte) 2);
        // Skip the header line itself.
        Sequence rest = (Object) lines instanceof SliceableSequence ? ((SliceableSequence) (Object) lines).dropFirst() : new CountedSequence(lines, 1);
        SeriesIterable mapped = new SeriesIterable(rest, new TypedFormatter((byte) 16), (byte) 1);
        return SequenceUtils.joinToString(new FilteredIterable(mapped, true, new TypedFormatter((byte) 17)), "\n");
    }

    /** Battery and CPU limits: `bat.<name>=<value>` and `cpuN.max=<freq>` lines; non-numeric values are empty. */
    @Override
    public final String getCpuAndBatteryLimits() {
        final String BAT = "/sys/class/power_supply/battery";
        StringBuilder sb = new StringBuilder();
        for (String n : (List<String>) CollectionUtilsKt.listOf(new String[]{"charge_full_design", "charge_full", "cycle_count"})) {
            sb.append("bat.").append(n).append('=').append(readNumber(BAT + "/" + n)).append('\n');
        }
        // Same listing fallback as getCpuFreqStats.
        final String CPUDIR = "/sys/devices/system/cpu";
        String[] listed = new File(CPUDIR).list();
        Iterable<String> names = listed != null ? ArrayUtils.asList(listed) : StringUtils.lines(runCommand("ls", CPUDIR));
        ArrayList<String> mapped = new ArrayList<>(Iterables.collectionSizeOrDefault(names, 10));
        for (String name : names) mapped.add(StringUtils.trim(name).toString());
        ArrayList<String> cpus = new ArrayList<>();
        for (String n : mapped) {
            // A whole-name match keeps only cpuN and drops names such as cpufreq or online.
            if (Pattern.compile("cpu\\d+").matcher(n).matches()) cpus.add(n);
        }
        for (String c : (List<String>) ListUtils.sortedWith(cpus, new KeyComparator((byte) 6))) {
            sb.append(c).append(".max=").append(readNumber(CPUDIR + "/" + c + "/cpufreq/cpuinfo_max_freq")).append('\n');
        }
        return sb.toString();
    }

    /** `dumpsys SurfaceFlinger --latency <layer>`; "" for an empty, over-long or multi-line layer name. */
    @Override
    public final String getSurfaceLatency(String layerName) {
        // This limits what a client can pass through as a dumpsys argument.
        if (layerName.isEmpty() || layerName.length() > 512) return "";
        for (int ci = 0; ci < layerName.length(); ci++)
            if (layerName.charAt(ci) == '\n' || layerName.charAt(ci) == '\r' || layerName.charAt(ci) == '\0') return "";
        return dumpsys("SurfaceFlinger", "--latency", layerName);
    }

    /** `getprop gsm.network.type`, trimmed. */
    @Override
    public final String getNetworkType() {
        return StringUtils.trim(runCommand("getprop", "gsm.network.type")).toString();
    }

    /** Which read paths work in this process ("ok <N>B" / "FAIL", with timings), plus the focused app and uid. */
    @Override
    public final String getDiagnostics() {
        StringBuilder d = new StringBuilder();
            long dT0 = System.nanoTime();
            // Each probe is timed on its own, in microseconds.
            String dIlist = dumpService("SurfaceFlinger", new String[]{"--list"});
            d.append("binderDump=").append((dIlist != null && !dIlist.isEmpty()) ? ("ok " + dIlist.length() + "B") : "FAIL")
                .append(" in ").append((System.nanoTime() - dT0) / 1000).append("us\n");
            long dT1 = System.nanoTime();
            String dStat = readFile("/proc/stat");
            d.append("directRead=").append((dStat != null && !dStat.isEmpty()) ? ("ok " + dStat.length() + "B") : "FAIL")
                .append(" in ").append((System.nanoTime() - dT1) / 1000).append("us\n");
            String dBat = readFile("/sys/class/power_supply/battery/current_now");
            // A FAIL here means getBatteryCurrentAndVoltage reads through cat.
            d.append("directReadBattery=").append((dBat != null && !dBat.isEmpty()) ? "ok" : "FAIL (uses cat)").append('\n');
            String dCpufreq = readFile("/sys/devices/system/cpu/cpufreq/policy0/scaling_cur_freq");
            d.append("directReadCpufreq=").append((dCpufreq != null && !dCpufreq.isEmpty()) ? "ok" : "FAIL (uses cat)").append('\n');
            String dFg = getFocusedPackage();
            d.append("focusedApp=").append(dFg != null ? dFg : "FAIL").append('\n');
            d.append("uid=").append(android.os.Process.myUid()).append('\n');
        return d.toString();
    }

    /**
     * `ping -n -c <count> -i 0.5 -W 1 <dnsServers[index]>`, with the count clamped to 1..10; "" for an
     * unknown index.
     */
    @Override
    public final String ping(int dnsIndex, int probeCount) {
        String ip = ListUtils.getOrNull(dnsServers, dnsIndex);
        if (ip == null) return "";
        // A setting points every probe at another host (127.0.0.1 off the phone).
        ip = System.getProperty("perf.ping.target", ip);
        // The count is clamped, so 0 becomes 1 and 50 becomes 10. At a 0.5 s interval with a 1 s
        // wait, ten probes keep runCommand blocked for about 5.5 s.
        return runCommand("ping", "-n", "-c", String.valueOf(PhoneChecks.clampInt(probeCount, 1, 10)),
                "-i", "0.5", "-W", "1", ip);
    }

    /**
     * Dumps a system service straight through its binder (from {@code ServiceManager.getService}, cached
     * while alive) into a pipe. Returns null if the service can't be found or the dump fails.
     */
    public final String dumpService(String name, String[] args) {
        IBinder binder = null;
        // The lock covers only the lookup, not the dump, so slow dumps of different services don't
        // wait on each other.
        synchronized (this.binderCache) {
            binder = this.binderCache.get(name);
            if (binder != null && !binder.isBinderAlive()) {
                binder = null;
            }
            if (binder == null) {
                try {
                    // ServiceManager isn't public API, so it is reached by reflection.
                    Class<?> CLS = Class.forName("android.os.ServiceManager");
                    Object value =CLS.getMethod("getService", String.class).invoke(null, name);
                    binder = value instanceof IBinder ? (IBinder) value : null;
                } catch (Throwable th) {
                    binder = null;
                }
                // A null result isn't cached, so a missing service is looked up again on the next
                // call.
                if (binder != null) {
                    this.binderCache.put(name, binder);
                }
            }
        }
        if (binder == null) {
            return null;
        }
        try {
            // The reader thread drains the pipe while the dump runs. Without it, a dump larger
            // than the pipe buffer would block binder.dump indefinitely.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        StringBuilder out = new StringBuilder();
            Thread reader = new Thread(new TaskRunnable(pipe, out, (byte) 11));
            reader.start();
            try {
                binder.dump(pipe[1].getFileDescriptor(), args);
            } finally {
                pipe[1].close(); // closing the write end ends the reader's input
            }
            // After 3 s, whatever output has been gathered is returned. The reader may still be
            // appending, so the copy is taken under the builder's lock.
            reader.join(3000L);
            synchronized (out) {
                return out.toString();
            }
        } catch (Throwable th) {
            // A null here makes dumpsys turn the binder path off for good.
            return null;
        }
    }

    /**
     * `dumpsys <name> <args...>`: a direct binder dump first; once that fails, the `dumpsys` command is
     * used for every later call.
     */
    public final String dumpsys(String name, String... args) {
        if (this.binderAvailable) {
            String out = dumpService(name, Arrays.copyOf(args, args.length));
            if (out != null) {
                return out;
            }
            // Any null, including one from a service that wasn't found, sends every later call for
            // every service to the command.
            this.binderAvailable = false;
        }
        ArrayList<String> toks = new ArrayList<>(3);
        toks.add("dumpsys");
        toks.add(name);
        if (args.length > 0) {
            toks.ensureCapacity(toks.size() + args.length);
            Collections.addAll(toks, args);
        }
        return runCommand(toks.toArray(new String[0]));
    }

    /**
     * Package of the focused root task's top activity via the hidden ActivityTaskManager service, or null.
     * The lookup is turned off after its first failure.
     */
    public final String getFocusedPackage() {
        if (this.focusLookupEnabled) {
            try {
                // ActivityTaskManager is hidden API, reached by reflection. Any throwable turns
                // the lookup off for the process lifetime.
                Class<?> cls = Class.forName("android.app.ActivityTaskManager");
                Object taskManager = cls.getMethod("getService").invoke(null);
                // When no task is focused this yields null, which returns null without turning the
                // lookup off.
                Object task = taskManager.getClass().getMethod("getFocusedRootTaskInfo").invoke(taskManager);
                Object top = task != null ? task.getClass().getField("topActivity").get(task) : null;
                ComponentName comp = top instanceof ComponentName ? (ComponentName) top : null;
                return comp != null ? comp.getPackageName() : null;
            } catch (Throwable th) {
                this.focusLookupEnabled = false;
                return null;
            }
        }
        return null;
    }

    /** The trimmed file content if it is an integer (optional sign, 1-12 digits), else "". */
    public final String readNumber(String path) {
        Object result = null;
            try {
                result = StringUtils.trim(readSysFile(path)).toString();
            } catch (Throwable x) {
                result = new Failure(x);
            }
            String s = (String) ((result instanceof Failure) ? "" : result);
        // "4000000" and "-250" pass. "+5", "N/A" and 13 or more digits give "".
        Pattern pattern = Pattern.compile("-?\\d{1,12}");
        return pattern.matcher(s).matches() ? s : "";
    }

    /** Paths whose direct read failed once; they are read with `cat` from then on. */
    public final Set<String> unreadablePaths;

    /**
     * Never returns null: the direct read is tried first, else cat output ("" on error). A path
     * that fails once is never read directly again.
     */
    public final String readSysFile(String path) {
        Set<String> unreadable = this.unreadablePaths;
        if (!unreadable.contains(path)) {
            String content = readFile(path);
            if (content != null) {
                return content;
            }
            unreadable.add(path);
        }
        return runCommand("cat", path);
    }
}
