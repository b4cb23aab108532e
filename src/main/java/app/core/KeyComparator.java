/*
 * A comparator whose ordering is picked by a kind byte fixed at construction. Each case casts both
 * arguments to one type and compares a single key through CompareUtils.compareValues. Cases 2, 8,
 * 11, 12 and 14 pass the second argument first, giving the reverse of the order the other cases
 * use. Arguments of the wrong type throw ClassCastException.
 */
package app.core;

import android.telephony.SubscriptionInfo;

import java.io.File;
import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final byte kind;

    public KeyComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                return CompareUtils.compareValues(((BatteryHealthEntry) first).day, ((BatteryHealthEntry) second).day);
            case 1:
                // Back cameras map to 0 and all others to 1, so back cameras come first.
                return CompareUtils.compareValues(!((CameraInfo) first).back ? 1 : 0,
                        !((CameraInfo) second).back ? 1 : 0);
            case 2:
                return CompareUtils.compareValues(((PowerResult) second).avgWatts, ((PowerResult) first).avgWatts);
            case 3:
                {
                    Side align = ((ChartSeries) first).align;
                    Side right = Side.RIGHT;
                    // Series aligned RIGHT map to 0 and sort ahead of every other alignment.
                    return CompareUtils.compareValues(align == right ? 0 : 1,
                            ((ChartSeries) second).align == right ? 0 : 1);
                }
            case 4:
                return CompareUtils.compareValues(LayerDumpParser.classifyLayer((String) first),
                        LayerDumpParser.classifyLayer((String) second));
            case 5:
                // The part left after stripPrefix is parsed with Integer.parseInt, so keys compare
                // numerically, for example 4 before 10 rather than in string order. Text that is
                // not a number throws NumberFormatException.
                return CompareUtils.compareValues(Integer.parseInt(StringUtils.stripPrefix((String) first, "policy")),
                        Integer.parseInt(StringUtils.stripPrefix((String) second, "policy")));
            case 6:
                return CompareUtils.compareValues(Integer.parseInt(StringUtils.stripPrefix((String) first, "cpu")),
                        Integer.parseInt(StringUtils.stripPrefix((String) second, "cpu")));
            case 7:
                {
                    // Uses the same numeric ordering as case 6, but reads the name from each File.
                    String name = ((File) first).getName();
                    Integer index = Integer.parseInt(StringUtils.stripPrefix(name, "cpu"));
                    String otherName = ((File) second).getName();
                    return CompareUtils.compareValues(index, Integer.parseInt(StringUtils.stripPrefix(otherName, "cpu")));
                }
            case 8:
                return CompareUtils.compareValues(((CameraInfo) second).focal, ((CameraInfo) first).focal);
            case 9:
                return CompareUtils.compareValues((Integer) ((Triple) first).first,
                        (Integer) ((Triple) second).first);
            case 10:
                return CompareUtils.compareValues(((Segment) first).startSec, ((Segment) second).startSec);
            case 11:
                return CompareUtils.compareValues(((Run) second).startWallMs, ((Run) first).startWallMs);
            case 12:
                return CompareUtils.compareValues(((SessionReport) second).startWallMs,
                        ((SessionReport) first).startWallMs);
            case 13:
                return CompareUtils.compareValues(((SubscriptionInfo) first).getSimSlotIndex(),
                        ((SubscriptionInfo) second).getSimSlotIndex());
            case 14:
                return CompareUtils.compareValues((Integer) ((Pair) second).second,
                        (Integer) ((Pair) first).second);
            default:
                // Default for every unlisted kind: ascending by Pair.first, which must hold
                // an Integer.
                return CompareUtils.compareValues((Integer) ((Pair) first).first,
                        (Integer) ((Pair) second).first);
        }
    }
}
