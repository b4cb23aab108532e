/*
 * Adds settings rows to the LinearLayout passed to apply2, reading the current values from the
 * activity's palette and from preferences, so each row shows its present state. Each row comes
 * from the activity's ui factory. Each tap goes to a SettingsActionTask or a SettingsLayoutTask
 * with an action code. The activity's ui, and for action 0 also its palette, must already be set;
 * otherwise throwNotInitialized runs.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.ui.SettingsActivity;

/**
 * Action 0 adds the theme, overlay style and light measuring rows; any other action adds the phone
 * info, device info, version and licenses rows. Each call returns UpdateManager.VARIANT_TWO.
 */
public final class SettingsRowBuilder implements Transformer {
    public final byte action;
    public final SettingsActivity activity;

    public SettingsRowBuilder(SettingsActivity settingsActivity, byte action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override
    public final Object apply2(Object obj) {
        switch (this.action) {
            case 0:
                Object loaded = null;
                LinearLayout body = (LinearLayout) obj;
                ThemedViews themedViews = this.activity.ui;
                if (themedViews == null) {
                    // If throwNotInitialized ever returned, throw null would still end this branch
                    // with a NullPointerException.
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette = this.activity.palette;
                if (palette == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                // The value shows "Dark" or "Light" from the palette, and a tap runs activity
                // action 0.
                body.addView(themedViews.makeRow("Theme", null, palette.dark ? "Dark" : "Light", false, new SettingsActionTask(this.activity, (byte) 0)));
                ThemedViews themedViews2 = this.activity.ui;
                if (themedViews2 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Context context = body.getContext();
                // Any stored layout other than PILL shows as "Column". The tap task also gets the
                // body, with code 2.
                body.addView(themedViews2.makeRow("Overlay style", null, OverlayStyle.readStyle(context).layout == LayoutMode.PILL ? "Pill" : "Column", true, new SettingsLayoutTask(this.activity, body, (byte) 2)));
                ThemedViews themedViews3 = this.activity.ui;
                if (themedViews3 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Context context2 = body.getContext();
                // The "measuring" preferences hold the mode either as the string "mode" or as the
                // boolean "light".
                SharedPreferences prefs = context2.getSharedPreferences("measuring", Context.MODE_PRIVATE);
                String string = prefs.getString("mode", null);
                // A stored mode name wins; otherwise fall back to the older "light" flag.
                if (string != null) {
                    // Looks for the LightMode constant whose name() exactly matches the stored
                    // text. An unknown name leaves loaded null and falls through to the flag.
                    ReadOnlyIterator entries = new ReadOnlyIterator(LightMode.ENTRIES, (byte) 0);
                    while (entries.hasNext()) {
                        Object entry = entries.next();
                        if (PhoneChecks.objectsEqual(((LightMode) entry).name(), string)) {
                            loaded = entry;
                            break;
                        }
                    }
                }
                if (loaded == null) {
                    // Example: with no "mode" and light=true the mode is ON; with neither key it
                    // is AUTO.
                    loaded = prefs.contains("light") ? prefs.getBoolean("light", false) ? LightMode.ON : LightMode.OFF : LightMode.AUTO;
                }
                // The row shows the chosen mode's label, and a tap runs activity action 1.
                body.addView(themedViews3.makeRow("Light measuring", "Auto turns it on for phones under 8 GB RAM", ((LightMode) loaded).label, true, new SettingsActionTask(this.activity, (byte) 1)));
                return UpdateManager.VARIANT_TWO;
            default:
                LinearLayout body2 = (LinearLayout) obj;
                ThemedViews themedViews4 = this.activity.ui;
                if (themedViews4 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // This row uses the two-argument SettingsLayoutTask constructor, with the body
                // first.
                body2.addView(themedViews4.makeRow("Phone info", "Also its own tab on the main screen", "Open", false, new SettingsLayoutTask(body2, this.activity)));
                ThemedViews themedViews5 = this.activity.ui;
                if (themedViews5 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                body2.addView(themedViews5.makeRow("Device info", "For bug reports", "Copy", true, new SettingsActionTask(this.activity, (byte) 7)));
                body2.getContext();
                Context context3 = body2.getContext();
                // With a seen update the row names its version and offers "Update"; otherwise it
                // shows "1.0.0" and offers a check.
                // The seen update is a Pair of its version name and its "required" flag.
                Pair update = UpdateManager.loadSeenUpdate(context3);
                ThemedViews themedViews6 = this.activity.ui;
                if (themedViews6 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // Only update.first goes into the subtitle. Example: if first is "1.2" the row
                // reads "TrueTrace 1.2 is out" with "Update", and with no update it reads "Check
                // for updates" with "1.0.0".
                body2.addView(themedViews6.makeRow("Version", update != null ? "TrueTrace " + update.first + " is out" : "Check for updates", update != null ? "Update" : "1.0.0", true, new SettingsLayoutTask(this.activity, body2, (byte) 0)));
                ThemedViews themedViews7 = this.activity.ui;
                if (themedViews7 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // This row has an empty value text, and a tap runs layout action 1 with the body.
                body2.addView(themedViews7.makeRow("Open source licenses", null, "", true, new SettingsLayoutTask(this.activity, body2, (byte) 1)));
                return UpdateManager.VARIANT_TWO;
        }
    }
}
