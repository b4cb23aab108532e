package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers shared by many screens: rounding, byte hashing, closing with a cause, small set
 * and count builders, dates, and the dark/light look (getThemeMode, setLightMode, applyThemeBars).
 * The areas add their app members below. Abstract and non-final because ChartFunctionBase extends
 * it.
 */
public abstract class DeviceDiagnostics {
    /** Preferences file and key of the dark/light choice; dark when nothing is saved. */
    public static final String THEME_PREFS = "theme";
    public static final String THEME_LIGHT_KEY = "light";

    /** Rounds half up to an int, clamped to the int range; NaN has no int and throws. */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    public static int roundFloatToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    public static int hashBytes(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }

    /**
     * Closes the resource at the end of a use block. With no failure a close failure propagates;
     * after a failure it is added to that failure as suppressed, so the first one stays.
     */
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        if (resource == null) {
            return;
        }
        if (cause == null) {
            try {
                resource.close();
            } catch (Exception e) {
                throw DeviceDiagnostics.<RuntimeException>sneaky(e);
            }
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    /** Rethrows a checked exception unchanged, as the code this replaces did. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** A set of the elements in their order. */
    public static Set setOf(Object[] elements) {
        LinkedHashSet set = new LinkedHashSet(MapFactory.mapCapacity(elements.length));
        set.addAll(Arrays.asList(elements));
        return set;
    }

    /** Counts the elements by the key the collection gives each of them, in first-seen order. */
    public static LinkedHashMap countOccurrences(IndexedCollection grouping) {
        LinkedHashMap counts = new LinkedHashMap();
        Iterator it = grouping.iterator2();
        while (it.hasNext()) {
            Object key = grouping.indexOf(it.next());
            Integer count = (Integer) counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
        }
        return counts;
    }

    /** Today's local date as "yyyy-MM-dd". */
    public static String todayDate() {
        return LocalDate.now().toString();
    }

    /** Days since 1970-01-01 of a "yyyy-MM-dd" date. */
    public static int parseDateToDays(String date) {
        return (int) LocalDate.parse(date).toEpochDay();
    }

    /** The palette of the saved look: one of the two Palette singletons. */
    public static Palette getThemeMode(Context context) {
        boolean light = context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE).getBoolean(THEME_LIGHT_KEY, false);
        return light ? Palette.LIGHT : Palette.DARK;
    }

    /** Saves the look; screens recreate themselves to show it. */
    public static void setLightMode(Context context, boolean light) {
        context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE).edit().putBoolean(THEME_LIGHT_KEY, light).apply();
    }

    /** Colours the status and navigation bars with the palette's background and matching icons. */
    public static void applyThemeBars(Activity activity, Palette palette) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.setStatusBarColor(palette.background);
        window.setNavigationBarColor(palette.background);
        View decor = window.getDecorView();
        WindowInsetsController controller = decor.getWindowInsetsController();
        if (controller != null) {
            int lightBars = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            controller.setSystemBarsAppearance(palette.isDark ? 0 : lightBars, lightBars);
        }
    }

    // --- A4: battery tests, battery health history, charge alarm, throttling figures ---

    /** Opens the battery test in the given mode (charge, full, bypass, drain, video). */
    public static void startBatteryTest(com.bravara.fpsmeter.MainActivity activity, String mode) {
        activity.startActivity(new android.content.Intent(activity, com.bravara.fpsmeter.ui.BatteryTestActivity.class).putExtra("mode", mode));
    }

    /** Each throttle sample's rate as a whole % of the run's top rate, in sample order. */
    public static java.util.List<Integer> toPercentages(java.util.List samples) {
        double top = 0;
        for (Object o : samples) {
            top = Math.max(top, ((ThermalSample) o).rate);
        }
        java.util.ArrayList<Integer> out = new java.util.ArrayList<>();
        for (Object o : samples) {
            out.add(top > 0 ? roundToInt(((ThermalSample) o).rate * 100.0 / top) : 0);
        }
        return out;
    }

    /** % of the top rate kept at the end: the mean of the last three samples (30 s), or null. */
    public static Integer recentScore(java.util.List samples) {
        java.util.List<Integer> pcts = toPercentages(samples);
        if (pcts.isEmpty()) {
            return null;
        }
        java.util.List<Integer> tail = pcts.subList(Math.max(0, pcts.size() - 3), pcts.size());
        double sum = 0;
        for (Integer p : tail) {
            sum += p;
        }
        return roundToInt(sum / tail.size());
    }

    /** The lowest % of the top rate over the run, or null. */
    public static Integer minPercentage(java.util.List samples) {
        java.util.List<Integer> pcts = toPercentages(samples);
        return pcts.isEmpty() ? null : java.util.Collections.min(pcts);
    }

    /**
     * The battery health history (prefs "battery", key "health": one
     * "day,health,fullMah,designMah,cycles,source" line per entry), sorted by day. Empty cells are
     * null.
     */
    public static java.util.ArrayList<BatteryHealthEntry> loadBatteryHistory(Context context) {
        java.util.ArrayList<BatteryHealthEntry> entries = new java.util.ArrayList<>();
        String text = context.getSharedPreferences("battery", Context.MODE_PRIVATE).getString("health", null);
        if (text == null) {
            return entries;
        }
        for (String line : text.split("\n")) {
            String[] f = line.split(",", -1);
            if (f.length != 6 || f[0].isEmpty() || f[5].isEmpty()) {
                continue;
            }
            entries.add(new BatteryHealthEntry(f[0], cell(f[1]), cell(f[2]), cell(f[3]), cell(f[4]), f[5]));
        }
        java.util.Collections.sort(entries, new KeyComparator((byte) 0));
        return entries;
    }

    public static Integer cell(String text) {
        return NumberParser.parseIntOrNull(text);
    }

    /** Keeps one entry per day and source: a new one replaces that day's entry of the same source. */
    public static void saveBatteryHistory(Context context, BatteryHealthEntry entry) {
        java.util.ArrayList<BatteryHealthEntry> entries = loadBatteryHistory(context);
        java.util.Iterator<BatteryHealthEntry> it = entries.iterator();
        while (it.hasNext()) {
            BatteryHealthEntry old = it.next();
            if (old.day.equals(entry.day) && old.source.equals(entry.source)) {
                it.remove();
            }
        }
        entries.add(entry);
        java.util.Collections.sort(entries, new KeyComparator((byte) 0));
        context.getSharedPreferences("battery", Context.MODE_PRIVATE).edit()
                .putString("health", ListUtils.joinToString(entries, "\n", new TypedFormatter((byte) 0), 30)).apply();
    }

    /**
     * Records today's fuel-gauge entry: full and design mAh and cycles from the shell
     * (/sys/class/power_supply/battery) when it is connected, else the charge counter over the level
     * (only from 20%, where a whole percent stays small), the cycle-count extra and the power
     * profile. Without force it runs at most once a day (MainActivity calls it on every start).
     */
    public static void recordGaugeEntry(Context context, boolean force) {
        String today = todayDate();
        if (!force) {
            for (BatteryHealthEntry e : loadBatteryHistory(context)) {
                if (e.day.equals(today) && e.source.equals("gauge")) {
                    return;
                }
            }
        }
        Integer full = null;
        Integer design = null;
        Integer cycles = null;
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(context);
        if (shell.getState() == ServiceState.READY) {
            java.util.Map map;
            try {
                map = DeviceInfoUtils.parseKeyValues(shell.getToken());
            } catch (Throwable e) {
                map = java.util.Collections.emptyMap();
            }
            design = DeviceInfoUtils.normalizeFrequency(longOrNull((String) map.get("bat.charge_full_design")));
            full = DeviceInfoUtils.normalizeFrequency(longOrNull((String) map.get("bat.charge_full")));
            Long c = longOrNull((String) map.get("bat.cycle_count"));
            cycles = c != null && c >= 0 ? Integer.valueOf(c.intValue()) : null;
        }
        android.content.Intent sticky = context.registerReceiver(null, new android.content.IntentFilter("android.intent.action.BATTERY_CHANGED"));
        android.os.BatteryManager bm = context.getSystemService(android.os.BatteryManager.class);
        if (full == null && bm != null) {
            int counter = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            int pct = bm.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (counter > 0 && pct >= 20 && pct <= 100) {
                full = DeviceInfoUtils.normalizeFrequency((long) (counter / (pct / 100.0)));
            }
        }
        if (cycles == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && sticky != null) {
            int c = sticky.getIntExtra("android.os.extra.CYCLE_COUNT", -1);
            cycles = c >= 0 ? Integer.valueOf(c) : null;
        }
        if (design == null) {
            design = PhoneChecks.readPowerProfileCapacity(context);
        }
        if (full == null && design == null && cycles == null) {
            return;
        }
        Integer health = full != null && design != null && design > 0
                ? Integer.valueOf(Math.min(100, roundToInt(full * 100.0 / design))) : null;
        saveBatteryHistory(context, new BatteryHealthEntry(today, health, full, design, cycles, "gauge"));
    }

    public static Long longOrNull(String text) {
        return text == null ? null : NumberParser.parseLongOrNull(text.trim());
    }

    /**
     * The charge alarm's level buttons; a tap saves the level through ChargeAlarmTask, which
     * restarts the service if the alarm is on and rebuilds this row.
     */
    public static void addChargeLimitButtons(android.widget.LinearLayout row, CompareDialog ui,
            com.bravara.fpsmeter.MainActivity activity, TestLauncher launcher) {
        int current = activity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).getInt("level", 80);
        for (int level : new int[]{80, 85, 90, 95}) {
            android.widget.TextView button = CompareDialog.makeButton(ui, level + "%", level == current,
                    new ChargeAlarmTask(activity, level, launcher, row, ui), 4);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (row.getChildCount() > 0) {
                params.setMarginStart(ui.toPx(8));
            }
            row.addView(button, params);
        }
    }

    /** Rebuilds the level row so the picked level shows as selected. */
    public static void refreshChargeAlarm(android.widget.LinearLayout row, CompareDialog ui,
            com.bravara.fpsmeter.MainActivity activity, TestLauncher launcher) {
        row.removeAllViews();
        addChargeLimitButtons(row, ui, activity, launcher);
    }

    // --- A1: device name and the compatibility check ---

    /** The name the user gave the phone in settings, else brand and model. */
    public static String getDeviceName(android.content.Context context) {
        String name;
        try {
            name = android.provider.Settings.Global.getString(context.getContentResolver(), "device_name");
        } catch (Throwable e) {
            name = null;
        }
        // A blank name, or one that only repeats the model, says less than brand and model.
        if (name == null || name.trim().isEmpty() || name.equalsIgnoreCase(android.os.Build.MODEL)) {
            name = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        }
        return name;
    }

    /**
     * The compatibility check: reads each Feature once on this phone, in the order of
     * CheckCatalog's two groups. Shell-only readings are NEEDS_CONNECTION while the shell is not
     * READY. Runs on a worker thread (it waits half a second for the CPU load).
     */
    public static ScanResult collectDiagnostics(android.app.Activity activity) {
        android.content.Context context = activity.getApplicationContext();
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(context);
        boolean ready = shell.getState() == ServiceState.READY;
        java.util.ArrayList<ListItem> items = new java.util.ArrayList<>();
        Status needsShell = Status.NEEDS_CONNECTION;

        items.add(ready ? new ListItem(Feature.SHIZUKU, Status.OK, shell.getSourceName(), null)
            : new ListItem(Feature.SHIZUKU, Status.NOT_CONNECTED, null, null));
        // Frame timings and the app in front come only through the shell.
        items.add(new ListItem(Feature.FPS, ready ? Status.OK : needsShell, null, null));
        items.add(new ListItem(Feature.DETECT, ready ? Status.OK : needsShell, null, null));
        items.add(new ListItem(Feature.OVERLAY,
            android.provider.Settings.canDrawOverlays(context) ? Status.OK : Status.ALLOW, null, null));
        android.view.Display display = context.getSystemService(android.hardware.display.DisplayManager.class)
            .getDisplay(android.view.Display.DEFAULT_DISPLAY);
        if (display != null) {
            float best = display.getRefreshRate();
            for (android.view.Display.Mode mode : display.getSupportedModes()) {
                best = Math.max(best, mode.getRefreshRate());
            }
            items.add(new ListItem(Feature.SCREEN, Status.OK, String.valueOf(Math.round(best)), " Hz"));
        } else {
            items.add(new ListItem(Feature.SCREEN, Status.MISSING, null, null));
        }

        // Sensor types: 0 is the CPU, 3 the phone's skin.
        java.util.List temps = ready ? TemperatureParser.parseTemperatures(String.valueOf(shell.getAddress()))
            : java.util.Collections.emptyList();
        items.add(tempItem(Feature.CPU_TEMP, ready, TemperatureParser.maxPositiveReading(temps, 0)));
        items.add(tempItem(Feature.BODY_TEMP, ready, TemperatureParser.maxPositiveReading(temps, 3)));
        PowerSnapshot power = new DeviceStatusReader(context).sample();
        items.add(power.batteryTempC != null
            ? new ListItem(Feature.BATTERY_TEMP, Status.OK, String.format(java.util.Locale.US, "%.1f", power.batteryTempC), "°C")
            : new ListItem(Feature.BATTERY_TEMP, Status.MISSING, null, null));
        if (ready) {
            long[] before = DeviceStats.parseCpuTimes(shell.getSummary());
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Double load = DeviceStats.loadBetween(before, DeviceStats.parseCpuTimes(shell.getSummary()));
            items.add(load != null ? new ListItem(Feature.CPU_LOAD, Status.OK, String.valueOf(Math.round(load)), "%")
                : new ListItem(Feature.CPU_LOAD, Status.MISSING, null, null));
            Integer gpu = DeviceInfoUtils.parseGpuLoad(shell.getPort());
            items.add(gpu != null ? new ListItem(Feature.GPU_LOAD, Status.OK, String.valueOf(gpu), "%")
                : new ListItem(Feature.GPU_LOAD, Status.MISSING, null, null));
        } else {
            items.add(new ListItem(Feature.CPU_LOAD, needsShell, null, null));
            items.add(new ListItem(Feature.GPU_LOAD, needsShell, null, null));
        }
        // Watts read only on battery: while charging the current is the charger's.
        if (power.charging) {
            items.add(new ListItem(Feature.WATTS, Status.UNPLUG, null, null));
        } else if (power.currentMa != null && power.voltageMv != null) {
            double watts = Math.abs(power.currentMa) * power.voltageMv / 1e6;
            items.add(new ListItem(Feature.WATTS, Status.OK, String.format(java.util.Locale.US, "%.1f", watts), " W"));
        } else {
            items.add(new ListItem(Feature.WATTS, Status.MISSING, null, null));
        }
        if (ready) {
            java.util.Map limits = DeviceInfoUtils.parseKeyValues(shell.getToken());
            // A phone that doesn't report a value leaves its key out (or empty).
            String fullText = (String) limits.get("bat.charge_full");
            String designText = (String) limits.get("bat.charge_full_design");
            Long full = fullText != null ? NumberParser.parseLongOrNull(fullText) : null;
            Long design = designText != null ? NumberParser.parseLongOrNull(designText) : null;
            items.add(full != null && design != null && design > 0
                ? new ListItem(Feature.BATTERY_HEALTH, Status.OK, String.valueOf(Math.round(full * 100.0 / design)), "%")
                : new ListItem(Feature.BATTERY_HEALTH, Status.MISSING, null, null));
        } else {
            items.add(new ListItem(Feature.BATTERY_HEALTH, needsShell, null, null));
        }
        return new ScanResult(items, ready, System.currentTimeMillis());
    }

    /** A shell temperature row: the value in °C, MISSING when the phone lists none. */
    private static ListItem tempItem(Feature feature, boolean ready, Double celsius) {
        if (!ready) return new ListItem(feature, Status.NEEDS_CONNECTION, null, null);
        if (celsius == null) return new ListItem(feature, Status.MISSING, null, null);
        return new ListItem(feature, Status.OK, String.format(java.util.Locale.US, "%.0f", celsius), "°C");
    }

    // --- A2: X.500 name helpers (the app's certificate subject) ---

    /** One part of "type=value"; a type must be followed by a value and a value must end the part. */
    public static String readAttributePart(NameTokenizer tokenizer, boolean expectMore) {
        String token = tokenizer.nextToken();
        if (token == null || tokenizer.hasMoreTokens() != expectMore) {
            throw new IllegalArgumentException("badly formatted directory string");
        }
        return token;
    }

    /** Drops unescaped outer spaces and quotes and resolves backslash escapes (char or two hex digits). */
    public static String unescape(String value) {
        String s = value.trim();
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                if (i + 1 < s.length() && Character.digit(next, 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0) {
                    out.append((char) Integer.parseInt(s.substring(i, i + 2), 16));
                    i++;
                } else {
                    out.append(next);
                }
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /** "#hex" is a DER value as it is; any other text becomes a UTF8String. */
    public static ValueProvider encodeValue(String value, ObjectIdentifier oid) {
        if (value.length() > 1 && value.charAt(0) == '#') {
            byte[] der = new byte[(value.length() - 1) / 2];
            for (int i = 0; i < der.length; i++) {
                der[i] = (byte) Integer.parseInt(value.substring(1 + 2 * i, 3 + 2 * i), 16);
            }
            return Asn1Object.fromBytes(der);
        }
        return new BinaryValue(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Adds the single-valued RDN "type=value" to the name being built (builder.second). */
    public static void addRdn(NameStyle style, KeyHolder builder, String rdn) {
        NameTokenizer tokenizer = new NameTokenizer(rdn, '=');
        String type = readAttributePart(tokenizer, true);
        String value = readAttributePart(tokenizer, false);
        ObjectIdentifier oid = style.lookupAttribute(type.trim());
        RelativeDistinguishedName relativeName = new RelativeDistinguishedName();
        relativeName.data = new Asn1Set(new ValueProvider[]{new AttributeTypeValue(oid, encodeValue(unescape(value), oid))}, (byte) 0);
        ((java.util.Vector) builder.second).addElement(relativeName);
    }

    /** A name value as text: strings escaped as in RFC 4514, anything else "#" + its DER in hex. */
    public static String toDnString(ValueProvider value) {
        Asn1Object object = value.get();
        if (!(object instanceof Labeled)) {
            StringBuilder hex = new StringBuilder("#");
            for (byte b : object.toBytes()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        String text = ((Labeled) object).label();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (",+\"\\<>;=".indexOf(ch) >= 0 || (i == 0 && (ch == '#' || ch == ' ')) || (i == text.length() - 1 && ch == ' ')) {
                out.append('\\');
            }
            out.append(ch);
        }
        return out.toString();
    }

    public static void appendTypeAndValue(StringBuffer buffer, AttributeTypeValue atv, java.util.Hashtable symbols) {
        String symbol = (String) symbols.get(atv.type);
        buffer.append(symbol != null ? symbol : atv.type.id).append('=').append(toDnString(atv.value));
    }

    /** Two names are equal when their printed forms match, ignoring case. */
    public static boolean areEqual(DistinguishedName a, DistinguishedName b) {
        return b != null && a.toString().equalsIgnoreCase(b.toString());
    }

    // --- A5: fake-storage test result (prefs "storagetest", written by ActionRunnable mode 2) ---

    /**
     * The saved verdict for the phone's own storage (internal) or the picked card, stored as
     * "STATE|fullFlag|detail"; null when never run or unreadable. An empty detail reads as null.
     */
    public static Result loadStorageTestResult(android.content.Context context, boolean internal) {
        String saved = context.getSharedPreferences("storagetest", Context.MODE_PRIVATE).getString(internal ? "phone" : "card", null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split("\\|", 3);
        StatusLevel state;
        try {
            state = StatusLevel.valueOf(parts[0]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String detail = parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null;
        return new Result(state, detail);
    }

    // --- A6 storage: the last storage speed result ---
    /**
     * The result TaskRunnable 19 saved in "storagespeed"/"last" as "seqRead,seqWrite,rndRead,
     * rndWrite,direct" (MB/s, MB/s, IOPS, IOPS, 1 or 0); null when none is saved or it can't be
     * read.
     */
    public static BenchmarkResult loadStorageSpeed(Context context) {
        String saved = context.getSharedPreferences("storagespeed", Context.MODE_PRIVATE).getString("last", null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split(",");
        if (parts.length != 5) {
            return null;
        }
        try {
            return new BenchmarkResult(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), "1".equals(parts[4]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // --- A6 update: the once-a-day background check ---
    /**
     * Schedules UpdateJob (job 7301) about once a day on any network while "Check once a day" is
     * on; the job cancels itself when the switch is turned off. An existing schedule is kept, so
     * calling this on every resume does not push the next run back.
     */
    public static void scheduleUpdateCheck(Context context) {
        Context app = context.getApplicationContext();
        if (!app.getSharedPreferences("updates", Context.MODE_PRIVATE).getBoolean("auto", true)) {
            return;
        }
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        if (scheduler == null || scheduler.getPendingJob(7301) != null) {
            return;
        }
        scheduler.schedule(new android.app.job.JobInfo.Builder(7301,
                new android.content.ComponentName(app, com.bravara.fpsmeter.update.UpdateJob.class))
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(86400000L)
                .build());
    }
}
