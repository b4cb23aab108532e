/*
 * Runs the actions of SettingsActivity, picked by the mode byte. Modes 0 and 1 handle light mode:
 * 0 stores the palette's light setting and recreates the activity, and 1 opens the light-mode
 * section dialog. Mode 2 rebuilds the settings list, 3 closes the screen, 4 copies the device
 * code, and 5 and 6 open the two variants of the Pro dialog. Any other mode assembles a phone,
 * battery, thermal and kernel-file report and copies it to the clipboard. Modes 0, 1, 5 and 6 need
 * the activity's palette or ui field set, and each mode returns UnitValue.INSTANCE.
 */
package app.core;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.widget.Toast;

import com.bravara.fpsmeter.ui.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SettingsActionTask implements Action {
    public final byte mode;
    public final SettingsActivity activity;

    @Override
    public final Object invoke() {
        SettingsActivity settingsActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Palette pal = settingsActivity.palette;
                // The palette must be set before this action runs; if it is null, PhoneChecks
                // raises a not-initialized error.
                if (pal == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                DeviceDiagnostics.setLightMode(settingsActivity, pal.light);
                // recreate() rebuilds the activity after the light-mode setting has been stored.
                settingsActivity.recreate();
                return UnitValue.INSTANCE;
            }
            case 1: {
                CompareDialog compareDialog = settingsActivity.ui;
                if (compareDialog == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // A mode-2 task is handed to the section as a callback that rebuilds the settings
                // list.
                SettingsActionTask settingsActionTask = new SettingsActionTask(settingsActivity, (byte) 2);
                Palette pal = compareDialog.palette;
                ActivityManager activityManager = settingsActivity.getSystemService(ActivityManager.class);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                // getMemoryInfo fills memoryInfo in place. A device then counts as limited if it
                // is flagged low-RAM or totalMem is under 7500000000 bytes; for example,
                // 6000000000 is limited and 8000000000 is not.
                activityManager.getMemoryInfo(memoryInfo);
                // Low-RAM devices and devices under ~7.5 GB of memory count as limited
                compareDialog.showDialog(new LightModeSection(compareDialog, pal, activityManager.isLowRamDevice() || memoryInfo.totalMem < 7500000000L, settingsActivity, settingsActionTask));
                return UnitValue.INSTANCE;
            }
            case 2:
                settingsActivity.buildSettingsList();
                return UnitValue.INSTANCE;
            case 3:
                settingsActivity.finish();
                return UnitValue.INSTANCE;
            case 4:
                settingsActivity.getSystemService(ClipboardManager.class)
                        .setPrimaryClip(ClipData.newPlainText("Device code", LicenseChecker.deviceCode(settingsActivity)));
                Toast.makeText(settingsActivity, "Device code copied", Toast.LENGTH_SHORT).show();
                return UnitValue.INSTANCE;
            case 5: {
                CompareDialog uiKit = settingsActivity.ui;
                if (uiKit == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette pal = uiKit.palette;
                // Modes 5 and 6 build the same dialog class, and the last byte (0 here, 1 in mode
                // 6) selects the variant.
                uiKit.showDialog(new ProDialogContent(uiKit, pal, settingsActivity, (byte) 0));
                return UnitValue.INSTANCE;
            }
            case 6: {
                CompareDialog uiKit = settingsActivity.ui;
                if (uiKit == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette pal = uiKit.palette;
                uiKit.showDialog(new ProDialogContent(uiKit, pal, settingsActivity, (byte) 1));
                return UnitValue.INSTANCE;
            }
            default: {
                DeviceStatusReader statusReader = new DeviceStatusReader(settingsActivity);
                ClipboardManager clipboard = settingsActivity.getSystemService(ClipboardManager.class);
                // The status is sampled once so every battery and display value in the report
                // comes from a single reading.
                PowerSnapshot snapshot = statusReader.sample();
                boolean charging = snapshot.charging;
                int sdk = Build.VERSION.SDK_INT;
                // Header line in the form "Phone: <manufacturer> <model> | Android <release> (SDK
                // <n>)".
                String phoneLine = Helpers.builderOf("Phone: ", Build.MANUFACTURER, " ", Build.MODEL, " | Android ")
                        .append(Build.VERSION.RELEASE).append(" (SDK ").append(sdk).append(")").toString();
                StringBuilder builder = new StringBuilder(phoneLine);
                builder.append('\n');
                // The SOC manufacturer and model exist from API 31; older devices fall back to
                // Build.HARDWARE.
                builder.append("Chip: "
                        + (sdk >= 31 ? Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL : Build.HARDWARE) + " | board "
                        + Build.BOARD);
                builder.append('\n');
                Number refreshHz = snapshot.refreshHz;
                builder.append("Display refresh: "
                        .concat(refreshHz != null ? String.format("%.0f Hz", refreshHz.floatValue()) : "?"));
                builder.append("\n\n");
                Number batteryTempC = snapshot.batteryTempC;
                builder.append("Battery temp: "
                        .concat(batteryTempC != null ? String.format("%.1f C", batteryTempC.floatValue()) : "NOT AVAILABLE"));
                builder.append('\n');
                Number levelPct = snapshot.levelPct;
                // The level is truncated to an int, so 87.9 shows as "87%".
                builder.append("Battery level: " + (levelPct != null ? Helpers.concatIntString(levelPct.intValue(), "%") : "?") + "  charging=" + charging);
                builder.append('\n');
                Number voltageMv = snapshot.voltageMv;
                builder.append("Voltage: ".concat(voltageMv != null ? Helpers.concatIntString(voltageMv.intValue(), " mV") : "NOT AVAILABLE"));
                builder.append('\n');
                Object currentRaw = snapshot.currentRaw;
                // The raw current is printed unchanged, followed by the converted value rounded to
                // whole mA.
                Object rawText = currentRaw == null ? "NOT AVAILABLE" : currentRaw;
                Number currentMa = snapshot.currentMa;
                String currentText = currentMa != null ? String.format("%.0f mA", currentMa.doubleValue()) : "?";
                builder.append("Current raw: " + rawText + "  -> " + currentText);
                builder.append('\n');
                Number watts = snapshot.watts;
                // The power estimate has two decimals and is flagged as not valid while charging.
                builder.append("Power estimate: " + (watts != null ? String.format("%.2f W", watts.doubleValue()) : "NOT AVAILABLE")
                        + (charging ? "  (charging: not valid)" : ""));
                builder.append('\n');
                int thermalStatus = snapshot.thermalStatus;
                String statusText;
                // Thermal statuses 0 to 6 get names; any other value prints as UNKNOWN(n), for
                // example UNKNOWN(7).
                switch (thermalStatus) {
                    case 0:
                        statusText = "NONE";
                        break;
                    case 1:
                        statusText = "LIGHT";
                        break;
                    case 2:
                        statusText = "MODERATE";
                        break;
                    case 3:
                        statusText = "SEVERE (throttling)";
                        break;
                    case 4:
                        statusText = "CRITICAL";
                        break;
                    case 5:
                        statusText = "EMERGENCY";
                        break;
                    case 6:
                        statusText = "SHUTDOWN";
                        break;
                    default:
                        statusText = Helpers.concatStringIntString("UNKNOWN(", thermalStatus, ")");
                        break;
                }
                builder.append("Thermal status: ".concat(statusText));
                builder.append('\n');
                Number thermalHeadroom = snapshot.headroom;
                builder.append("Thermal headroom (10 s forecast): "
                        .concat(thermalHeadroom != null ? String.format("%.2f", thermalHeadroom.floatValue()) : "NOT AVAILABLE"));
                builder.append("\n\nKernel files readable by a normal app:\n");
                // Six fixed sysfs and procfs paths are probed to show which ones a normal app can
                // read.
                Iterable<String> paths = CollectionUtilsKt.listOf(new String[]{"/sys/class/thermal/thermal_zone0/temp",
                        "/sys/class/power_supply/battery/current_now", "/sys/class/power_supply/battery/temp",
                        "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
                        "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage", "/proc/stat"});
                // The capacity comes from the collection size, with 10 used when the size is
                // unknown.
                ArrayList<String> lines = new ArrayList<>(Iterables.collectionSizeOrDefault(paths, 10));
                for (String path : paths) {
                    // First line of the file, or the exception type when it cannot be read
                    String value;
                    // Each path is read on its own, so one failure does not stop the rest. An
                    // exception becomes "DENIED (<simple class name>)", for example "DENIED
                    // (FileNotFoundException)".
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(new FileInputStream(new File(path)), Charsets.UTF_8), 8192);
                        try {
                            String line = reader.readLine();
                            // Only the first line is kept, trimmed; an empty file reports
                            // "(empty)".
                            value = line != null ? StringUtils.trim(line).toString() : "(empty)";
                        } catch (Throwable throwable) {
                            // On a read failure the reader is closed together with the pending
                            // throwable, which is then rethrown. Exceptions land in the outer
                            // catch, while Errors propagate out of invoke.
                            DeviceDiagnostics.closeFinally(reader, throwable);
                            throw throwable;
                        }
                        reader.close();
                    } catch (Exception ex) {
                        value = Helpers.concatThree("DENIED (", ex.getClass().getSimpleName(), ")");
                    }
                    lines.add(path + " -> " + value);
                }
                // Each probe result is indented by two spaces under the heading.
                for (String line : lines) {
                    builder.append("  " + line);
                    builder.append('\n');
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("Device info", builder.toString()));
                Toast.makeText(settingsActivity, "Copied", Toast.LENGTH_SHORT).show();
                return UnitValue.INSTANCE;
            }
        }
    }

    public SettingsActionTask(SettingsActivity settingsActivity, byte by) {
        this.mode = by;
        this.activity = settingsActivity;
    }
}
