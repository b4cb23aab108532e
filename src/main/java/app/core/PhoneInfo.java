package app.core;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

/**
 * The home device card's summary of this phone: name, OS label, SoC and memory sizes. Read once
 * per MainActivity on a worker thread (BaseFileEntry.loadPhoneInfo).
 */
public final class PhoneInfo {
    public final String name;
    public final String osLabel;
    /** Vendor and model of the chip, e.g. "Qualcomm SM8550"; null when the phone doesn't say. */
    public final String soc;
    public final int ramGb;
    public final int storageGb;
    public final int cores;

    public PhoneInfo(String name, String osLabel, String soc, int ramGb, int storageGb, int cores) {
        this.name = name;
        this.osLabel = osLabel;
        this.soc = soc;
        this.ramGb = ramGb;
        this.storageGb = storageGb;
        this.cores = cores;
    }

    /** Reads the summary from the system services; each unreadable part falls back to Build. */
    public static PhoneInfo read(Context context) {
        String name = DeviceDiagnostics.getDeviceName(context);
        // A vendor skin name ("MyOS 2.5") goes first, the Android release always shows.
        String skin = DeviceInfoUtils.getOsVersion();
        String android = "Android " + Build.VERSION.RELEASE;
        String osLabel = skin != null ? skin + " · " + android : android;
        String soc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String vendor = DeviceInfoUtils.normalizeVendor(Build.SOC_MANUFACTURER);
            String model = Build.SOC_MODEL;
            if (model != null && (model.isEmpty() || "unknown".equalsIgnoreCase(model))) model = null;
            if (vendor != null && model != null) soc = vendor + " " + model;
            else if (model != null) soc = model;
        }
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        context.getSystemService(ActivityManager.class).getMemoryInfo(mem);
        long storageBytes;
        try {
            storageBytes = context.getSystemService(StorageStatsManager.class)
                .getTotalBytes(StorageManager.UUID_DEFAULT);
        } catch (Throwable e) {
            storageBytes = 0L;
        }
        return new PhoneInfo(name, osLabel, soc, mem.totalMem > 0 ? DeviceInfoUtils.ramSizeGb(mem.totalMem) : 0,
            storageBytes > 0 ? PhoneChecks.roundStorageGb(storageBytes) : 0,
            Runtime.getRuntime().availableProcessors());
    }
}
