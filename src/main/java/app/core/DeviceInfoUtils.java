/*
 * Turns raw device readings into display values: HDR type names, GPU load as a percentage, GPU
 * vendor and model, clock values, RAM size from a fixed list, the OS name and version, and one
 * spelling per vendor alias. Each method is static and stands alone, except that getGpuName builds
 * on splitGpuName and parseGpuLoad reads its numbers through NumberParser. Several methods return
 * null when their input is null or does not fit the expected form.
 */
package app.core;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceInfoUtils {
    /**
     * Pairs the codes 1 to 4 with HDR format names.
     */
    public static final Map hdrTypes;
    /** Same map as hdrTypes, under the name the phone info page reads. */
    public static final Map HDR_TYPE_NAMES;

    static {
        Pair[] pairs = {new Pair(1, "Dolby Vision"), new Pair(2, "HDR10"), new Pair(3, "HLG"), new Pair(4, "HDR10+")};
        hdrTypes = MapFactory.mapOf(pairs);
        HDR_TYPE_NAMES = hdrTypes;
    }

    /**
     * Divides by one million and prints two decimals with a US locale, so the decimal separator is
     * always a dot; 2,345,678 gives "2.35".
     */
    public static String formatMillions(int value) {
        String format = String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value / 1000000.0d)}, 1));
        return format;
    }

    /**
     * Trims the text, splits it on whitespace and accepts two forms. "kgsl <busy> <total>" gives
     * busy as a rounded percentage of total, and "pct <n>" gives n; both are clamped to 0–100. For
     * "kgsl 250 1000" the result is 250*100/1000 = 25. A total of zero or less gives 0, and any
     * other shape or an unreadable number gives null.
     */
    public static Integer parseGpuLoad(String str) {
        List parts;
        if (str == null) {
            return null;
        }
        String trimmed = StringUtils.trim(str).toString();
        Pattern compile = Pattern.compile("\\s+");
        compile.getClass();
        StringUtils.checkBounds(0);
        Matcher matcher = compile.matcher(trimmed);
        if (!matcher.find()) {
            parts = PhoneChecks.singletonList(trimmed.toString());
        } else {
            ArrayList arrayList = new ArrayList(10);
            int start = 0;
            while (true) {
                arrayList.add(trimmed.subSequence(start, matcher.start()).toString());
                start = matcher.end();
                if (!matcher.find()) {
                    break;
                }
            }
            arrayList.add(trimmed.subSequence(start, trimmed.length()).toString());
            parts = arrayList;
        }
        if (parts.size() == 3 && PhoneChecks.objectsEqual(parts.get(0), "kgsl")) {
            Long busy = NumberParser.parseLongOrNull((String) parts.get(1));
            if (busy == null) {
                return null;
            }
            long busyValue = busy.longValue();
            Long total = NumberParser.parseLongOrNull((String) parts.get(2));
            if (total != null) {
                long totalValue = total.longValue();
                return Integer.valueOf(totalValue > 0 ? PhoneChecks.clampInt(DeviceDiagnostics.roundToInt((((double) busyValue) * 100.0d) / ((double) totalValue)), 0, 100) : 0);
            }
        } else if (parts.size() == 2 && PhoneChecks.objectsEqual(parts.get(0), "pct")) {
            Integer percent = NumberParser.parseIntOrNull((String) parts.get(1));
            if (percent != null) {
                return Integer.valueOf(PhoneChecks.clampInt(percent, 0, 100));
            }
        }
        return null;
    }

    /**
     * The vendor "GPU" is the placeholder that splitGpuName uses for unrecognised names, so only
     * the cleaned model text is shown. Otherwise vendor and model are joined by one space, so
     * "Mali-G78" becomes "Mali G78".
     */
    public static String getGpuName(String str) {
        Pair splitGpuName = splitGpuName(str);
        if (splitGpuName == null) {
            return null;
        }
        String vendor = (String) splitGpuName.first;
        String model = (String) splitGpuName.second;
        if (PhoneChecks.objectsEqual(vendor, "GPU")) {
            return model;
        }
        return vendor + " " + model;
    }

    /**
     * Removes "(TM)", collapses each whitespace run to one space and trims, then splits off a
     * known vendor word at the start. Null or blank input gives null. "Adreno (TM) 740" cleans to
     * "Adreno 740" and gives ("Adreno", "740"). A name with no known vendor comes back as ("GPU",
     * cleaned text).
     */
    public static Pair splitGpuName(String str) {
        Pair pair;
        if (str == null) {
            return null;
        }
        String withoutTrademark = StringUtil.replaceAll(str, "(TM)", "");
        Pattern compile = Pattern.compile("\\s+");
        compile.getClass();
        String replaceAll = compile.matcher(withoutTrademark).replaceAll(" ");
        String cleaned = StringUtils.trim(replaceAll).toString();
        if (cleaned != null) {
            if (cleaned.length() <= 0) {
                cleaned = null;
            }
            if (cleaned != null) {
                // Flag 66 is CASE_INSENSITIVE with UNICODE_CASE, so the vendor group keeps the
                // input's casing. Spaces or hyphens after the vendor are dropped, and the model
                // needs at least one character.
                Pattern compile2 = Pattern.compile("^(Adreno|Mali|Immortalis|PowerVR|Xclipse|Maleoon)[\\s-]*(.+)$", 66);
                compile2.getClass();
                Matcher matcher = compile2.matcher(cleaned);
                MatchSequence match = BaseFileEntry.match(matcher, 0, cleaned);
                if (match != null) {
                    pair = new Pair(((IndexedView) match.groups()).get(1), ((IndexedView) match.groups()).get(2));
                } else {
                    pair = new Pair("GPU", cleaned);
                }
                return pair;
            }
        }
        return null;
    }

    /**
     * Values above 100000 are divided by 1000 with truncation, and smaller positive values pass
     * through unchanged. So 2,400,000 becomes 2400 and 1800 stays 1800. Null, zero and negative
     * values give null.
     */
    public static Integer normalizeFrequency(Long l) {
        if (l == null || l.longValue() <= 0) {
            return null;
        }
        if (l.longValue() > 100000) {
            return Integer.valueOf((int) (l.longValue() / 1000));
        }
        return Integer.valueOf((int) l.longValue());
    }

    public static Map parseKeyValues(String str) {
        if (str == null) {
            return EmptyMap.INSTANCE;
        }
        return MapFactory.toMap(SequenceUtils.associate(new IterableWrapper(str, (byte) 2), new TextTransform((byte) 3)));
    }

    /**
     * Converts bytes to GiB (2^30 bytes) and returns the first size in the table at or above that
     * value, so 7.6 GiB gives 8 and 5.5 gives 6. Above 64 GiB no entry fits, and the GiB value is
     * rounded instead. The table must stay in ascending order.
     */
    public static int ramSizeGb(long bytes) {
        double gib = ((double) bytes) / 1.073741824E9d;
        int[] sizes = {1, 2, 3, 4, 6, 8, 10, 12, 16, 18, 20, 24, 32, 48, 64};
        Object match = null;
        int i = 0;
        while (true) {
            if (i >= 15) {
                break;
            }
            Integer valueOf = Integer.valueOf(sizes[i]);
            if (((double) valueOf.intValue()) >= gib) {
                match = valueOf;
                break;
            }
            i++;
        }
        Integer num = (Integer) match;
        if (num != null) {
            return num.intValue();
        }
        return DeviceDiagnostics.roundToInt(gib);
    }

    /**
     * Takes a leading name ending in OS, Os, UI or Ui from Build.DISPLAY, plus a dotted version
     * number, and joins them with one space. An optional space, underscore or hyphen and a "v" may
     * sit between the two. "ExampleOS_v2.1" gives "ExampleOS 2.1". A null DISPLAY, or one that
     * does not start in this form, gives null.
     */
    public static String getOsVersion() {
        String display = Build.DISPLAY;
        Pattern compile = Pattern.compile("^([A-Za-z][A-Za-z ]*?(?:OS|UI|Os|Ui))[ _-]?v?(\\d+(?:\\.\\d+)*)");
        compile.getClass();
        String version = null;
        if (display != null) {
            Matcher matcher = compile.matcher(display);
            MatchSequence match = BaseFileEntry.match(matcher, 0, display);
            if (match != null) {
                version = StringUtils.trim((String) ((IndexedView) match.groups()).get(1)).toString() + " " + ((IndexedView) match.groups()).get(2);
            }
        }
        return version;
    }

    /**
     * Upper-cases with Locale.ROOT so the match does not depend on the device locale, then maps
     * known aliases to one display spelling. Blank input and "unknown" in any case give null. Any
     * other value is returned trimmed, with its original casing.
     */
    public static String normalizeVendor(String str) {
        String upper = null;
        if (str == null) {
            return null;
        }
        String trimmed = StringUtils.trim(str).toString();
        if (trimmed != null) {
            upper = trimmed.toUpperCase(Locale.ROOT);
        }
        if (upper != null) {
            switch (upper) {
                case "SPREADTRUM":
                    return "Unisoc";
                case "UNISOC":
                    return "Unisoc";
                case "SAMSUNG":
                    return "Samsung";
                case "QUALCOMM":
                    return "Qualcomm";
                case "MEDIATEK":
                    return "MediaTek";
                case "":
                    return null;
                case "MTK":
                    return "MediaTek";
                case "QTI":
                    return "Qualcomm";
                case "UNKNOWN":
                    return null;
                case "QUALCOMM TECHNOLOGIES, INC":
                    return "Qualcomm";
                case "SAMSUNG ELECTRONICS":
                    return "Samsung";
                case "GOOGLE":
                    return "Google";
                default:
                    break;
            }
        }
        return StringUtils.trim(str).toString();
    }
}
