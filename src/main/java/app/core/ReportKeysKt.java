/*
 * Holds a fixed, ordered catalogue of phone checks, each with a key, a kind (AUTO, HANDS or LOOK),
 * a title and a description. It turns a map from check key to Result into counts, lists and
 * summary text. Most functions walk `checks` in catalogue order and look each key up in the map,
 * so map keys outside the catalogue are ignored there; describeResults instead walks the given map
 * itself. withDefaults produces a map that holds every catalogue key. summarize builds its two
 * lines from countDone, problemChecks and warningChecks.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class ReportKeysKt {
    /**
     * Filled by the static block below, which runs after `checks` is initialised because static
     * initialisers run in text order.
     */
    public static final LinkedHashMap checksByKey;
    /**
     * Has 39 entries: 12 AUTO, 22 HANDS and 5 LOOK. The list order drives positionOf,
     * firstPending, the problem and warning lists, and the key order of withDefaults.
     */
    public static final List<ItemDef> checks = CollectionUtilsKt.listOf(new ItemDef[]{new ItemDef("software", CheckKind.AUTO, "Official software", "Signed by the maker, not a custom or test build"), new ItemDef("bootloader", CheckKind.AUTO, "Bootloader locked", "Unlocked means the software may have been changed"), new ItemDef("root", CheckKind.AUTO, "No root", "Rooted phones can hide problems; banking apps may refuse to run"), new ItemDef("lock", CheckKind.AUTO, "Not locked by a lender or company", "Financed or company phones can be locked from afar"), new ItemDef("patch", CheckKind.AUTO, "Security update", "How old the phone's last security update is"), new ItemDef("battery", CheckKind.AUTO, "Battery health", "How much charge the battery holds compared with new"), new ItemDef("specs", CheckKind.AUTO, "Real memory and chip", "Compare with the box: fake phones claim more"), new ItemDef("display", CheckKind.AUTO, "Screen", "Size, resolution and refresh rate"), new ItemDef("cameras", CheckKind.AUTO, "Cameras found", "How many cameras the phone reports, and their megapixels"), new ItemDef("sensors", CheckKind.AUTO, "Sensors found", "Motion, compass, proximity, light, fingerprint"), new ItemDef("widevine", CheckKind.AUTO, "HD streaming (Widevine)", "L1 plays Netflix and others in HD"), new ItemDef("radios", CheckKind.AUTO, "Wi-Fi, Bluetooth, NFC", "What the phone has"), new ItemDef("screen", CheckKind.HANDS, "Screen", "Touch everywhere, fingers at once, ghost touch, colors"), new ItemDef("refresh", CheckKind.HANDS, "Refresh rate", "How many times a second the screen really updates"), new ItemDef("buttons", CheckKind.HANDS, "Buttons", "Volume up, volume down, power"), new ItemDef("speakers", CheckKind.HANDS, "Speakers", "A tone from each side"), new ItemDef("earpiece", CheckKind.HANDS, "Earpiece", "The speaker you hear calls from"), new ItemDef("mics", CheckKind.HANDS, "Microphones", "Record a few seconds and play it back"), new ItemDef("vibration", CheckKind.HANDS, "Vibration", "The motor buzzes"), new ItemDef("flashlight", CheckKind.HANDS, "Flashlight", "The light beside the camera"), new ItemDef("camera", CheckKind.HANDS, "Cameras", "Each lens one at a time, with focus and flash"), new ItemDef("fingerprint", CheckKind.HANDS, "Fingerprint", "One scan"), new ItemDef("face", CheckKind.HANDS, "Face unlock", "Opens with the owner's face"), new ItemDef("proximity", CheckKind.HANDS, "Proximity sensor", "Turns the screen off at your ear in calls"), new ItemDef("light", CheckKind.HANDS, "Light sensor", "Auto brightness"), new ItemDef("motion", CheckKind.HANDS, "Motion sensors", "Tilt and turn: games, rotation, gyro aim"), new ItemDef("compass", CheckKind.HANDS, "Compass", "Maps facing the right way"), new ItemDef("charging", CheckKind.HANDS, "Charging port", "Charges when plugged in, and how fast"), new ItemDef("earphones", CheckKind.HANDS, "Earphones", "3.5 mm jack or USB-C earphones"), new ItemDef("nfc", CheckKind.HANDS, "NFC", "Tap a card such as a Beep card or bank card"), new ItemDef("wifi", CheckKind.HANDS, "Wi-Fi and Bluetooth", "Connects and turns on"), new ItemDef("gps", CheckKind.HANDS, "GPS", "Finds satellites"), new ItemDef("sim", CheckKind.HANDS, "SIM and calls", "Your own SIM gets signal and can call"), new ItemDef("storage", CheckKind.HANDS, "Real storage", "Writes to it and reads it back, to catch fake storage"), new ItemDef("listing", CheckKind.LOOK, "Matches the listing", "The RAM, storage, screen and cameras the seller says it has"), new ItemDef("google", CheckKind.LOOK, "Google account removed", "If not, the phone locks after a reset"), new ItemDef("maker", CheckKind.LOOK, "Maker account removed", "Xiaomi, Samsung, OPPO and others can lock it too"), new ItemDef("imei", CheckKind.LOOK, "IMEI matches the box", "Dial *#06# and compare"), new ItemDef("body", CheckKind.LOOK, "Body and screen", "Cracks, dents, scratches, SIM tray, water damage")});

    // Index of the checks by their key, in list order
    static {
        // The capacity is floored at 16, and a LinkedHashMap keeps catalogue order for iteration.
        int mapCapacity = MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(checks, 10));
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
        Iterator it = checks.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Keys are distinct in the catalogue; a repeated key would replace the earlier entry.
            linkedHashMap.put(((ItemDef) next).key, next);
        }
        checksByKey = linkedHashMap;
    }

    /**
     * These HANDS checks count as satisfied in isSatisfied even though they are not automatic.
     */
    public static final Set alwaysOkKeys = DeviceDiagnostics.setOf((Object[]) new String[]{"screen", "refresh", "speakers"});

    public static final int countDone(LinkedHashMap map) {
        int i = 0;
        List<ItemDef> it = checks;
        if (it != null && it.isEmpty()) {
            return 0;
        }
        for (ItemDef itemDef : it) {
            // The states that do not count as done.
            Set during = DeviceDiagnostics.setOf((Object[]) new StatusLevel[]{StatusLevel.TODO, StatusLevel.SKIPPED});
            StatusLevel statusLevel = StatusLevel.TODO;
            Result result = (Result) map.get(itemDef.key);
            if (result != null) {
                if (result.state != null) {
                    statusLevel = result.state;
                }
            }
            if (!during.contains(statusLevel)) {
                i++;
                // Guards against the int count wrapping below zero.
                if (i < 0) {
                    CollectionUtilsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        return i;
    }

    /**
     * Returns a new map holding exactly the catalogue keys in catalogue order. Each value is the
     * caller's Result for that key, or a fresh Result when the caller has none. Keys not in the
     * catalogue are dropped, and the input map must be non-null.
     */
    public static final LinkedHashMap withDefaults(Map map) {
        Iterable<ItemDef> iterable = checks;
        int mapCapacity = MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(iterable, 10));
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
        for (ItemDef itemDef : iterable) {
            String str = itemDef.key;
            Result result = (Result) map.get(str);
            if (result == null) {
                result = new Result();
            }
            linkedHashMap.put(str, result);
        }
        return linkedHashMap;
    }

    public static final boolean isSatisfied(String str) {
        ItemDef itemDef = (ItemDef) checksByKey.get(str);
        // True for every AUTO check and for the three keys in alwaysOkKeys. Examples: "camera" is
        // HANDS and gives false, "screen" is HANDS but listed and gives true. An unknown key has a
        // null kind and is false unless it is listed.
        return (itemDef != null ? itemDef.kind : null) == CheckKind.AUTO || alwaysOkKeys.contains(str);
    }

    public static final Map toMap(String str) {
        // Null input is treated as an empty string before it is parsed.
        if (str == null) {
            str = "";
        }
        return MapFactory.toMap(SequenceUtils.associate(new IterableWrapper(str, (byte) 2), new TypedFormatter((byte) 21)));
    }

    /** Counts the checks with any result but TODO: skipped ones too, unlike countDone. */
    public static final int countAnswered(LinkedHashMap map) {
        int i = 0;
        List<ItemDef> iterable = checks;
        if (iterable != null && iterable.isEmpty()) {
            return 0;
        }
        for (ItemDef itemDef : iterable) {
            Result result = (Result) map.get(itemDef.key);
            StatusLevel statusLevel = result != null ? result.state : null;
            if (statusLevel != null) {
                if (statusLevel != StatusLevel.TODO) {
                    i++;
                    if (i < 0) {
                        CollectionUtilsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
        }
        return i;
    }

    /**
     * Collects the catalogue entries, in catalogue order, whose Result state is PROBLEM;
     * warningChecks below does the same for WARN.
     */
    public static final ArrayList problemChecks(LinkedHashMap map) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : checks) {
            Result result = (Result) map.get(((ItemDef) obj).key);
            if ((result != null ? result.state : null) == StatusLevel.PROBLEM) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public static final ArrayList warningChecks(LinkedHashMap map) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : checks) {
            Result result = (Result) map.get(((ItemDef) obj).key);
            if ((result != null ? result.state : null) == StatusLevel.WARN) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * Uses the singular only for exactly 1. Example: ("thing", 1, "things") gives "1 thing", while
     * 0 or 2 use the plural, such as "2 things".
     */
    public static final String formatCount(String str, int i, String str2) {
        if (i != 1) {
            return i + " " + str2;
        }
        return "1 ".concat(str);
    }

    /**
     * Takes a size in GB and switches to TB only for exact multiples of 1024 at or above 1024.
     * Examples: 2048 gives 2 with " TB", 1536 gives 1536 with " GB", and 512 stays 512 with " GB".
     */
    public static final String formatStorage(int i) {
        int number;
        String str2;
        if (i < 1024 || i % 1024 != 0) {
            number = i;
            str2 = " GB";
        } else {
            number = i / 1024;
            str2 = " TB";
        }
        return Helpers.concatIntString(number, str2);
    }

    /**
     * Gives a short phrase naming the issue for a check key, for use inside a sentence. When z is
     * true, battery, specs and listing take their first, stronger wording. str must be non-null
     * because a switch on a null String throws.
     */
    public static final String describeIssue(boolean z, String str) {
        switch (str) {
            case "bootloader":
                return "an unlocked bootloader";
            case "storage":
                return "fake or failing storage";
            case "widevine":
                return "no HD streaming (Widevine)";
            case "google":
                return "the Google account still signed in";
            case "battery":
                return z ? "a failing battery" : "a worn battery";
            case "gps":
                return "GPS";
            case "nfc":
                return "NFC";
            case "sim":
                return "the SIM or calls";
            case "body":
                return "damage on the body or screen";
            case "face":
                return "face unlock";
            case "imei":
                return "an IMEI that doesn\u2019t match the box";
            case "lock":
                return "apps that can lock the phone";
            case "root":
                return "root";
            case "wifi":
                return "Wi-Fi or Bluetooth";
            case "maker":
                return "the maker account still signed in";
            case "patch":
                return "an old security update";
            case "specs":
                return z ? "faked specs" : "the specs";
            case "listing":
                return z ? "specs that don't match the listing" : "the listing's specs";
            case "cameras":
                return "no camera found";
            case "refresh":
                return "a lower refresh rate than it claims";
            case "software":
                return "custom or test software";
            default:
                break;
        }
        // Any other key falls back to its catalogue title, and a key not in the catalogue is
        // returned as given.
        ItemDef itemDef = (ItemDef) checksByKey.get(str);
        if (itemDef != null) {
            String str2 = itemDef.title;
            // The first letter is lowercased only when the second character is lowercase, so
            // "Buttons" becomes "buttons". "HD streaming (Widevine)" and "NFC" keep their
            // capitals.
            if (str2.length() > 1 && Character.isLowerCase(str2.charAt(1)) && str2.length() > 0) {
                String valueOf = String.valueOf(str2.charAt(0));
                String lowerCase = valueOf.toLowerCase(Locale.ROOT);
                str2 = lowerCase + str2.substring(1);
            }
            return str2;
        }
        return str;
    }

    public static final String formatCountSimple(int i, String str) {
        // Plural by appending "s". Example: (3, "problem") gives "3 problems", and (1, "problem")
        // gives "1 problem".
        return formatCount(str, i, str.concat("s"));
    }

    /**
     * Returns a headline and a scope line. When nothing is done the result is ("Not checked yet",
     * ""). Otherwise problems take priority over warnings, which take priority over "No problems".
     */
    public static final Pair summarize(LinkedHashMap linkedHashMap) {
        int countDone = countDone(linkedHashMap);
        int size = problemChecks(linkedHashMap).size();
        if (countDone == 0) {
            return new Pair("Not checked yet", "");
        }
        // Example: 0 problems and 1 warning give "1 thing to ask"; 2 problems give "2 problems"
        // whatever the warnings are.
        String formatCountSimple = size > 0 ? formatCountSimple(size, "problem") : !warningChecks(linkedHashMap).isEmpty() ? formatCount("thing", warningChecks(linkedHashMap).size(), "things").concat(" to ask") : "No problems";
        List<ItemDef> iterable = checks;
        // When all 39 checks are done the scope is the "in N checks" form; with 12 done it reads
        // "in 12 of 39 checks".
        return new Pair(formatCountSimple, countDone == iterable.size() ? Helpers.concatStringIntString("in ", iterable.size(), " checks") : "in " + countDone + " of " + iterable.size() + " checks");
    }

    /**
     * Returns the 1-based catalogue position of a key, such as 3 for "root". An unknown key sets i
     * to -1 and so returns 0.
     */
    public static final int positionOf(String str) {
        Iterator it = checks.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (((ItemDef) it.next()).key.equals(str)) {
                break;
            }
            i++;
        }
        return i + 1;
    }

    public static final ItemDef firstPending(LinkedHashMap linkedHashMap, boolean z) {
        Object obj;
        Iterator it = checks.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            ItemDef itemDef = (ItemDef) obj;
            CheckKind checkKind = itemDef.kind;
            String str = itemDef.key;
            if (checkKind != CheckKind.AUTO) {
                if (z || isSatisfied(str)) {
                    Result result = (Result) linkedHashMap.get(str);
                    StatusLevel statusLevel = result != null ? result.state : null;
                    if (statusLevel == null) {
                        statusLevel = StatusLevel.TODO;
                    }
                    if (statusLevel == StatusLevel.TODO) {
                        break;
                    }
                }
            }
        }
        return (ItemDef) obj;
    }

    public static final String describeResults(Map map) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (((Result) entry.getValue()).state != StatusLevel.TODO) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return ListUtils.joinToString(linkedHashMap.entrySet(), "\n", new TypedFormatter((byte) 22), 30);
    }

    public static final String formatDate(String str) {
        // Only the dash-separated parts that parse as integers are kept, so the indices below
        // count numeric parts only.
        Iterable parts = StringUtils.split(str, new char[]{'-'}, 0, 6);
        ArrayList arrayList = new ArrayList();
        Iterator it = parts.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            String str2 = str;
            if (!hasNext) {
                // Fewer than three numbers, or a second number outside 1..12, returns the input
                // unchanged.
                if (arrayList.size() < 3) {
                    return str2;
                }
                int intValue = ((Number) arrayList.get(1)).intValue();
                boolean z = false;
                if (1 <= intValue && intValue < 13) {
                    z = true;
                }
                if (!z) {
                    return str2;
                }
                String month = (String) CollectionUtilsKt.listOf((Object[]) new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}).get(((Number) arrayList.get(1)).intValue() - 1);
                // The month number picks an abbreviation from the list, with 3 giving "Mar". The
                // day and year are printed as parsed ints, so a leading zero on the day is
                // dropped.
                return month + " " + arrayList.get(2) + ", " + arrayList.get(0);
            }
            Integer intOrNull = NumberParser.parseIntOrNull((String) it.next());
            if (intOrNull != null) {
                arrayList.add(intOrNull);
            }
        }
    }
}
