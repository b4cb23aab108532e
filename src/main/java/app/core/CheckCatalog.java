/*
 * Classifies device checks for display: two fixed feature lists group the setup and sensor checks,
 * statusText and statusLabel turn one check's state into bullet text, and buildSummary turns a
 * whole ScanResult into an actionable paragraph. evaluate picks the single status that represents
 * a group, ranking statuses with priority. Both label and rank are chosen by Status ordinal, so
 * all of these depend on the enum's declaration order.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

// Pure: classify each probe into an outcome with a short status and actionable help.
public abstract class CheckCatalog {

    /**
     * Fixed, ordered feature lists; either can serve as the probe list passed to evaluate.
     */
    public static final List setupChecks;
    public static final List sensorChecks;

    static {
        setupChecks = CollectionUtilsKt.listOf(new Feature[]{Feature.SHIZUKU, Feature.FPS, Feature.DETECT, Feature.OVERLAY, Feature.SCREEN});
        sensorChecks = CollectionUtilsKt.listOf(new Feature[]{Feature.CPU_TEMP, Feature.BODY_TEMP, Feature.BATTERY_TEMP, Feature.CPU_LOAD, Feature.GPU_LOAD, Feature.WATTS, Feature.BATTERY_HEALTH});
    }

    // One line for the bullet: the number/status for success, the plain reason when there's nothing to show.
    public static String statusText(ListItem item) {
        // A successful check shows value followed by unit with nulls read as empty strings, so
        // value "42" and unit "°C" give "42°C"; any other state shows its statusLabel text.
        Status checkStatus = item.state;
        if (checkStatus == Status.OK) {
            String string = item.value;
            if (string == null) string = "";
            String string2 = item.unit;
            if (string2 == null) string2 = "";
            return string.concat(string2);
        }
        return statusLabel(checkStatus);
    }

    // Plain-English explanation: the fixes a user can act on now, then what this phone simply doesn't report.
    public static String buildSummary(ScanResult scanResult) {
        String string;
        scanResult.getClass();
        Iterable rows = scanResult.items;
        // Without a ready shell the method returns only the connect instruction and skips the
        // per-check hints.
        if (!scanResult.shellReady) {
            return "Connect TrueTrace first (Settings \u2192 Connection). Without it no app can read another game's FPS, so most checks can't run yet.";
        }
        ArrayList arrayList = new ArrayList();
        Iterator itIterator = rows.iterator();
        while (itIterator.hasNext()) {
            Status checkStatus = ((ListItem) itIterator.next()).state;
            // This depends on Status declaration order: ordinal 1 is the "Unplug to read"
            // state and 2 the "Allow" state, as in statusLabel. Reordering the enum silently
            // changes these hints.
            if (checkStatus.ordinal() == 1) {
                string = "unplug the charger to read watts";
            } else if (checkStatus.ordinal() != 2) {
                string = null;
            } else {
                string = "allow the overlay to show FPS over games";
            }
            if (string != null) {
                arrayList.add(string);
            }
        }
        // Gathers the labels of checks in the MISSING state, keeping row order, for the "doesn't
        // report" sentence.
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : rows) {
            if (((ListItem) obj).state == Status.MISSING) {
                arrayList2.add(obj);
            }
        }
        ArrayList arrayList3 = new ArrayList(Iterables.collectionSizeOrDefault(arrayList2, 10));
        int size = arrayList2.size();
        for (int i = 0; i < size; i++) {
            arrayList3.add(((ListItem) arrayList2.get(i)).key.label);
        }
        ArrayList arrayList4 = new ArrayList(Iterables.collectionSizeOrDefault(arrayList3, 10));
        int size2 = arrayList3.size();
        for (int i2 = 0; i2 < size2; i2++) {
            String string2 = (String) arrayList3.get(i2);
            // Lowercases the first letter so the label reads mid-sentence, but leaves labels whose
            // second character is uppercase, so "CPU load" stays while "Battery health" becomes
            // "battery health"; the length check skips empty labels.
            if ((string2.length() <= 1 || !Character.isUpperCase(string2.charAt(1))) && string2.length() > 0) {
                String string3 = String.valueOf(string2.charAt(0));
                string3.getClass();
                String lowerCase = string3.toLowerCase(Locale.ROOT);
                lowerCase.getClass();
                string2 = lowerCase.concat(string2.substring(1));
            }
            arrayList4.add(string2);
        }
        // With no actionable hints and nothing missing, the summary is a single reassuring
        // sentence.
        if (arrayList.isEmpty() && arrayList4.isEmpty()) {
            return "Everything reads on this phone.";
        }
        StringBuilder sb = new StringBuilder();
        if (!arrayList.isEmpty()) {
            // Joins the hints with "; " and capitalises only the first letter, for example "Unplug
            // the charger to read watts; allow the overlay to show FPS over games".
            String string4 = ListUtils.joinToString(arrayList, "; ", null, 62);
            if (string4.length() > 0) {
                String string5 = String.valueOf(string4.charAt(0));
                string5.getClass();
                String upperCase = string5.toUpperCase(Locale.ROOT);
                upperCase.getClass();
                string4 = upperCase.concat(string4.substring(1));
            }
            sb.append(string4);
            // When nothing is missing, the hint sentence closes with a note that the rest reads;
            // otherwise a full stop separates it from the missing-checks sentence.
            if (arrayList4.isEmpty()) {
                sb.append("; everything else reads now.");
                return sb.toString();
            }
            sb.append(". ");
        }
        sb.append("This phone doesn't report ");
        // Builds an English list of the missing labels: one label alone, two joined by " or ",
        // three or more comma-separated with ", or " before the last, so a, b, c gives "a, b, or
        // c".
        int size3 = arrayList4.size();
        if (size3 == 0) {
            string = "";
        } else if (size3 == 1) {
            string = (String) arrayList4.get(0);
        } else if (size3 != 2) {
            string = ListUtils.joinToString(ListUtils.take(arrayList4, arrayList4.size() - 1), ", ", null, 62) + ", or " + ListUtils.last(arrayList4);
        } else {
            string = ((String) arrayList4.get(0)) + " or " + arrayList4.get(1);
        }
        sb.append(string);
        sb.append('.');
        return sb.toString();
    }

    // Higher = more important; the highest-ranked status represents a group of checks.
    public static int priority(Status checkStatus) {
        switch (checkStatus.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                throw new UnexpectedStateException();
        }
    }

    /**
     * Maps each ordinal to its user-facing label; ordinal 0 has an empty label, and any other
     * ordinal throws.
     */
    public static String statusLabel(Status checkStatus) {
        checkStatus.getClass();
        switch (checkStatus.ordinal()) {
            case 0:
                return "";
            case 1:
                return "Unplug to read";
            case 2:
                return "Allow";
            case 3:
                return "Not connected";
            case 4:
                return "Not on this phone";
            case 5:
                return "Needs connection";
            default:
                throw new UnexpectedStateException();
        }
    }

    /**
     * Looks up each probe feature in the scan and skips features with no row, then keeps the
     * status with the highest priority; because only a strictly higher rank replaces the current
     * pick, ties keep the earliest. For example, statuses ranked 2, 5 and 5 yield the first rank-5
     * status, while no rows at all yield MISSING with anyReads false.
     */
    public static final ShortLabel evaluate(ScanResult scanResult, String str, List probe) {
        ArrayList list = new ArrayList();
        Iterator it2 = probe.iterator();
        while (it2.hasNext()) {
            ListItem listItemFindItem = scanResult.findItem((Feature) it2.next());
            if (listItemFindItem != null) {
                list.add(listItemFindItem);
            }
        }
        ArrayList arrayList = new ArrayList(Iterables.collectionSizeOrDefault(list, 10));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            arrayList.add(((ListItem) list.get(i)).state);
        }
        Iterator it3 = arrayList.iterator();
        Object mostImportant = null;
        if (it3.hasNext()) {
            mostImportant = it3.next();
            if (it3.hasNext()) {
                int importance = priority((Status) mostImportant);
                do {
                    Object next = it3.next();
                    int importance2 = priority((Status) next);
                    if (importance < importance2) {
                        mostImportant = next;
                        importance = importance2;
                    }
                } while (it3.hasNext());
            }
        }
        Status checkStatus = (Status) mostImportant;
        Status missingState = Status.MISSING;
        if (checkStatus == null) {
            checkStatus = missingState;
        }
        // A missing group still counts as partly readable when any of its checks reads.
        boolean anyReads = false;
        if (checkStatus == missingState && !list.isEmpty()) {
            int size1 = list.size();
            for (int i1 = 0; i1 < size1; i1++) {
                if (((ListItem) list.get(i1)).state == Status.OK) {
                    anyReads = true;
                    break;
                }
            }
        }
        return new ShortLabel(str, checkStatus, anyReads);
    }
}
