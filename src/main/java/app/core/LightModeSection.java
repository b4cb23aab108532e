/*
 * Fills a dialog layout with the light measuring section: a heading, a hint, and one choice row
 * per LightMode in LightMode.entries order. combine takes the layout and the dialog and reads the
 * saved choice from the "measuring" preferences. It marks the saved row with a dot and gives every
 * row a UiTask carrying the activity, that row's mode, the dialog and the callback.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Dialog section for choosing the light measuring mode.
 */
public final class LightModeSection implements Combiner {
    public final CompareDialog theme;
    public final Palette helperStyle;
    public final boolean lightOn;
    public final Activity activity;
    public final Action callback;

    public LightModeSection(CompareDialog theme, Palette helperStyle, boolean lightOn, Activity activity, Action callback) {
        super();
        this.theme = theme;
        this.helperStyle = helperStyle;
        this.lightOn = lightOn;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object combine(Object arg1, Object arg2) {
        // arg1 must be a LinearLayout and arg2 a Dialog; any other type fails the cast.
        LinearLayout group = (LinearLayout) arg1;
        Dialog dialog = (Dialog) arg2;
        group.addView(CompareDialog.makeText(this.theme, "Light measuring", 0, (float) 17.00, 2));
        TextView hint = CompareDialog.makeText(
                this.theme,
                "Reads temperatures, CPU and battery less often so the game gets more of the phone. FPS stays exact.",
                this.helperStyle.mutedText,
                13.0F,
                8);
        hint.setPadding(0, this.theme.dp(4), 0, this.theme.dp(6));
        group.addView(hint);
        final boolean lightOn = this.lightOn;
        Activity activity = this.activity;
        // The AUTO row reports this phone's lightOn value, for example "(this phone: off)" when
        // lightOn is false.
        String lightonText = lightOn ? "on" : "off";
        String automodeText = "On for phones under 8 GB RAM (this phone: " + lightonText + ")";
        Map<LightMode, String> modeTexts = MapFactory.mapOf(new Pair(LightMode.AUTO, automodeText),
                                                            new Pair(LightMode.ON, "Lighter: best for low-end phones"),
                                                            new Pair(LightMode.OFF, "Most detail: for strong phones"));

        SharedPreferences sharedPreferences = activity.getSharedPreferences("measuring", Context.MODE_PRIVATE);
        String modename = sharedPreferences.getString("mode", null);
        LightMode currentmode;
        // With no saved mode name, the boolean "light" key decides between ON and OFF, and with
        // neither key the mode is AUTO.
        if (modename == null) {
            if (sharedPreferences.contains("light")) {
                currentmode = sharedPreferences.getBoolean("light", false) ? LightMode.ON : LightMode.OFF;
            } else {currentmode = LightMode.AUTO;}
        } else {

            EnumList entries = LightMode.entries;
            Object curmode = null;
            ReadOnlyIterator iterator = new ReadOnlyIterator(entries, (byte) 0);

            // find mode with the previously saved name
            label27: {
                while (iterator.hasNext()) {
                    Object e = (LightMode) iterator.next();
                    if (PhoneChecks.objectsEqual(((LightMode) e).name(), modename)) {
                        curmode = e;
                        break label27;
                    }
                }
                // Reached only when no entry's name matched the saved name, so curmode stays null.
                curmode = null;
            }

            currentmode = (LightMode) curmode;
            // A saved name that matches no LightMode falls back to the same "light"-then-AUTO rule
            // as a missing name.
            if (currentmode == null) {
                currentmode = sharedPreferences.contains("light") ? sharedPreferences.getBoolean("light", false) ?
                        LightMode.ON : LightMode.OFF : LightMode.AUTO;
            }
        }
        EnumList modes = LightMode.entries;
        ReadOnlyIterator iterator = new ReadOnlyIterator(modes, (byte) 0);
        while (iterator.hasNext()) {
            LightMode mode = (LightMode) iterator.next();
            String modeName = mode.label;
            String modeText = modeTexts.get(mode);
            String modeChoice = "";
            // Exactly one row gets the dot, because every branch above leaves currentmode as one
            // non-null mode; the other rows get an empty marker.
            if (mode == currentmode) {
                modeChoice = "●";
            }
            // Each UiTask gets its own mode, so tapping a row acts on that row's mode, while the
            // dialog and callback are shared.
            group.addView(this.theme.makeChoice(modeName, modeText, modeChoice, true, new UiTask(activity, mode, dialog, this.callback, (byte) 4)));
        }

        return UpdateManager.VARIANT_TWO;
    }
}
