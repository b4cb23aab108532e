/*
 * Builds a phone-information page. readDeviceInfo gathers one DeviceInfo from several sources:
 * platform services, Build fields, sysfs CPU files, display and battery data, and an optional
 * key/value map from a shell provider. render turns a DeviceInfo into a stack of themed cards
 * inside the shared container. render clears the container before adding anything, so it can be
 * called again to rebuild the page. saveNetflixCheck relies on that: it stores or clears a saved
 * streaming result and then re-renders from the deviceInfo field. makeBadge builds the pills used
 * in the streaming card, and formatDate formats the security patch for the header and the software
 * card.
 */
package app.core;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.MainActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneInfoPage {
    /**
     * DeviceInfo that saveNetflixCheck passes back to render; when it is null, render shows only
     * the error message.
     */
    public DeviceInfo deviceInfo;
    public boolean refreshing;
    public final MainActivity activity;
    /**
     * Builds every view and card on the page, and supplies the theme that is cached in the theme
     * field.
     */
    public final ThemedViews ui;
    /**
     * Root view that render empties and refills on each call.
     */
    public final LinearLayout container;
    public final Palette theme;

    /**
     * The palette is read from themedViews once, here, so a later theme change is not seen until a
     * new page is created.
     */
    public PhoneInfoPage(MainActivity mainActivity, ThemedViews themedViews, LinearLayout linearLayout) {
        super();
        this.activity = mainActivity;
        this.ui = themedViews;
        this.container = linearLayout;
        this.theme = themedViews.getTheme();
    }

    /**
     * With a null result, both the stored value and its timestamp are removed; otherwise both are
     * written, with the current time as the timestamp. apply() writes asynchronously. The dialog
     * is dismissed before render rebuilds the page from the cached deviceInfo, so the streaming
     * row is recreated.
     */
    public static final void saveNetflixCheck(PhoneInfoPage phoneInfoPage, Dialog dialog, String str) {
        SharedPreferences.Editor editorEdit = phoneInfoPage.activity.getSharedPreferences("streaming", Context.MODE_PRIVATE).edit();
        if (str == null) {
            editorEdit.remove("netflix").remove("netflixAt");
        } else {
            editorEdit.putString("netflix", str).putLong("netflixAt", System.currentTimeMillis());
        }
        editorEdit.apply();
        dialog.dismiss();
        phoneInfoPage.render(phoneInfoPage.deviceInfo);
    }

    /** Reformats a yyyy-MM-dd date for display; returns the input unchanged when it can't be parsed. */
    public static String formatDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            DateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
            return format.format(date);
        } catch (Throwable th) {
            return str;
        }
    }

    /**
     * The two switches map each level, by ordinal, to the same color, used both for the text and
     * as the base of the background tint. An ordinal outside 0..2 throws UnexpectedStateException.
     */
    public final TextView makeBadge(String text, CheckLevel checkLevel) {
        int textColor;
        switch (checkLevel.ordinal()) {
            case 0:
                textColor = this.theme.getTextPrimary();
                break;
            case 1:
                textColor = this.ui.getDividerColor();
                break;
            case 2:
                textColor = this.theme.getTextSecondary();
                break;
            default:
                throw new UnexpectedStateException();
        }
        ThemedViews themedViews = this.ui;
        TextView textView = themedViews.createTextView(text, textColor, 12.0f, true);
        int backgroundColor;
        switch (checkLevel.ordinal()) {
            case 0:
                backgroundColor = this.theme.getTextPrimary();
                break;
            case 1:
                backgroundColor = this.ui.getDividerColor();
                break;
            case 2:
                backgroundColor = this.theme.getTextSecondary();
                break;
            default:
                throw new UnexpectedStateException();
        }
        // The background keeps the low 24 bits of the level color and ORs in a constant that
        // differs between dark and light themes. As a result, the pill is a tinted version of its
        // own text color.
        textView.setBackground(ThemedViews.makeRoundedBackground(themedViews,
                backgroundColor & 0xffffff | (this.theme.isDark() ? 687865856 : 520093696), 8, null, 12));
        textView.setPadding(themedViews.toPx(8), themedViews.toPx(3), themedViews.toPx(8), themedViews.toPx(3));
        return textView;
    }

    /**
     * Every probe is wrapped so that one failing source does not abort the whole read. Failed
     * sources become null, zero or an empty list, and render shows a dash or hides the section for
     * them. CPU clocks, battery design and full capacity, and cycle count can also come from the
     * shell map, which is only filled when the provider reports READY.
     */
    public final DeviceInfo readDeviceInfo(Display display) {
        Context context = this.activity;
        ShellProvider shellProvider = ShellProvider.NULL_CALLBACK.getStats(context);
        // shellReady is kept for the DeviceInfo as well, so the page knows whether the shell
        // connection was available.
        boolean shellReady = shellProvider.getState() == ServiceState.READY;
        Map<String, String> map;
        if (shellReady) {
            String token;
            try {
                // If getToken throws, null is passed to parseKeyValues instead.
                token = shellProvider.getToken();
            } catch (Throwable th) {
                token = null;
            }
            map = DeviceInfoUtils.parseKeyValues(token);
        } else {
            map = Collections.emptyMap();
        }

        String deviceName;
        try {
            // Reads the user-set device name from global settings. A read failure is treated the
            // same as no name being set.
            deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        } catch (Throwable th) {
            deviceName = null;
        }
        // A blank name, or one equal to Build.MODEL ignoring case, adds nothing, so brand and
        // model are used instead.
        if (deviceName != null && (StringUtils.isBlank(deviceName) || deviceName.equalsIgnoreCase(Build.MODEL))) {
            deviceName = null;
        }
        if (deviceName == null) {
            deviceName = Build.BRAND + " " + Build.MODEL;
        }

        // listFiles returns null when the directory can't be listed, which yields an empty list
        // below rather than a crash.
        File[] cpuDirs = new File("/sys/devices/system/cpu").listFiles(new FileNameFilter((byte) 0));
        List<File> cpuList;
        if (cpuDirs != null) {
            KeyComparator comparator = new KeyComparator((byte) 7);
            // The sorted order fixes which core each entry in maxFreqs belongs to.
            if (cpuDirs.length != 0) {
                cpuDirs = Arrays.copyOf(cpuDirs, cpuDirs.length);
                if (cpuDirs.length > 1) {
                    Arrays.sort(cpuDirs, comparator);
                }
            }
            cpuList = Arrays.asList(cpuDirs);
        } else {
            cpuList = Collections.emptyList();
        }
        // One entry per CPU directory, in sorted order. A core whose cpuinfo_max_freq is missing
        // or not an integer contributes 0, so the list length still equals the directory count.
        List<Integer> maxFreqs = new ArrayList<>(Iterables.collectionSizeOrDefault(cpuList, 10));
        for (File cpuDir : cpuList) {
            int freq;
            try {
                freq = Integer.parseInt(StringUtils.trim(
                        FileUtils.readText(new File(cpuDir, "cpufreq/cpuinfo_max_freq"))).toString());
            } catch (Throwable th) {
                freq = 0;
            }
            maxFreqs.add(freq);
        }

        // True only if at least one core gave a positive value. An empty list also leaves it
        // false, which triggers the fallback.
        boolean anyReadable = false;
        for (int freq : maxFreqs) {
            if (freq > 0) {
                anyReadable = true;
                break;
            }
        }
        // Fall back to the shell-provided per-core max clocks when sysfs gives nothing usable.
        if (!anyReadable) {
            ArrayList<Pair> cpuMaxEntries = new ArrayList<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Only keys of the form cpuN.max are used; for example, "cpu3.max" gives core 3. A
                // value that does not parse becomes 0 rather than dropping the core.
                Matcher matcher = Pattern.compile("^cpu(\\d+)\\.max$").matcher(key);
                MatchSequence match = BaseFileEntry.match(matcher, 0, key);
                Pair pair;
                if (match != null) {
                    Integer core = Integer.parseInt((String) ((IndexedView) match.groups()).get(1));
                    Integer parsed = NumberParser.parseIntOrNull(value);
                    Integer freq = parsed != null ? parsed.intValue() : 0;
                    pair = new Pair(core, freq);
                } else {
                    pair = null;
                }
                if (pair != null) {
                    cpuMaxEntries.add(pair);
                }
            }
            // The pairs are sorted by the comparator and reduced to their frequency values. This
            // replaces the sysfs list entirely, so no zeros from sysfs remain.
            List sorted = ListUtils.sortedWith(cpuMaxEntries, new KeyComparator((byte) 15));
            maxFreqs = new ArrayList<>(Iterables.collectionSizeOrDefault(sorted, 10));
            for (Object pairObject : sorted) {
                maxFreqs.add(((Number) ((Pair) pairObject).second).intValue());
            }
        }
        // Takes the larger of the runtime processor count and the number of frequency entries. For
        // example, a runtime count of 6 with 8 CPU directories gives 8 cores.
        int max = Math.max(Runtime.getRuntime().availableProcessors(), maxFreqs.size());

        // The first element is treated as the GL renderer string and the second as the GL version
        // string.
        Pair gpuInfo = AppUtils.readGpuInfo();
        String glRenderer = (String) gpuInfo.first;
        String glVersion = (String) gpuInfo.second;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        context.getSystemService(ActivityManager.class).getMemoryInfo(memoryInfo);
        StorageStatsManager storageStats = context.getSystemService(StorageStatsManager.class);
        long storageTotal;
        // Storage size and free space fall back to 0 on any failure. render skips the storage card
        // when the total is not positive.
        try {
            storageTotal = storageStats.getTotalBytes(StorageManager.UUID_DEFAULT);
        } catch (Throwable th) {
            storageTotal = 0L;
        }
        long storageFree;
        try {
            storageFree = storageStats.getFreeBytes(StorageManager.UUID_DEFAULT);
        } catch (Throwable th) {
            storageFree = 0L;
        }

        // The display mode's physical size is preferred. Without a display, the resource
        // DisplayMetrics size is used.
        Display.Mode mode = display != null ? display.getMode() : null;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int physicalWidth;
        int physicalHeight;
        if (mode != null) {
            physicalWidth = mode.getPhysicalWidth();
            physicalHeight = mode.getPhysicalHeight();
        } else {
            physicalWidth = displayMetrics.widthPixels;
            physicalHeight = displayMetrics.heightPixels;
        }
        Double screenInches;
        // The diagonal is only computed when both dpi values exceed 50, which keeps near-zero dpi
        // values out of the divisors. Example: 1080 by 2400 at 400 dpi gives 2.7 and 6.0 inches,
        // so sqrt(7.29 + 36) ≈ 6.58 inches.
        if (displayMetrics.xdpi > 50.0f && displayMetrics.ydpi > 50.0f) {
            float shortInches = Math.min(physicalWidth, physicalHeight) / displayMetrics.xdpi;
            float longInches = Math.max(physicalWidth, physicalHeight) / displayMetrics.ydpi;
            screenInches = (double) (float) Math.sqrt(longInches * longInches + shortInches * shortInches);
        } else {
            screenInches = null;
        }
        // Diagonals outside 3.5..16 inches are treated as bogus dpi values.
        if (screenInches != null) {
            double doubleValue = screenInches.doubleValue();
            // The negated comparisons also reject NaN, because every comparison with NaN is false.
            if (!(3.5 <= doubleValue) || !(doubleValue <= 16.0)) {
                screenInches = null;
            }
        }
        Integer ppi;
        if (screenInches != null) {
            // Pixels per inch is the pixel diagonal divided by the inch diagonal. Example:
            // sqrt(2400² + 1080²) ≈ 2632 px over 6.58 in gives about 400 ppi.
            ppi = DeviceDiagnostics.roundToInt(
                    Math.sqrt(physicalHeight * physicalHeight + physicalWidth * physicalWidth) / screenInches.doubleValue());
        } else {
            ppi = null;
        }

        // Holds the highest refresh rate among all supported modes. For example, modes of 60, 90
        // and 120 Hz give 120, even if the display is currently running at 60.
        Float maxModeRate = null;
        if (display != null) {
            Display.Mode[] supportedModes = display.getSupportedModes();
            if (supportedModes != null && supportedModes.length != 0) {
                float refreshRate = supportedModes[0].getRefreshRate();
                for (int i = 1; i < supportedModes.length; i++) {
                    refreshRate = Math.max(refreshRate, supportedModes[i].getRefreshRate());
                }
                maxModeRate = refreshRate;
            }
        }
        int refreshHz;
        // Order of preference: the best mode rate, then the display's current rate when it lists
        // no modes, then 60 when there is no display at all.
        if (maxModeRate != null) {
            refreshHz = DeviceDiagnostics.roundFloatToInt(maxModeRate);
        } else if (display == null) {
            refreshHz = 60;
        } else {
            refreshHz = DeviceDiagnostics.roundFloatToInt(display.getRefreshRate());
        }

        Display.HdrCapabilities hdrCapabilities = display != null ? display.getHdrCapabilities() : null;
        int[] supportedHdrTypes = null;
        if (hdrCapabilities != null) {
            supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
        }
        // A missing capabilities object or type array becomes an empty array, so the code below
        // never sees null.
        if (supportedHdrTypes == null) {
            supportedHdrTypes = new int[0];
        }
        List hdrTypeIds;
        if (supportedHdrTypes.length == 0) {
            hdrTypeIds = Collections.emptyList();
        } else if (supportedHdrTypes.length == 1) {
            hdrTypeIds = PhoneChecks.singletonList(supportedHdrTypes[0]);
        } else {
            ArrayList<Integer> ids = new ArrayList<>(supportedHdrTypes.length);
            for (int hdrType : supportedHdrTypes) {
                ids.add(hdrType);
            }
            hdrTypeIds = ids;
        }
        ArrayList<String> hdrNames = new ArrayList<>();
        // Each HDR type id is mapped to a name through HDR_TYPE_NAMES; ids without a name are
        // dropped.
        for (Object idObject : hdrTypeIds) {
            String hdrName = (String) DeviceInfoUtils.HDR_TYPE_NAMES.get(((Number) idObject).intValue());
            if (hdrName != null) {
                hdrNames.add(hdrName);
            }
        }
        List hdrTypes = ListUtils.toList(hdrNames);
        Integer peakNits = null;
        if (hdrCapabilities != null) {
            float desiredMaxLuminance = hdrCapabilities.getDesiredMaxLuminance();
            // Peak brightness is recorded only when the display reports a positive desired maximum
            // luminance.
            if (desiredMaxLuminance > 0.0f) {
                peakNits = DeviceDiagnostics.roundFloatToInt(desiredMaxLuminance);
            }
        }

        // Registering a null receiver for this sticky broadcast returns the last battery intent
        // without actually subscribing to updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        float batteryPercent;
        if (batteryIntent != null) {
            // Level is scaled by scale into a percentage. A missing level extra gives -1, which
            // yields a negative percentage; that blocks the capacity estimate below.
            batteryPercent = batteryIntent.getIntExtra("level", -1) * 100.0f / batteryIntent.getIntExtra("scale", 100);
        } else {
            batteryPercent = -1.0f;
        }
        int chargeCounter = context.getSystemService(BatteryManager.class).getIntProperty(1);
        Integer batteryMahNow = null;
        // Full capacity is estimated as counter / (percent / 100). The 20% floor keeps the divisor
        // from becoming small, where counter errors would be magnified. Example: 2,000,000 at 50%
        // passes 4,000,000 to normalizeFrequency.
        if (chargeCounter > 0 && batteryPercent >= 20.0f) {
            batteryMahNow = DeviceInfoUtils.normalizeFrequency((long) (chargeCounter / (batteryPercent / 100.0f)));
        }
        int sdkInt = Build.VERSION.SDK_INT;
        Integer intentCycleCount = null;
        // The cycle-count extra is read only on API 34 and above, and negative values are ignored.
        if (sdkInt >= 34 && batteryIntent != null) {
            int cycles = batteryIntent.getIntExtra("android.os.extra.CYCLE_COUNT", -1);
            if (cycles >= 0) {
                intentCycleCount = cycles;
            }
        }

        String securityPatch = Build.VERSION.SECURITY_PATCH;
        if (StringUtils.isBlank(securityPatch)) {
            securityPatch = null;
        }
        String osVersion = DeviceInfoUtils.getOsVersion();
        String property = System.getProperty("os.version");
        String kernel = null;
        if (property != null) {
            // The kernel version is cut at '-' by StringUtils.substringBefore. A blank result is
            // dropped.
            kernel = StringUtils.substringBefore(property, '-');
            if (StringUtils.isBlank(kernel)) {
                kernel = null;
            }
        }
        // The SoC fields are only available on API 31 and above. A blank model, or the literal
        // "unknown", is treated as absent.
        String socVendor = sdkInt >= 31 ? DeviceInfoUtils.normalizeVendor(Build.SOC_MANUFACTURER) : null;
        String socModel = null;
        if (sdkInt >= 31) {
            socModel = Build.SOC_MODEL;
            if (StringUtils.isBlank(socModel) || socModel.equals("unknown")) {
                socModel = null;
            }
        }

        // Zero entries are left out so that unreadable cores do not form a cluster of their own.
        ArrayList<Integer> positiveFreqs = new ArrayList<>();
        for (int freq : maxFreqs) {
            if (freq > 0) {
                positiveFreqs.add(freq);
            }
        }
        // Each distinct maximum clock is counted and turned into a (core count, clock) pair.
        // Example: four cores at 1,800,000 and four at 2,400,000 give (4, 1800000) and (4,
        // 2400000). render treats the first pair after sorting as the top cluster.
        LinkedHashMap clockCounts = DeviceDiagnostics.countOccurrences(new ListWrapper(positiveFreqs, (byte) 3));
        ArrayList<Pair> clusterPairs = new ArrayList<>(clockCounts.size());
        for (Object entryObject : clockCounts.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            int freq = ((Number) entry.getKey()).intValue();
            Integer count = ((Number) entry.getValue()).intValue();
            clusterPairs.add(new Pair(count, freq));
        }
        List clusters = ListUtils.sortedWith(clusterPairs, new KeyComparator((byte) 14));

        String[] abis = Build.SUPPORTED_ABIS;
        // The first supported ABI is used, or an empty string when none are listed, so the
        // software card always has a value.
        String abi = abis.length == 0 ? null : abis[0];
        if (abi == null) {
            abi = "";
        }
        String gpuName = DeviceInfoUtils.getGpuName(glRenderer);
        String glesVersion = null;
        if (glVersion != null) {
            // Extracts the major.minor number after "OpenGL ES"; for example, "OpenGL ES 3.2
            // build" gives "3.2". If there is no match, the version is left null.
            Matcher matcher = Pattern.compile("OpenGL ES (\\d+\\.\\d+)").matcher(glVersion);
            MatchSequence match = BaseFileEntry.match(matcher, 0, glVersion);
            if (match != null) {
                glesVersion = (String) ((IndexedView) match.groups()).get(1);
            }
        }
        boolean hasVulkan = context.getPackageManager().hasSystemFeature("android.hardware.vulkan.version");
        int ramGb = DeviceInfoUtils.ramSizeGb(memoryInfo.totalMem);
        // The sizes are stored as short and long sides, so the values do not depend on
        // orientation.
        int shortPx = Math.min(physicalWidth, physicalHeight);
        int longPx = Math.max(physicalWidth, physicalHeight);
        String designValue = map.get("bat.charge_full_design");
        // Design capacity and current full-charge capacity come only from the shell map. A missing
        // or unparsable value passes null to normalizeFrequency.
        Integer designMah = DeviceInfoUtils.normalizeFrequency(designValue != null ? NumberParser.parseLongOrNull(designValue) : null);
        String chargeFullValue = map.get("bat.charge_full");
        Integer chargeFullMah = DeviceInfoUtils.normalizeFrequency(chargeFullValue != null ? NumberParser.parseLongOrNull(chargeFullValue) : null);
        String cycleValue = map.get("bat.cycle_count");
        // The shell map's cycle count, when it parses to a non-negative number, takes precedence
        // over the value from the broadcast extra.
        Integer cycleCount = intentCycleCount;
        if (cycleValue != null) {
            Integer parsed = NumberParser.parseIntOrNull(cycleValue);
            if (parsed != null && parsed.intValue() >= 0) {
                cycleCount = parsed;
            }
        }
        String technology = batteryIntent != null ? batteryIntent.getStringExtra("technology") : null;
        // The argument order must match DeviceInfo's constructor exactly; several neighbouring
        // arguments share a type, so a swap would still compile.
        return new DeviceInfo(deviceName, sdkInt, securityPatch, osVersion, kernel, socVendor, socModel, max, clusters,
                abi, gpuName, glesVersion, hasVulkan, ramGb, storageTotal, storageFree, shortPx, longPx, screenInches, ppi,
                refreshHz, hdrTypes, peakNits, designMah, chargeFullMah, cycleCount, batteryMahNow, technology, shellReady,
                StreamingCatalog.probeDevice());
    }

    /**
     * The cards are built top to bottom: header, processor, storage (only when the total is
     * known), display, streaming, battery health, software, then the copy button and a footnote.
     * Each call first removes all existing views, so calling it repeatedly rebuilds the page
     * instead of appending to it.
     */
    public final void render(DeviceInfo info) {
        ViewGroup container = this.container;
        container.removeAllViews();
        ThemedViews ui = this.ui;
        container.addView(ui.makeToolbar(ThemedViews.makeText(ui, "Phone info", 0, 19.0f, 2), null));
        Palette theme = this.theme;
        // With no info, only the toolbar and an error line are shown.
        if (info == null) {
            container.addView(ThemedViews.makeText(ui, "Couldn't read this phone's details.", theme.getTextSecondary(), 13.0f, 8));
            return;
        }
        Number batteryMahNow = info.getBatteryMahNow();
        Integer designMah = info.getDesignMah();
        String gpuName = info.getGpuName();
        String securityPatch = info.getSecurityPatch();
        String release = Build.VERSION.RELEASE;
        long storageTotal = info.getStorageTotal();
        List clusters = info.getClusters();
        int secondaryColor = theme.getTextSecondary();
        MainActivity activity = this.activity;

        ViewGroup headerCard = ThemedViews.makeCardLayout(ui);
        headerCard.addView(ThemedViews.makeText(ui, info.getDeviceName(), 0, 17.0f, 2));
        String formattedDate = formatDate(securityPatch);
        // Null parts are dropped before joining with a middle dot, so a missing OS version or
        // patch date leaves no empty separator.
        String subtitle = ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{"Android " + release,
                info.getOsVersion(), formattedDate != null ? "patch ".concat(formattedDate) : null}), "  \u00b7  ", null, 62);
        TextView textView = ThemedViews.makeText(ui, subtitle, secondaryColor, 12.5f, 8);
        textView.setPadding(0, ui.toPx(2), 0, ui.toPx(12));
        headerCard.addView(textView);
        Pair gpuParts = DeviceInfoUtils.splitGpuName(gpuName);
        Triple batteryStat;
        // Preference order is design capacity, then the charge-based estimate marked with "~",
        // then an en dash.
        if (designMah != null) {
            batteryStat = new Triple("Battery", String.format("%,d", Arrays.copyOf(new Object[]{designMah}, 1)), "mAh");
        } else if (batteryMahNow != null) {
            batteryStat = new Triple("Battery", String.format("~%,d", Arrays.copyOf(new Object[]{batteryMahNow}, 1)), "mAh");
        } else {
            batteryStat = new Triple("Battery", "\u2013", "mAh");
        }
        // The first cluster's clock is shown with the "GHz max" unit. When there are no clusters,
        // the core count is shown with the "cores" unit instead.
        Pair topCluster = (Pair) ListUtils.firstOrNull(clusters);
        String cpuValue = topCluster != null
                ? DeviceInfoUtils.formatMillions(((Number) topCluster.second).intValue())
                : String.valueOf(info.getCores());
        String cpuUnit = !clusters.isEmpty() ? "GHz max" : "cores";
        Triple cpuStat = new Triple("CPU", cpuValue, cpuUnit);
        String gpuModel;
        if (gpuParts == null || (gpuModel = (String) gpuParts.second) == null) {
            gpuModel = "\u2013";
        }
        String gpuVendor = "";
        // A vendor part that is just "GPU" adds nothing to the display, so it is blanked.
        if (gpuParts != null && gpuParts.first != null) {
            gpuVendor = (String) gpuParts.first;
            if (gpuVendor.equals("GPU")) {
                gpuVendor = "";
            }
        }
        Triple[] stats = new Triple[4];
        stats[0] = cpuStat;
        stats[1] = new Triple("GPU", gpuModel, gpuVendor);
        stats[2] = new Triple("RAM", String.valueOf(info.getRamGb()), "GB");
        stats[3] = batteryStat;
        headerCard.addView(ThemedViews.makeStatsRow(ui, CollectionUtilsKt.listOf(stats), 18.0f, 4));
        container.addView(headerCard);

        ViewGroup processorCard = ThemedViews.makeCardLayout(ui);
        String socName = ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{info.getSocVendor(), info.getSocModel()}), " ", null, 62);
        TextView processorView = ThemedViews.makeText(ui, "Processor  \u00b7  ".concat(ListUtils.joinToString(
                CollectionUtilsKt.listOfNotNull(new String[]{!StringUtils.isBlank(socName) ? socName : null,
                        Helpers.concatIntString(info.getCores(), " cores")}), "  \u00b7  ", null, 62)),
                secondaryColor, 12.5f, 8);
        processorView.setPadding(0, 0, 0, ui.toPx(8));
        processorCard.addView(processorView);
        Pair fastestCluster = (Pair) ListUtils.firstOrNull(clusters);
        // The bars are scaled against the first cluster's clock. Example: a cluster at 1,800,000
        // against 3,000,000 fills 0.6 of its bar. The 1.0f fallback only applies when the list is
        // empty, in which case the loop does not run.
        float maxClock = fastestCluster != null ? ((Number) fastestCluster.second).intValue() : 1.0f;
        for (Object clusterObject : clusters) {
            Pair cluster = (Pair) clusterObject;
            int coreCount = ((Number) cluster.first).intValue();
            int clock = ((Number) cluster.second).intValue();
            LinearLayout clusterRow = new LinearLayout(activity);
            clusterRow.setOrientation(LinearLayout.HORIZONTAL);
            clusterRow.setGravity(Gravity.CENTER_VERTICAL);
            clusterRow.setPadding(0, ui.toPx(5), 0, ui.toPx(5));
            TextView coresView = ThemedViews.makeText(ui, coreCount == 1 ? "1 core" : Helpers.concatIntString(coreCount, " cores"), 0, 13.0f, 10);
            clusterRow.addView(coresView, new LinearLayout.LayoutParams(ui.toPx(64), -2));
            LinearLayout clockBar = ui.makeProgressBar(clock / maxClock, theme.getClockBarColor(), 6);
            clusterRow.addView(clockBar, new LinearLayout.LayoutParams(0, ui.toPx(6), 1.0f));
            TextView clockView = ThemedViews.makeText(ui, DeviceInfoUtils.formatMillions(clock).concat(" GHz"), 0, 13.0f, 2);
            clockView.setGravity(Gravity.END);
            clusterRow.addView(clockView, new LinearLayout.LayoutParams(ui.toPx(78), -2));
            processorCard.addView(clusterRow);
        }
        // No clusters means neither sysfs nor the shell map gave a positive clock, so a note is
        // shown instead of bars.
        if (clusters.isEmpty()) {
            processorCard.addView(ThemedViews.makeText(ui, "Core clocks aren't readable on this phone without the connection.", secondaryColor, 12.5f, 8));
        }
        String vulkan = info.getHasVulkan() ? "Vulkan" : null;
        String glesVersion = info.getGlesVersion();
        // Empty API and GPU parts are dropped, and the GPU line is added only when something
        // remains.
        String graphicsApis = ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{vulkan,
                glesVersion != null ? "OpenGL ES ".concat(glesVersion) : null}), ", ", null, 62);
        String gpuLine = ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{gpuName,
                graphicsApis.length() > 0 ? graphicsApis : null}), "  \u00b7  ", null, 62);
        if (gpuLine.length() > 0) {
            TextView gpuView = ThemedViews.makeText(ui, "GPU: ".concat(gpuLine), secondaryColor, 12.5f, 8);
            gpuView.setPadding(0, ui.toPx(8), 0, 0);
            processorCard.addView(gpuView);
        }
        container.addView(processorCard);

        if (storageTotal > 0L) {
            ViewGroup storageCard = ThemedViews.makeCardLayout(ui);
            // Sizes are converted with decimal gigabytes (1e9 bytes). Example: a 128e9 total with
            // 48e9 free shows 128 GB, 80 GB used and 48 GB free, with a bar at 0.625.
            int totalGb = DeviceDiagnostics.roundToInt(storageTotal / 1E09);
            TextView storageView = ThemedViews.makeText(ui, Helpers.concatStringIntString("Storage  \u00b7  ", totalGb, " GB"), secondaryColor, 12.5f, 8);
            storageView.setPadding(0, 0, 0, ui.toPx(8));
            storageCard.addView(storageView);
            long usedBytes = storageTotal - info.getStorageFree();
            storageCard.addView(ui.makeProgressBar((float) usedBytes / storageTotal, theme.getStorageBarColor(), 6));
            TextView usageView = ThemedViews.makeText(ui, DeviceDiagnostics.roundToInt(usedBytes / 1E09) + " GB used  \u00b7  "
                    + DeviceDiagnostics.roundToInt(info.getStorageFree() / 1E09) + " GB free", secondaryColor, 12.5f, 8);
            usageView.setPadding(0, ui.toPx(6), 0, 0);
            storageCard.addView(usageView);
            container.addView(storageCard);
        }

        ViewGroup displayCard = ThemedViews.makeCardLayout(ui);
        TextView displayTitle = ThemedViews.makeText(ui, "Display", secondaryColor, 12.5f, 8);
        displayTitle.setPadding(0, 0, 0, ui.toPx(6));
        displayCard.addView(displayTitle);
        Double screenInches = info.getScreenInches();
        // The diagonal is shown with one decimal and an inch mark. Missing values in this card
        // show an en dash.
        String sizeText = screenInches != null
                ? String.format("%.1f\u2033", Arrays.copyOf(new Object[]{Double.valueOf(screenInches.doubleValue())}, 1))
                : "\u2013";
        Triple sizeStat = new Triple("Size", sizeText, null);
        Triple refreshStat = new Triple("Refresh", String.valueOf(info.getRefreshHz()), "Hz");
        Integer ppi = info.getPpi();
        String ppiText = ppi != null ? ppi.toString() : "\u2013";
        Triple sharpnessStat = new Triple("Sharpness", ppiText, "ppi");
        Integer peakNits = info.getPeakNits();
        String peakText = peakNits != null ? peakNits.toString() : "\u2013";
        displayCard.addView(ThemedViews.makeStatsRow(ui, CollectionUtilsKt.listOf(new Triple[]{sizeStat, refreshStat,
                sharpnessStat, new Triple("Peak", peakText, "nits")}), 17.0f, 4));
        String resolution = info.getShortPx() + " \u00d7 " + info.getLongPx();
        String hdrList = ListUtils.joinToString(info.getHdrTypes(), ", ", null, 62);
        TextView resolutionView = ThemedViews.makeText(ui, ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(
                new String[]{resolution, hdrList.length() > 0 ? hdrList : null}), "  \u00b7  ", null, 62), secondaryColor, 12.5f, 8);
        resolutionView.setGravity(Gravity.CENTER);
        resolutionView.setPadding(0, ui.toPx(8), 0, 0);
        displayCard.addView(resolutionView);
        container.addView(displayCard);

        ViewGroup streamingCard = ThemedViews.makeCardLayout(ui);
        DeviceCapability widevine = info.getWidevine();
        Collection secureVideo = widevine.getSecureVideo();
        List drmFeatures = widevine.getDrmFeatures();
        String widevineLevel = widevine.getWidevineLevel();
        // Only an exact "L1" counts as HD-capable. Any other non-null level gets a WARN badge, and
        // null gets NONE.
        boolean isL1 = PhoneChecks.objectsEqual(widevineLevel, "L1");
        LinearLayout headerRow = new LinearLayout(activity);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView streamingTitle = ThemedViews.makeText(ui, "Streaming", secondaryColor, 12.5f, 8);
        Helpers.addLayoutView(0, -2, 1.0f, headerRow, streamingTitle);
        String widevineBadge = widevineLevel != null ? "Widevine ".concat(widevineLevel) : "No Widevine";
        CheckLevel badgeLevel = CheckLevel.NONE;
        if (isL1) {
            badgeLevel = CheckLevel.OK;
        } else if (widevineLevel != null) {
            badgeLevel = CheckLevel.WARN;
        }
        headerRow.addView(makeBadge(widevineBadge, badgeLevel));
        streamingCard.addView(headerRow);
        TextView summaryView = ThemedViews.makeText(ui,
                widevineLevel == null ? "This phone has no Widevine DRM, so paid streaming apps may not play or will play in SD."
                : isL1 ? "HD is possible on this phone. Each app can still limit some models."
                : Helpers.concatThree("Widevine ", widevineLevel, ": streaming apps play in SD on this phone."),
                secondaryColor, 12.5f, 8);
        summaryView.setPadding(0, ui.toPx(4), 0, ui.toPx(6));
        summaryView.setLineSpacing(0.0f, 1.15f);
        streamingCard.addView(summaryView);
        // Only HDR10, HDR10+ and Dolby Vision are listed as formats for the services.
        ArrayList hdrFormats = new ArrayList<>();
        for (Object typeObject : info.getHdrTypes()) {
            String type = (String) typeObject;
            if (PhoneChecks.objectsEqual(type, "HDR10") || PhoneChecks.objectsEqual(type, "HDR10+")
                    || PhoneChecks.objectsEqual(type, "Dolby Vision")) {
                hdrFormats.add(typeObject);
            }
        }
        int index = 0;
        for (Object serviceObject : StreamingCatalog.streamingServices) {
            int position = index++;
            // The index is checked for overflow before use; position 0 is the first row, which
            // gets no divider above it.
            if (position < 0) {
                CollectionUtilsKt.throwIndexOverflow();
            }
            DrmLevel service = (DrmLevel) serviceObject;
            if (position > 0) {
                streamingCard.addView(ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            String detail;
            String badgeText;
            CheckLevel level;
            // This one service is matched by identity. A saved check result takes precedence over
            // the level-based text. A saved "HD" gives an OK badge, and any other saved value
            // shows SD with WARN.
            if (service == StreamingCatalog.netflixService) {
                Pair savedCheck = StreamingCatalog.readStreamingEntry(activity);
                if (savedCheck != null) {
                    Object result = savedCheck.first;
                    DateFormat format = new SimpleDateFormat("MMM d", Locale.getDefault());
                    String checkedOn = format.format(new Date(((Number) savedCheck.second).longValue()));
                    detail = "You checked in Netflix: " + result + " (" + checkedOn + ")";
                    badgeText = PhoneChecks.objectsEqual(result, "HD") ? "HD \u2713" : "SD";
                    level = PhoneChecks.objectsEqual(result, "HD") ? CheckLevel.OK : CheckLevel.WARN;
                } else if (isL1) {
                    detail = "Needs Netflix to certify this model";
                    badgeText = "Check \u203a";
                    level = CheckLevel.WARN;
                } else {
                    detail = "SD on this phone";
                    badgeText = "SD";
                    level = CheckLevel.WARN;
                }
            } else if (service.getNeedsWidevine()) {
                if (widevineLevel == null) {
                    detail = "Needs Widevine";
                    badgeText = "\u2013";
                    level = CheckLevel.NONE;
                } else if (isL1) {
                    detail = ListUtils.joinToString(ListUtils.plus(PhoneChecks.singletonList("HD"), hdrFormats), "  \u00b7  ", null, 62);
                    badgeText = "HD";
                    level = CheckLevel.OK;
                } else {
                    detail = "SD only on Widevine ".concat(widevineLevel);
                    badgeText = "SD";
                    level = CheckLevel.WARN;
                }
            } else {
                // For services without DRM, the row is always OK. The DRM features are appended
                // when present, and the badge gets an HDR suffix when hdrFormats is not empty.
                detail = "No DRM for most videos".concat(!drmFeatures.isEmpty()
                        ? "  \u00b7  ".concat(ListUtils.joinToString(drmFeatures, ", ", null, 62)) : "");
                badgeText = widevine.getBaseLabel().concat(!hdrFormats.isEmpty() ? " \u00b7 HDR" : "");
                level = CheckLevel.OK;
            }
            LinearLayout serviceRow = new LinearLayout(activity);
            serviceRow.setOrientation(LinearLayout.HORIZONTAL);
            serviceRow.setGravity(Gravity.CENTER_VERTICAL);
            serviceRow.setPadding(0, ui.toPx(10), 0, ui.toPx(10));
            int serviceColor = service.getColor();
            TextView logoView = ui.createTextView(service.getName(), serviceColor, 12.5f, true);
            logoView.setGravity(Gravity.CENTER);
            // Same tinting as makeBadge: the service color's low 24 bits ORed with a
            // theme-dependent constant.
            logoView.setBackground(ThemedViews.makeRoundedBackground(ui,
                    serviceColor & 0xffffff | (theme.isDark() ? 855638016 : 570425344), 9, null, 12));
            ViewGroup.MarginLayoutParams logoParams = new LinearLayout.LayoutParams(ui.toPx(34), ui.toPx(34));
            logoParams.setMarginEnd(ui.toPx(12));
            serviceRow.addView(logoView, logoParams);
            LinearLayout textColumn = new LinearLayout(activity);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.addView(ThemedViews.makeText(ui, service.getNote(), 0, 14.0f, 10));
            textColumn.addView(ThemedViews.makeText(ui, detail, secondaryColor, 12.0f, 8));
            serviceRow.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView badgeView = makeBadge(badgeText, level);
            ViewGroup.MarginLayoutParams badgeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            badgeParams.setMarginStart(ui.toPx(8));
            serviceRow.addView(badgeView, badgeParams);
            // Only this service's row is clickable. Its content description repeats the detail
            // text for accessibility services.
            if (service == StreamingCatalog.netflixService) {
                serviceRow.setClickable(true);
                serviceRow.setContentDescription("Netflix: " + detail + ". Check in Netflix.");
                serviceRow.setOnClickListener(new ClickHandler(this, (byte) 7));
            }
            streamingCard.addView(serviceRow);
        }
        if (!secureVideo.isEmpty()) {
            TextView secureView = ThemedViews.makeText(ui, "Secure video: ".concat(ListUtils.joinToString(secureVideo, ", ", null, 62)), secondaryColor, 12.0f, 8);
            secureView.setPadding(0, ui.toPx(6), 0, 0);
            streamingCard.addView(secureView);
        }
        TextView qualityNote = ThemedViews.makeText(ui, "HD means what this phone supports. The streaming app decides the final quality.", secondaryColor, 11.5f, 8);
        qualityNote.setPadding(0, ui.toPx(4), 0, 0);
        streamingCard.addView(qualityNote);
        container.addView(streamingCard);

        ViewGroup batteryCard = ThemedViews.makeCardLayout(ui);
        TextView batteryTitle = ThemedViews.makeText(ui, "Battery health", secondaryColor, 12.5f, 8);
        batteryTitle.setPadding(0, 0, 0, ui.toPx(6));
        batteryCard.addView(batteryTitle);
        Integer chargeFullMah = info.getChargeFullMah();
        // Health is full-charge capacity as a percentage of design capacity, capped at 100.
        // Example: 4,200 of 5,000 mAh gives 84%. The check that design capacity is positive
        // prevents a division by zero.
        if (designMah != null && chargeFullMah != null && designMah.intValue() > 0) {
            int healthPercent = DeviceDiagnostics.roundToInt(chargeFullMah.intValue() * 100.0 / designMah.intValue());
            if (healthPercent > 100) {
                healthPercent = 100;
            }
            LinearLayout healthRow = new LinearLayout(activity);
            healthRow.setOrientation(LinearLayout.HORIZONTAL);
            healthRow.setGravity(Gravity.BOTTOM);
            Helpers.addLayoutView(0, -2, 1.0f, healthRow, ui.createTextView(healthPercent + "%", theme.getHighlightColor(), 24.0f, true));
            Integer cycleCount = info.getCycleCount();
            if (cycleCount != null) {
                healthRow.addView(ThemedViews.makeText(ui, Helpers.concatIntString(cycleCount.intValue(), " charge cycles"), secondaryColor, 12.5f, 8));
            }
            batteryCard.addView(healthRow);
            LinearLayout healthBar = ui.makeProgressBar(healthPercent / 100.0f, theme.getStorageBarColor(), 6);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, ui.toPx(6));
            barParams.topMargin = ui.toPx(6);
            batteryCard.addView(healthBar, barParams);
            String batteryTech = info.getBatteryTech();
            TextView holdsView = ThemedViews.makeText(ui, String.format("Holds %,d of %,d mAh%s",
                    Arrays.copyOf(new Object[]{chargeFullMah, designMah, batteryTech != null ? "  \u00b7  ".concat(batteryTech) : ""}, 3)),
                    secondaryColor, 12.5f, 8);
            holdsView.setPadding(0, ui.toPx(6), 0, 0);
            batteryCard.addView(holdsView);
        } else {
            // Without both capacities, the page falls back to the charge-based estimate and the
            // cycle count, whichever exist.
            if (batteryMahNow != null) {
                batteryCard.addView(ThemedViews.makeText(ui, String.format("About %,d mAh right now (estimated from the charge level)",
                        Arrays.copyOf(new Object[]{Integer.valueOf(batteryMahNow.intValue())}, 1)), 0, 13.5f, 10));
            }
            Integer cycleCount = info.getCycleCount();
            if (cycleCount != null) {
                TextView cyclesView = ThemedViews.makeText(ui, Helpers.concatIntString(cycleCount.intValue(), " charge cycles"), secondaryColor, 12.5f, 8);
                cyclesView.setPadding(0, ui.toPx(4), 0, 0);
                batteryCard.addView(cyclesView);
            }
            // If the shell connection was not ready, a set-up row is offered; otherwise the phone
            // simply does not report capacity.
            if (!info.getBatteryReady()) {
                batteryCard.addView(this.ui.makeRow("See battery health", "Needs the connection", "Set up", true, new LaunchAction(this, (byte) 0)));
            } else {
                TextView unsupportedView = ThemedViews.makeText(this.ui, "This phone doesn't share its battery capacity.", secondaryColor, 12.5f, 8);
                unsupportedView.setPadding(0, ui.toPx(4), 0, 0);
                batteryCard.addView(unsupportedView);
            }
        }
        container.addView(batteryCard);

        ViewGroup softwareCard = ThemedViews.makeCardLayout(ui);
        TextView softwareTitle = ThemedViews.makeText(ui, "Software", secondaryColor, 12.5f, 8);
        softwareTitle.setPadding(0, 0, 0, ui.toPx(2));
        softwareCard.addView(softwareTitle);
        String model = Build.MODEL + " (" + Build.DEVICE + ")";
        softwareCard.addView(this.ui.makeRow("Model", null, model, false, null));
        softwareCard.addView(this.ui.makeRow("Android", null, release + " (API " + info.getSdkInt() + ")", true, null));
        // The patch row is left out when there is no patch string, since formatDate returns null
        // only for null input.
        String formattedPatch = formatDate(securityPatch);
        if (formattedPatch != null) {
            softwareCard.addView(this.ui.makeRow("Security patch", null, formattedPatch, true, null));
        }
        softwareCard.addView(this.ui.makeRow("Build", null, Build.DISPLAY, true, null));
        String kernel = info.getKernel();
        if (kernel != null) {
            softwareCard.addView(this.ui.makeRow("Kernel", null, kernel, true, null));
        }
        softwareCard.addView(this.ui.makeRow("CPU type", null, info.getAbi(), true, null));
        container.addView(softwareCard);
        // The copy action receives this exact info, not the deviceInfo field.
        container.addView(ui.makeSegmentButton("Copy phone info", false, new ActionTask(this, info, (byte) 11)));
        TextView footnote = ThemedViews.makeText(ui, "Android doesn't tell apps the RAM or storage type, the screen panel type, or the phone's marketing name.", secondaryColor, 11.5f, 8);
        footnote.setGravity(Gravity.CENTER);
        footnote.setPadding(ui.toPx(8), ui.toPx(12), ui.toPx(8), 0);
        container.addView(footnote);
    }
}
