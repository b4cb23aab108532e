/*
 * Applies one of eight small conversions chosen by mode, each casting the input to the type it
 * expects: first-letter capitals, pair joining, null tests, key=value parsing, temperature match
 * extraction, CSV row formatting and bullet prefixing.
 */
package app.core;

import com.bravara.fpsmeter.update.UpdateActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TextTransform implements Transformer {

    public final byte mode;

    public TextTransform(byte tag) {
        this.mode = tag;
    }

    // The mode selects which conversion is applied
    @Override
    public final Object apply2(Object obj) {
        byte tag = this.mode;
        switch ((tag)) {
            case 0:
                String label = (String) obj;
                // Keeps only the first character, upper-cased with the root locale so the result
                // doesn't vary with the device language.
                String lowerCase = StringUtils.take(1, label).toUpperCase(Locale.ROOT);
                return lowerCase;
            case 1:
                Pair pair = (Pair) obj;
                Object first = pair.first;
                Object second = pair.second;
                return first + "," + second;
            case 2:
                return obj == null ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                String it = (String) obj;
                List<String> parts = StringUtils.split(it, new char[]{'='}, 2, 2);
                // Needs exactly two parts and a non-blank value. Example: " size = 4 " gives
                // Pair("size", "4"); "size=" or "size" gives null.
                List<String> list = parts.size() == 2 && !StringUtils.isBlank((CharSequence) parts.get(1)) ? parts : null;
                return list != null ? new Pair(StringUtils.trim(list.get(0)).toString(), StringUtils.trim(list.get(1)).toString()) : null;
            case 4:
                MatchSequence match = (MatchSequence) obj;
                // Group 1 must parse as a number or the result is null; group 2 is parsed as an
                // int and group 3 is trimmed.
                Double temp = DoubleParser.toDoubleOrNull((String) ((IndexedView) match.groups()).get(1));
                return temp != null ? new Temperature(StringUtils.trim((String) ((IndexedView) match.groups()).get(3)).toString(), Integer.parseInt((String) ((IndexedView) match.groups()).get(2)), temp.doubleValue()) : null;
            case 5:
                Object[] objArr = new Object[1];
                ThermalSample sample = (ThermalSample) obj;
                int second5 = sample.sec;
                objArr[0] = sample.rate;
                // Locale.US keeps a dot as the decimal mark so commas stay field separators.
                // Example: sec 3, rate 59.996, no temperature and thermal 0 give "3,60.00,,0".
                String rate = String.format(Locale.US, "%.2f", Arrays.copyOf(objArr, 1));
                Number temp2 = sample.tempC;
                return second5 + "," + rate + "," + (temp2 != null ? String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(temp2.doubleValue())}, 1)) : "") + "," + sample.thermal;
            case 6:
                String label2 = (String) obj;
                String lowerCase2 = StringUtils.take(1, label2).toUpperCase(Locale.ROOT);
                return lowerCase2;
            default:
                String event = (String) obj;
                return "•  ".concat(event);
        }
    }
}
