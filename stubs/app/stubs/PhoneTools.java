package app.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's compositor and system tools that PerfUserService runs: dumpsys
 * (SurfaceFlinger --list and --latency, thermalservice, activity activities), getprop, and cat
 * and ls of /sys and /proc. PerfUserService.runCommand hands each command to {@link #run} when
 * the system property perf.shell.tools names this class; null lets a command run on this
 * machine (ping). Everything comes from input the run sets as system properties:
 * <ul>
 * <li>phone.layer: a layer that draws frames; phone.fps: its frame rate (default 60)</li>
 * <li>phone.layers: more layer names, comma separated, that draw none</li>
 * <li>phone.refresh: the display's refresh rate in Hz (default 60)</li>
 * <li>phone.focus: the focused app's package</li>
 * <li>phone.temps: thermal sensors as name=celsius, comma separated</li>
 * <li>phone.prop.NAME: what getprop NAME prints</li>
 * <li>phone.root: a folder standing for the phone's file system (cat and ls read root + path)</li>
 * </ul>
 */
public final class PhoneTools {
    /**
     * Frames lie on a fixed grid from this instant, so a frame keeps its timestamp from one call
     * to the next, as SurfaceFlinger's do. Timestamps are CLOCK_MONOTONIC-like nanoseconds.
     */
    public static final long EPOCH = System.nanoTime();

    public static String run(String[] command) {
        switch (command[0]) {
            case "dumpsys":
                return dumpsys(command);
            case "getprop":
                return command.length > 1 ? System.getProperty("phone.prop." + command[1], "") + "\n" : "";
            case "cat":
                return cat(command);
            case "ls":
                return ls(command);
            default:
                return null;
        }
    }

    /**
     * The phone's thermal service dumps its temperatures (the same text as dumpsys thermalservice
     * above); Robolectric's own thermalservice binder dumps nothing. Its binder is swapped for one
     * that dumps that text and still hands PowerManager the same IThermalService, so PowerManager
     * keeps working (marking the service unavailable instead leaves every PowerManager null).
     */
    public static void installThermalService() throws Exception {
        java.lang.reflect.Field services = org.robolectric.shadows.ShadowServiceManager.class.getDeclaredField("binderServices");
        services.setAccessible(true);
        Object entry = ((java.util.Map<?, ?>) services.get(null)).get("thermalservice");
        java.lang.reflect.Method getBinder = entry.getClass().getDeclaredMethod("getBinder");
        getBinder.setAccessible(true);
        android.os.IBinder original = (android.os.IBinder) getBinder.invoke(entry);
        String descriptor = "android.os.IThermalService";
        android.os.Binder dumping = new android.os.Binder() {
            @Override
            public void dump(java.io.FileDescriptor fd, String[] args) {
                try {
                    // Not closed: the caller owns the descriptor.
                    new java.io.FileOutputStream(fd).write(dumpsys(new String[]{"dumpsys", "thermalservice"}).getBytes(StandardCharsets.UTF_8));
                } catch (java.io.IOException ignored) {
                }
            }
        };
        dumping.attachInterface(original.queryLocalInterface(descriptor), descriptor);
        java.lang.reflect.Field cached = entry.getClass().getDeclaredField("cachedBinder");
        cached.setAccessible(true);
        cached.set(entry, dumping);
    }

    static String dumpsys(String[] command) {
        String service = command.length > 1 ? command[1] : "";
        List<String> args = Arrays.asList(command).subList(Math.min(2, command.length), command.length);
        StringBuilder out = new StringBuilder();
        if (service.equals("SurfaceFlinger") && args.contains("--list")) {
            for (String layer : layers()) out.append(layer).append('\n');
        } else if (service.equals("SurfaceFlinger") && args.size() == 2 && args.get(0).equals("--latency")) {
            latency(args.get(1), out);
        } else if (service.equals("thermalservice")) {
            out.append("IsStatusOverride: false\nThermalEventListeners:\n\tcallbacks: 0\nHAL Ready: true\n");
            out.append("Current temperatures from HAL:\n");
            for (String sensor : list("phone.temps")) {
                int eq = sensor.indexOf('=');
                if (eq < 0) continue;
                String name = sensor.substring(0, eq).trim();
                out.append("\tTemperature{mValue=").append(Double.parseDouble(sensor.substring(eq + 1).trim()))
                        .append(", mType=").append(thermalType(name)).append(", mName=").append(name)
                        .append(", mStatus=0}\n");
            }
            out.append("Current cooling devices from HAL:\n");
        } else if (service.equals("activity") && args.contains("activities")) {
            String focus = System.getProperty("phone.focus", "");
            if (!focus.isEmpty()) {
                out.append("  ResumedActivity: ActivityRecord{").append(Integer.toHexString(focus.hashCode()))
                        .append(" u0 ").append(focus).append("/.MainActivity t").append(Math.abs(focus.hashCode() % 1000))
                        .append("}\n");
            }
        } else if (!service.equals("SurfaceFlinger")) {
            out.append("Can't find service: ").append(service).append('\n');
        }
        return out.toString();
    }

    /**
     * The refresh period, then 127 rows of desired-present, actual-present and frame-ready
     * times: the layer's last frames on its frame-rate grid up to now.
     */
    static void latency(String layer, StringBuilder out) {
        long vsync = Math.round(1e9 / Double.parseDouble(System.getProperty("phone.refresh", "60")));
        out.append(vsync).append('\n');
        if (!layer.equals(System.getProperty("phone.layer"))) return;
        double fps = Double.parseDouble(System.getProperty("phone.fps", "60"));
        long framePeriod = Math.round(1e9 / fps);
        // The layer has been drawing all along: the last 127 frames up to now.
        long last = Math.floorDiv(System.nanoTime() - EPOCH, framePeriod);
        for (long k = last - 126; k <= last; k++) {
            long present = EPOCH + k * framePeriod;
            if (present <= vsync) {
                out.append("0\t0\t0\n");
                continue;
            }
            out.append(present - vsync).append('\t').append(present).append('\t').append(present - vsync / 2).append('\n');
        }
    }

    static List<String> layers() {
        List<String> names = new ArrayList<>(list("phone.layers"));
        String drawing = System.getProperty("phone.layer");
        if (drawing != null && !drawing.isEmpty()) names.add(drawing);
        return names;
    }

    static int thermalType(String name) {
        String n = name.toLowerCase();
        if (n.startsWith("cpu")) return 0;
        if (n.startsWith("gpu")) return 1;
        if (n.startsWith("battery")) return 2;
        if (n.startsWith("skin")) return 3;
        return -1;
    }

    static List<String> list(String property) {
        List<String> items = new ArrayList<>();
        for (String item : System.getProperty(property, "").split(",")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }

    static File onPhone(String path) {
        String root = System.getProperty("phone.root");
        return root == null ? null : new File(root, path);
    }

    /** cat's output (errors merged, as runCommand merges stderr). */
    static String cat(String[] command) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < command.length; i++) {
            File file = onPhone(command[i]);
            try {
                if (file == null || !file.isFile()) throw new java.io.IOException();
                out.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                out.append("cat: ").append(command[i]).append(": No such file or directory\n");
            }
        }
        return out.toString();
    }

    static String ls(String[] command) {
        String path = command.length > 1 ? command[command.length - 1] : "/";
        File dir = onPhone(path);
        String[] names = dir == null ? null : dir.list();
        if (names == null) return "ls: " + path + ": No such file or directory\n";
        Arrays.sort(names);
        StringBuilder out = new StringBuilder();
        for (String name : names) out.append(name).append('\n');
        return out.toString();
    }
}
