package app.core;

import android.app.Activity;

/**
 * The themed view kit under the name most screens use. It is CompareDialog: every screen builds
 * one of these, so an object that callers hold as a CompareDialog is also a ThemedViews, and the
 * kit's members (and their other names) live in CompareDialog.
 */
public final class ThemedViews extends CompareDialog {
    public ThemedViews(Activity activity, Palette palette) {
        super(activity, palette);
    }
}
