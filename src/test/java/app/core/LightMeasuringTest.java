/*
 * Checks that choosing a light measuring mode through UiTask stores the mode's name under "mode"
 * in the "measuring" preferences, removes the older boolean "light" key and calls the callback. It
 * then checks that a LightModeSection built afterwards marks exactly one row, the Off row just
 * saved. rowText and collect flatten a row's TextView texts into one pipe-separated string, so the
 * check can look for the "●" marker and the label the marked row starts with.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Light measuring: a choice in the sheet replaces the legacy "light" flag with the mode's name,
 * and the sheet built again marks that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class LightMeasuringTest {
    /**
     * Works depth-first in child order, so a row holding the TextViews "Off" and "●" gives
     * "Off|●|".
     */
    static String rowText(LinearLayout row) {
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    /**
     * Adds v's own text if it is a TextView, then walks its children if it is a ViewGroup, so
     * labels nested inside inner layouts of a row are included.
     */
    static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void choiceIsSavedByNameAndMarkedInTheSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("measuring", 0);
        // Seeds the legacy flag so the test can prove the choice removes it. apply() updates the
        // in-memory map at once, so the later reads see it.
        prefs.edit().putBoolean("light", true).apply();
        // The callback sets a Flag so the test can see that applying a choice calls it.
        Flag called = new Flag();
        Action callback = () -> {
            called.value = true;
            return UnitValue.INSTANCE;
        };
        ThemedViews ui = new ThemedViews(activity, Palette.DARK);

        // Applies the OFF choice directly instead of through a tap, with a fresh Dialog to act on.
        new UiTask(activity, LightMode.OFF, new Dialog(activity), callback, (byte) 4).invoke();
        assertEquals("OFF", prefs.getString("mode", null));
        assertFalse(prefs.contains("light"));
        assertTrue(called.value);

        // The section adds its rows to group. Only LinearLayout children count as rows, and a row
        // is marked when its text contains "●".
        LinearLayout group = new LinearLayout(activity);
        new LightModeSection(ui, Palette.DARK, false, activity, callback).combine(group, new Dialog(activity));
        int marked = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LinearLayout && rowText((LinearLayout) child).contains("●")) {
                marked++;
                assertTrue(rowText((LinearLayout) child).startsWith("Off|"));
            }
        }
        assertEquals(1, marked);
    }
}
