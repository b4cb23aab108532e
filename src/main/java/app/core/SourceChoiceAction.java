/*
 * Serves two unrelated callbacks from one Combiner class, chosen by kind, with a target of the
 * matching type. Kind 0 fills a BatteryTestActivity dialog's layout with a heading and two rows
 * for choosing the test video. Any other kind treats the target as a char array and searches a
 * CharSequence from a start index.
 */
package app.core;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class SourceChoiceAction implements Combiner {
    public final byte kind;
    public final Object target;

    public SourceChoiceAction(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        Pair pair;
        Object unit = UnitValue.INSTANCE;
        byte b = this.kind;
        Object obj3 = this.target;
        switch (b) {
            case 0:
                BatteryTestActivity batteryTestActivity = (BatteryTestActivity) obj3;
                LinearLayout linearLayout = (LinearLayout) obj;
                Dialog dialog = (Dialog) obj2;
                // getClass() throws NullPointerException if the layout is null, before any view is
                // added.
                linearLayout.getClass();
                ThemedViews themedViews = batteryTestActivity.ui;
                // ui is read again and checked before each use. If it is still null,
                // throwNotInitialized reports the field as not initialised.
                if (themedViews == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                linearLayout.addView(ThemedViews.makeText$default(themedViews, "Video for the test", 0, 18.0f, 2));
                ThemedViews themedViews2 = batteryTestActivity.ui;
                if (themedViews2 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                linearLayout.addView(themedViews2.makeRow("Built-in 1080p clip", "Same on every phone, so results compare", null, false, new VideoPickDialogAction(batteryTestActivity, dialog)));
                ThemedViews themedViews3 = batteryTestActivity.ui;
                if (themedViews3 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // Both rows get a VideoPickDialogAction built from the dialog and activity. This
                // row also receives the layout, and its boolean argument is true instead of false.
                linearLayout.addView(themedViews3.makeRow("A video from this phone", "Closer to what you watch; only compare with the same video", null, true, new VideoPickDialogAction(dialog, linearLayout, batteryTestActivity)));
                return unit;
            default:
                char[] cArr = (char[]) obj3;
                CharSequence charSequence = (CharSequence) obj;
                int intValue = ((Integer) obj2).intValue();
                charSequence.getClass();
                // A non-negative index i from indexOfAny gives the pair (i, 1), with 1 as the
                // length. A negative result gives null.
                int o0 = StringUtils.indexOfAny(charSequence, cArr, intValue);
                if (o0 >= 0) {
                    pair = new Pair(Integer.valueOf(o0), 1);
                } else {
                    pair = null;
                }
                return pair;
        }
    }
}
