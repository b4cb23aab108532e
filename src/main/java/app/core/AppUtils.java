package app.core;

import android.content.Context;

/**
 * Static helpers of the app (run, battery and report maths). The area code adds its members
 * below; the class is abstract and non-final because FileRecord extends it.
 */
public abstract class AppUtils {

    // --- A4: battery units and saved battery runs ---

    /**
     * CURRENT_NOW in mA. Phones report mA or µA: a magnitude up to 20000 counts as mA unless the
     * charge counter suggested micro units, anything else is divided by 1000.
     */
    public static Double currentMilliamps(long raw, Boolean micro) {
        if (raw == 0L || raw == Long.MIN_VALUE) {
            // 0 and Long.MIN_VALUE are what BatteryManager gives when the gauge has no reading.
            return null;
        }
        return !Boolean.TRUE.equals(micro) && Math.abs(raw) <= 20000L ? (double) raw : raw / 1000.0;
    }

    /** Power into or out of the battery, in W, from CURRENT_NOW and the voltage in mV. */
    public static Double powerWatts(long raw, int millivolts, Boolean micro) {
        Double milliamps = currentMilliamps(raw, micro);
        return milliamps != null ? Math.abs(milliamps) * millivolts / 1000000.0 : null;
    }

    /**
     * The saved run of a battery test mode ("sec,level,tempC,watts,mA;..." in prefs "battery"), or
     * null when there is none. Empty fields read back as null.
     */
    public static java.util.ArrayList loadSamples(android.content.Context context, String mode) {
        String text = context.getSharedPreferences("battery", Context.MODE_PRIVATE).getString(mode, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        java.util.ArrayList<BatterySample> samples = new java.util.ArrayList<>();
        for (String row : text.split(";")) {
            String[] f = row.split(",", -1);
            if (f.length != 5) {
                continue;
            }
            try {
                samples.add(new BatterySample(Integer.parseInt(f[0]), Integer.parseInt(f[1]), orNull(f[2]), orNull(f[3]), orNull(f[4])));
            } catch (NumberFormatException e) {
                // A damaged row is skipped rather than losing the whole run.
            }
        }
        return samples.isEmpty() ? null : samples;
    }

    public static Double orNull(String field) {
        return field.isEmpty() ? null : Double.valueOf(field);
    }

    // --- A3: long gaming run maths ---

    /** A run's length as a headline: under an hour ("45", "min"), else ("1:02", "") for h:mm. */
    public static Pair<String, String> timeParts(Run run) {
        int sec = Math.max(0, run.durationSeconds());
        if (sec < 3600) return new Pair<>(String.valueOf(sec / 60), "min");
        return new Pair<>(String.format(java.util.Locale.US, "%d:%02d", sec / 3600, sec / 60 % 60), "");
    }

    /** "45 min" or "3 h 5 min". */
    public static String formatDuration(int seconds) {
        int min = Math.max(0, seconds) / 60;
        return min >= 60 ? (min / 60) + " h " + (min % 60) + " min" : min + " min";
    }

    /** "Fight at 12:30, Loading at 20:01" (m:ss from the run start); "" without markers. */
    public static String describeMarkers(java.util.List<RunMarker> markers) {
        StringBuilder sb = new StringBuilder();
        for (RunMarker m : markers) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(m.kind.label).append(" at ").append(String.format(java.util.Locale.US, "%d:%02d", m.sec / 60, m.sec % 60));
        }
        return sb.toString();
    }

    /**
     * Battery % used per hour off the charger: the level falls between unplugged points over the
     * unplugged time. Null when under 2 % was used or there is no unplugged time.
     */
    public static Double batteryDrainPerHour(java.util.List<SamplePoint> points) {
        int used = 0, seconds = 0;
        for (int i = 1; i < points.size(); i++) {
            SamplePoint a = points.get(i - 1), b = points.get(i);
            if (a.plugged || b.plugged) continue;
            seconds += b.sec - a.sec;
            if (b.pct < a.pct) used += a.pct - b.pct;
        }
        return used < 2 || seconds <= 0 ? null : used * 3600.0 / seconds;
    }

    /** The highest battery temperature of the points, or null when none was read. */
    public static Double maxBatteryTemp(java.util.List<SamplePoint> points) {
        Double max = null;
        for (SamplePoint p : points) if (p.batC != null && (max == null || p.batC > max)) max = p.batC;
        return max;
    }

    /** True when more than half of the points were taken on the charger. */
    public static boolean mostlyOnCharger(java.util.List<SamplePoint> points) {
        int plugged = 0;
        for (SamplePoint p : points) if (p.plugged) plugged++;
        return plugged * 2 > points.size();
    }

    /** "Cooler on, High graphics" from what the run was set up with; null when nothing was set. */
    public static String describeSettings(Run run) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        if (run.cooler != null) parts.add(run.cooler ? "Cooler on" : "No cooler");
        if (run.graphics != null) parts.add(run.graphics + " graphics");
        return parts.isEmpty() ? null : String.join(", ", parts);
    }

    /** Average FPS of the games, weighted by how long each was played; null without games. */
    public static Double averageFps(java.util.List<Segment> segments) {
        double sum = 0;
        int seconds = 0;
        for (Segment s : segments) {
            int len = Math.max(1, s.endSec - s.startSec);
            sum += s.avgFps * len;
            seconds += len;
        }
        return seconds == 0 ? null : sum / seconds;
    }

    // --- A1: phone info ---

    /**
     * The GPU's GL_RENDERER and GL_VERSION strings, read from a 1x1 offscreen OpenGL ES context
     * made and torn down here; Pair(null, null) when EGL can't give one.
     */
    public static Pair readGpuInfo() {
        android.opengl.EGLDisplay display = android.opengl.EGL14.EGL_NO_DISPLAY;
        android.opengl.EGLContext context = android.opengl.EGL14.EGL_NO_CONTEXT;
        android.opengl.EGLSurface surface = android.opengl.EGL14.EGL_NO_SURFACE;
        try {
            display = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == android.opengl.EGL14.EGL_NO_DISPLAY
                    || !android.opengl.EGL14.eglInitialize(display, version, 0, version, 1)) {
                return new Pair(null, null);
            }
            int[] attribs = {android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
                android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT, android.opengl.EGL14.EGL_NONE};
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            int[] count = new int[1];
            if (!android.opengl.EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return new Pair(null, null);
            }
            context = android.opengl.EGL14.eglCreateContext(display, configs[0], android.opengl.EGL14.EGL_NO_CONTEXT,
                new int[]{android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, android.opengl.EGL14.EGL_NONE}, 0);
            surface = android.opengl.EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{android.opengl.EGL14.EGL_WIDTH, 1, android.opengl.EGL14.EGL_HEIGHT, 1, android.opengl.EGL14.EGL_NONE}, 0);
            if (context == null || context == android.opengl.EGL14.EGL_NO_CONTEXT || surface == null
                    || !android.opengl.EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return new Pair(null, null);
            }
            return new Pair(android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER),
                android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VERSION));
        } catch (Throwable e) {
            return new Pair(null, null);
        } finally {
            try {
                if (display != null && display != android.opengl.EGL14.EGL_NO_DISPLAY) {
                    android.opengl.EGL14.eglMakeCurrent(display, android.opengl.EGL14.EGL_NO_SURFACE,
                        android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
                    if (surface != null && surface != android.opengl.EGL14.EGL_NO_SURFACE) {
                        android.opengl.EGL14.eglDestroySurface(display, surface);
                    }
                    if (context != null && context != android.opengl.EGL14.EGL_NO_CONTEXT) {
                        android.opengl.EGL14.eglDestroyContext(display, context);
                    }
                    android.opengl.EGL14.eglTerminate(display);
                }
            } catch (Throwable ignored) {
                // Tearing down a half-made context can fail too; the strings are already read.
            }
        }
    }
}
