/*
 * Implements a single Transformer whose fixed kind byte selects one conversion inside apply. The
 * conversions form groups: comma-separated rows for battery, sample and power records; CSV cell
 * quoting; a tab-separated encoding of ListItem with its parser; a "key=LEVEL|detail" setting
 * parser with its writer; string predicates over dump lines; and short display labels. Numbers
 * formatted here use Locale.US, so decimals use a dot whatever the device language.
 */
package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TypedFormatter implements Transformer {
    /**
     * Chooses the branch of apply; any value outside 0 to 28 falls to the default branch.
     */
    public final byte kind;

    public TypedFormatter(byte b) {
        this.kind = b;
    }

    @Override
    public final Object apply(Object obj) {
        byte b = this.kind;
        // Shared empty fallback text and scan index; every branch returns, so no value carries
        // over between calls.
        String str = "";
        int i = 0;
        switch (b) {
            case 0:
                BatteryHealthEntry batteryHealthEntry = (BatteryHealthEntry) obj;
                // Six fields in a fixed column order, each rendered by CellFormatter and joined
                // with commas.
                return ListUtils.joinToString(CollectionUtilsKt.listOf(new Object[]{batteryHealthEntry.day, batteryHealthEntry.healthPct, batteryHealthEntry.fullMah, batteryHealthEntry.designMah, batteryHealthEntry.cycles, batteryHealthEntry.source}), ",", CellFormatter.INSTANCE, 30);
            case 1:
                Sample sample = (Sample) obj;
                int index = sample.seconds;
                int count = sample.level;
                Number number = sample.tempC;
                // A null number becomes an empty cell so the row keeps five columns: second 3,
                // level 10, 59.94 degrees, no watts, 1200 mA gives "3,10,59.9,,1200".
                String valueText = number != null ? String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(number.doubleValue())}, 1)) : "";
                Number ratio = sample.watts;
                // Watts keep two decimals, and Java rounds half up: 4.567 gives "4.57".
                String ratioText = ratio != null ? String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(ratio.doubleValue())}, 1)) : "";
                Number amount = sample.currentMa;
                if (amount != null) {
                    // Current is rounded to a whole number: 1199.5 becomes "1200". A null current
                    // leaves str empty, so the row ends with a comma.
                    str = String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(amount.doubleValue())}, 1));
                }
                StringBuilder sb = new StringBuilder();
                sb.append(index);
                sb.append(",");
                sb.append(count);
                sb.append(",");
                sb.append(valueText);
                sb.append(",");
                sb.append(ratioText);
                sb.append(",");
                sb.append(str);
                return sb.toString();
            case 2:
                PowerResult powerResult = (PowerResult) obj;
                Locale locale = Locale.US;
                Long timestamp = powerResult.timestamp;
                Double avg = powerResult.avgWatts;
                Double peak = powerResult.peakWatts;
                Integer percent = powerResult.percent;
                Integer plugged = powerResult.plugged;
                Integer rated = powerResult.rated;
                // Only rated is blanked when null: timestamp 1000, averages 2.5 and 6.0, percent
                // 80, plugged 1 and no rating give "1000,2.50,6.00,80,1,".
                return String.format(locale, "%d,%.2f,%.2f,%d,%d,%s", Arrays.copyOf(new Object[]{timestamp, avg, peak, percent, plugged, rated != null ? rated.toString() : ""}, 6));
            case 3:
                return String.valueOf(((Integer) obj).intValue());
            case 4:
                return "";
            case 5:
                return String.valueOf(((ChartSeries) obj).highlighted);
            case 6:
                Map.Entry entry = (Map.Entry) obj;
                String label = (String) entry.getKey();
                // Appends two spaces, then a check mark for true or a dash for false.
                return label.concat(((Boolean) entry.getValue()).booleanValue() ? "  ✓" : "  –");
            case 7:
                Integer boxed = (Integer) obj;
                String text = boxed != null ? boxed.toString() : null;
                // A null Integer becomes an empty string rather than "null".
                return text == null ? "" : text;
            case 8:
                // Accepts only lines that split into exactly four tab-separated fields, the layout
                // that kind 11 writes.
                List parts = StringUtils.split((String) obj, new char[]{'\t'}, 0, 6);
                if (parts.size() != 4) {
                    return null;
                }
                Feature feature = null;
                // Feature and status are matched by exact enum constant name; an unknown name in
                // either field rejects the whole line with null.
                ReadOnlyIterator featureIterator = new ReadOnlyIterator(Feature.ENTRIES, (byte) 0);
                while (true) {
                    if (!featureIterator.hasNext()) {
                        break;
                    }
                    Object next = featureIterator.next();
                    if (PhoneChecks.objectsEqual(((Feature) next).name(), parts.get(0))) {
                        feature = (Feature) next;
                        break;
                    }
                }
                if (feature == null) {
                    return null;
                }
                Status status = null;
                ReadOnlyIterator statusIterator = new ReadOnlyIterator(Status.ENTRIES, (byte) 0);
                while (true) {
                    if (!statusIterator.hasNext()) {
                        break;
                    }
                    Object next = statusIterator.next();
                    if (PhoneChecks.objectsEqual(((Status) next).name(), parts.get(1))) {
                        status = (Status) next;
                        break;
                    }
                }
                if (status == null) {
                    return null;
                }
                // Empty third and fourth fields come back as null, mirroring how kind 11 writes
                // null as empty.
                return new ListItem(feature, status, ((String) parts.get(2)).length() == 0 ? null : (String) parts.get(2), ((String) parts.get(3)).length() != 0 ? (String) parts.get(3) : null);
            case 9:
                ListItem listItem = (ListItem) obj;
                return Helpers.concatThree(listItem.key.label, " ", CheckCatalog.statusText(listItem));
            case 10:
                ListItem labelItem = (ListItem) obj;
                return Helpers.concatThree(labelItem.key.label, " ", CheckCatalog.statusText(labelItem));
            case 11:
                ListItem rowItem = (ListItem) obj;
                // Writes the key name, state name, value and unit joined by tabs; a null value or
                // unit becomes an empty field, so kind 8 reads it back as null.
                String keyName = rowItem.key.name();
                String stateName = rowItem.state.name();
                String itemValue = rowItem.value;
                if (itemValue == null) {
                    itemValue = "";
                }
                String itemUnit = rowItem.unit;
                if (itemUnit != null) {
                    str = itemUnit;
                }
                return ListUtils.joinToString(CollectionUtilsKt.listOf(new Object[]{keyName, stateName, itemValue, str}), "\t", null, 62);
            case 12:
                String cell = (String) obj;
                while (i < cell.length()) {
                    char ch = cell.charAt(i);
                    // Quotes the cell only when it holds a comma, quote, CR or LF, and doubles any
                    // inner quotes: say "hi" becomes "say ""hi""" with outer quotes added, while
                    // plain text passes unchanged.
                    if (ch == ',' || ch == '\"' || ch == '\n' || ch == '\r') {
                        return Helpers.concatThree("\"", StringUtil.replaceAll(cell, "\"", "\"\""), "\"");
                    }
                    i++;
                }
                return cell;
            case 13:
                String field = (String) obj;
                while (i < field.length()) {
                    char ch = field.charAt(i);
                    // Same quoting rule as kind 12.
                    if (ch == ',' || ch == '\"' || ch == '\n' || ch == '\r') {
                        return Helpers.concatThree("\"", StringUtil.replaceAll(field, "\"", "\"\""), "\"");
                    }
                    i++;
                }
                return field;
            case 14:
                Double reading = (Double) obj;
                // A null reading yields an empty string; 36.66 yields "36.7".
                if (reading != null) {
                    str = String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(reading.doubleValue())}, 1));
                }
                return str;
            case 15:
                return StringUtils.contains((String) obj, "ResumedActivity", false);
            case 16:
                return !StringUtils.isBlank((String) obj);
            case 17:
                String tempLine = (String) obj;
                // Starts empty, so a line of only whitespace stays empty and yields false.
                CharSequence trimmed = str;
                int length = tempLine.length();
                // True for a "Temperature{" line, after leading whitespace (Unicode space
                // characters included); PerfUserService keeps those lines whole, since
                // TemperatureParser reads the "Temperature{mValue=" form.
                while (i < length) {
                    char ch = tempLine.charAt(i);
                    if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                        trimmed = tempLine.subSequence(i, tempLine.length());
                        break;
                    }
                    i++;
                }
                return trimmed.toString().startsWith("Temperature{");
            case 18:
                return StringUtils.trim((String) obj).toString();
            case 19:
                return ((String) obj).length() > 0;
            case 20:
                return ((String) obj).startsWith("cpu");
            case 21:
                String setting = (String) obj;
                int keyEnd = StringUtils.indexOf(setting, '=');
                // Text before the first '=' is the key. A line with no '=' gets an empty key, and
                // any key absent from checksByKey drops the line.
                String settingKey = keyEnd == -1 ? "" : setting.substring(0, keyEnd);
                if (!ReportKeysKt.checksByKey.containsKey(settingKey)) {
                    return null;
                }
                String rest = setting;
                int valueStart = StringUtils.indexOf(setting, '=');
                if (valueStart != -1) {
                    rest = setting.substring(valueStart + 1, setting.length());
                }
                Object parsed;
                try {
                    // The level is the text up to the first '|'; valueOf throws on an unknown
                    // name, which is caught and turned into null below.
                    parsed = StatusLevel.valueOf(StringUtils.substringBefore(rest, '|'));
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                StatusLevel entryKind = (StatusLevel) (parsed instanceof Failure ? null : parsed);
                if (entryKind == null) {
                    return null;
                }
                // The detail is everything after the first '|', so later bars stay in it; a
                // missing or empty detail becomes null. For key=LEVEL|a|b the detail is "a|b".
                int bar = StringUtils.indexOf(rest, '|');
                if (bar != -1) {
                    str = rest.substring(bar + 1, rest.length());
                }
                return new Pair(settingKey, new Result(entryKind, str.length() > 0 ? str : null));
            case 22:
                Map.Entry pairEntry = (Map.Entry) obj;
                String settingName = (String) pairEntry.getKey();
                Result settingValue = (Result) pairEntry.getValue();
                String kindName = settingValue.state.name();
                if (settingValue.value != null) {
                    str = settingValue.value;
                }
                // Inverse of kind 21: a null value writes nothing after '|', and newlines become
                // spaces so each setting stays on one line.
                return settingName + "=" + kindName + "|" + StringUtil.replaceAll(str, "\n", " ");
            case 23:
                // Kinds 23 and 24 differ only in the flag passed to describeIssue.
                return ReportKeysKt.describeIssue(true, ((ItemDef) obj).key);
            case 24:
                return ReportKeysKt.describeIssue(false, ((ItemDef) obj).key);
            case 25:
                return ((ItemDef) obj).title;
            case 26:
                return ((ItemDef) obj).title;
            case 27:
                Pair pair = (Pair) obj;
                // Joins the first element, a multiplication sign and the second element formatted
                // by formatMillions, then appends GHz.
                return pair.first + "×" + DeviceInfoUtils.formatMillions(((Number) pair.second).intValue()) + " GHz";
            case 28:
                int megapixels = ((CameraInfo) obj).megapixels;
                // Zero or negative megapixels show "?"; 12 shows "12 MP".
                return megapixels > 0 ? Helpers.concatIntString(megapixels, " MP") : "?";
            default:
                String word = (String) obj;
                // Upper-cases the first character with Locale.ROOT, so the result does not depend
                // on device language: "battery" gives "B".
                return StringUtils.take(1, word).toUpperCase(Locale.ROOT);
        }
    }
}
