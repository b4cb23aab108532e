/*
 * Runs on a worker thread: run builds the results with compute and then hands the map to the UI
 * thread. compute walks the check list and dispatches each AUTO key through check to one reader of
 * the phone's state. Each reader returns a Result, or null when the phone gives no usable answer.
 * The readers share nothing but the Context.
 */
package app.core;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The phone checker's twelve automatic checks, read from the phone on a worker thread. The
 * results go to the screen, and into prefs phonecheck/auto, through TaskRunnable 12. Each check
 * stands alone: one that throws reads "Can't tell on this phone" and the others still run.
 */
public final class AutoChecks implements Runnable {
    public static final String UNKNOWN = "Can't tell on this phone";
    /** Where root tools leave their su binary or manager. */
    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sbin/su", "/vendor/bin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/app/Superuser.apk", "/data/adb/magisk"};

    public final PhoneCheckActivity activity;

    public AutoChecks(PhoneCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // compute runs on the calling worker thread, and only the finished map crosses to the UI
        // thread.
        LinkedHashMap results = compute(activity);
        activity.runOnUiThread(new TaskRunnable(activity, results, (byte) 12));
    }

    /** The AUTO checks of ReportKeysKt.checks, keyed and ordered as there. */
    public static LinkedHashMap compute(Context context) {
        // LinkedHashMap keeps the insertion order, which matches the order of the check list.
        LinkedHashMap results = new LinkedHashMap();
        for (ItemDef item : ReportKeysKt.checks) {
            if (item.kind != CheckKind.AUTO) {
                continue;
            }
            Result result;
            try {
                // Throwable is caught, not just Exception, so even an Error in one reader only
                // marks that key unknown.
                result = check(context, item.key);
            } catch (Throwable e) {
                result = null;
            }
            results.put(item.key, result != null ? result : new Result(StatusLevel.INFO, UNKNOWN));
        }
        return results;
    }

    public static Result check(Context context, String key) throws Exception {
        switch (key) {
            case "software":
                return software();
            case "bootloader":
                return bootloader();
            case "root":
                return root();
            case "lock":
                return lock(context);
            case "patch":
                return patch(Build.VERSION.SECURITY_PATCH, Calendar.getInstance());
            case "battery":
                return battery(context);
            case "specs":
                return specs(context);
            case "display":
                return display(context);
            case "cameras":
                return cameras(context);
            case "sensors":
                return sensors(context);
            case "widevine":
                return widevine();
            default:
                // Any key not matched above runs the radios check.
                return radios(context);
        }
    }

    /** Test keys or a debug build type mean the software isn't the maker's release. */
    public static Result software() {
        String tags = Build.TAGS == null ? "" : Build.TAGS;
        if (tags.contains("test-keys") || tags.contains("dev-keys")) {
            // When both tags appear, test-keys is named.
            return new Result(StatusLevel.PROBLEM, "Signed with " + (tags.contains("test-keys") ? "test" : "developer") + " keys: custom or test software");
        }
        if ("userdebug".equals(Build.TYPE) || "eng".equals(Build.TYPE)) {
            return new Result(StatusLevel.WARN, "A " + Build.TYPE + " build, not the maker's release");
        }
        return new Result(StatusLevel.OK, "Release build signed by the maker");
    }

    /** Verified boot says green for a locked bootloader with the maker's software. */
    public static Result bootloader() {
        // systemProperty returns "" when the property cannot be read, which matches none of the
        // states below, so the result is null.
        String state = systemProperty("ro.boot.verifiedbootstate");
        String locked = systemProperty("ro.boot.flash.locked");
        // Unlocked signs are checked first, so an orange state wins even if flash.locked reads
        // "1".
        if ("orange".equals(state) || "0".equals(locked)) {
            return new Result(StatusLevel.PROBLEM, "Unlocked");
        }
        if ("yellow".equals(state)) {
            return new Result(StatusLevel.WARN, "Locked, but with a custom key");
        }
        if ("green".equals(state) || "1".equals(locked)) {
            return new Result(StatusLevel.OK, "Locked");
        }
        // A state that is none of these gives null, and compute turns that into the unknown text.
        return null;
    }

    public static Result root() {
        // Paths are tried in array order, and the first one found is reported.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return new Result(StatusLevel.PROBLEM, "Rooted: found " + path);
            }
        }
        return new Result(StatusLevel.OK, "No root found");
    }

    /** Device admin apps are what lenders' and companies' lock tools run as. */
    public static Result lock(Context context) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins == null || admins.isEmpty()) {
            return new Result(StatusLevel.OK, "No app can lock it from afar");
        }
        ArrayList names = new ArrayList();
        for (ComponentName admin : admins) {
            names.add(admin.getPackageName());
        }
        return new Result(StatusLevel.WARN, admins.size() + (admins.size() == 1 ? " app" : " apps")
                + " can lock or wipe it: " + ListUtils.joinToString(names, ", ", null, 62));
    }

    /** Within a year is current; older asks the seller why updates stopped. */
    public static Result patch(String patch, Calendar now) {
        // The patch string is expected as "YYYY-MM-DD": year at characters 0 to 3, month at 5 and
        // 6. A non-numeric part throws NumberFormatException, which compute records as unknown.
        if (patch == null || patch.length() < 7) {
            return null;
        }
        int year = Integer.parseInt(patch.substring(0, 4));
        int month = Integer.parseInt(patch.substring(5, 7));
        // Calendar.MONTH counts from 0, hence the +1. Example: patch month 3, now month 5 of the
        // next year gives 12 + (5 - 3) = 14 months, which is over 12 and so a warning.
        int months = (now.get(Calendar.YEAR) - year) * 12 + (now.get(Calendar.MONTH) + 1 - month);
        String date = ReportKeysKt.formatDate(patch);
        if (months > 12) {
            return new Result(StatusLevel.WARN, date + ", " + months + " months old");
        }
        return new Result(StatusLevel.OK, date);
    }

    /**
     * The charge counter at the current level gives what a full charge holds now; against the
     * design capacity that is the health. 80% and up is fine, below 60% the battery is failing.
     */
    public static Result battery(Context context) {
        // With a null receiver, registerReceiver only returns the last sticky battery intent and
        // registers nothing.
        Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = sticky == null ? -1 : sticky.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = sticky == null ? 100 : sticky.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        BatteryManager bm = context.getSystemService(BatteryManager.class);
        // The counter is in microamp-hours. getLongProperty reports Long.MIN_VALUE when the
        // property is unsupported, and the check below treats that as no answer.
        long counterUah = bm == null ? 0L : bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        Integer design = PhoneChecks.readDesignCapacity(context);
        if (level <= 0 || scale <= 0 || counterUah <= 0L || counterUah == Long.MIN_VALUE || design == null) {
            return null;
        }
        // Example: 2,000,000 uAh at level 50 of scale 100 gives 2000 * 100 / 50 = 4000 mAh.
        // Against a design of 5000 mAh that is 80%, which is OK. The min caps a reading above
        // design at 100%.
        int fullMah = (int) Math.round(counterUah / 1000.0 * scale / level);
        int health = Math.min(100, (int) Math.round(fullMah * 100.0 / design));
        String text = health + "% of new (" + fullMah + " of " + design + " mAh)";
        return new Result(health >= 80 ? StatusLevel.OK : health >= 60 ? StatusLevel.WARN : StatusLevel.PROBLEM, text);
    }

    public static Result specs(Context context) {
        // When readMemTotal gives no answer, the total from ActivityManager is rounded to GB
        // instead.
        Integer ram = PhoneChecks.readMemTotal();
        if (ram == null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            context.getSystemService(ActivityManager.class).getMemoryInfo(mi);
            ram = DeviceInfoUtils.ramSizeGb(mi.totalMem);
        }
        Integer storage = PhoneChecks.roundStorageGb(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
        // Build.SOC_MODEL exists from API 31 (S). Before that, or when it is empty or unknown, the
        // hardware name is shown.
        String chip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.SOC_MODEL != null && !Build.SOC_MODEL.isEmpty()
                && !Build.UNKNOWN.equals(Build.SOC_MODEL) ? Build.SOC_MODEL : Build.HARDWARE;
        int cores = Runtime.getRuntime().availableProcessors();
        return new Result(StatusLevel.INFO, ram + " GB RAM \u00b7 " + (storage != null ? ReportKeysKt.formatStorage(storage) : "?")
                + " \u00b7 " + chip + ", " + cores + " cores");
    }

    public static Result display(Context context) {
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        // Starts from the current rate and takes the highest supported mode, so a phone running at
        // 60 Hz that can do 120 Hz reports 120.
        float best = display.getRefreshRate();
        for (Display.Mode mode : display.getSupportedModes()) {
            best = Math.max(best, mode.getRefreshRate());
        }
        // Each side in inches is pixels over that axis's dpi. Example: 1080 / 400 = 2.7 and 2400 /
        // 400 = 6.0, giving a diagonal of about 6.6 inches.
        double inches = Math.hypot(dm.widthPixels / (double) dm.xdpi, dm.heightPixels / (double) dm.ydpi);
        // min and max put the short side first whatever the current orientation.
        return new Result(StatusLevel.INFO, String.format(Locale.US, "%.1f\u2033 \u00b7 %d\u00d7%d \u00b7 %d Hz", inches,
                Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels), DeviceDiagnostics.roundFloatToInt(best)));
    }

    /** Lenses longest first, as "3 cameras: 50 MP, 12 MP, 8 MP". */
    public static Result cameras(Context context) throws Exception {
        CameraManager manager = context.getSystemService(CameraManager.class);
        ArrayList lenses = new ArrayList();
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics c = manager.getCameraCharacteristics(id);
            Size pixels = c.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            // Megapixels from the sensor's pixel array, rounded, so 4000 x 3000 gives 12. A
            // missing size counts as 0.
            int mp = pixels == null ? 0 : (int) Math.round(pixels.getWidth() * (double) pixels.getHeight() / 1e6);
            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            lenses.add(new CameraInfo(id, facing != null && facing == CameraCharacteristics.LENS_FACING_BACK, mp,
                    com.bravara.fpsmeter.check.CameraTestActivity.focalLength35mm(c), 1f, 1f, false, false, null, null, null));
        }
        if (lenses.isEmpty()) {
            return new Result(StatusLevel.PROBLEM, "No camera found");
        }
        List sorted = ListUtils.sortedWith(lenses, new KeyComparator((byte) 8));
        return new Result(StatusLevel.INFO, ReportKeysKt.formatCountSimple(sorted.size(), "camera") + ": "
                + ListUtils.joinToString(sorted, ", ", new TypedFormatter((byte) 28), 30));
    }

    public static Result sensors(Context context) {
        SensorManager sm = context.getSystemService(SensorManager.class);
        PackageManager pm = context.getPackageManager();
        // names and has are parallel arrays: the flag at each index says whether the sensor named
        // at that index is present.
        String[] names = {"motion", "gyroscope", "compass", "proximity", "light", "fingerprint"};
        boolean[] has = {sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null,
                sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null,
                sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null, pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)};
        ArrayList found = new ArrayList();
        ArrayList missing = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            (has[i] ? found : missing).add(names[i]);
        }
        if (missing.isEmpty()) {
            return new Result(StatusLevel.OK, "All six: " + ListUtils.joinToString(found, ", ", null, 62));
        }
        String first = found.isEmpty() ? "none" : ListUtils.joinToString(found, ", ", null, 62);
        // Only the first letter is capitalised, so with nothing found the text reads "None · no
        // motion, gyroscope, ...".
        return new Result(StatusLevel.INFO, first.substring(0, 1).toUpperCase(Locale.ROOT) + first.substring(1)
                + " \u00b7 no " + ListUtils.joinToString(missing, ", ", null, 62));
    }

    /** L1 decodes HD in secure hardware; L3 gets SD only in Netflix and the like. */
    public static Result widevine() {
        String level;
        try {
            // Any failure to open the Widevine DRM or read its level leaves level null, which
            // reads as no Widevine.
            MediaDrm drm = new MediaDrm(StreamingCatalog.WIDEVINE);
            try {
                level = drm.getPropertyString("securityLevel");
            } finally {
                // The MediaDrm is closed even when reading the property throws.
                drm.close();
            }
        } catch (Throwable e) {
            level = null;
        }
        if (level == null || level.trim().isEmpty()) {
            return new Result(StatusLevel.WARN, "No Widevine: streaming apps may not play");
        }
        if ("L1".equals(level)) {
            return new Result(StatusLevel.OK, "L1: HD in streaming apps");
        }
        return new Result(StatusLevel.WARN, level + ": streaming apps play in SD only");
    }

    public static Result radios(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList has = new ArrayList();
        // Each radio is listed only if the package manager reports its feature, in this fixed
        // order.
        if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) has.add("Wi-Fi");
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) has.add("Bluetooth");
        if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) has.add("NFC");
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) has.add("mobile");
        if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) has.add("GPS");
        return new Result(StatusLevel.INFO, has.isEmpty() ? "None found" : ListUtils.joinToString(has, ", ", null, 62));
    }

    /** android.os.SystemProperties is not public API, so it is read by reflection; "" if absent. */
    public static String systemProperty(String key) {
        try {
            // A static call through reflection. Any failure, such as the class or method being
            // absent, yields "".
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
