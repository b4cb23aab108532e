/*
 * Builds the FPS connection row on the settings screen and appends it to the LinearLayout passed
 * to apply2. The status text names the current source when one is reported. A small round dot
 * before the title is tinted with the accent colour or the divider colour, depending on
 * usePalette. Each read of activity.ui and activity.palette is checked for null and throws through
 * the not-initialized helper.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.SettingsActivity;

public final class ConnectionRowBinder implements Transformer {
    public final SettingsActivity activity;
    public final boolean usePalette;

    public ConnectionRowBinder(SettingsActivity activity, boolean usePalette) {
        this.activity = activity;
        this.usePalette = usePalette;
    }

    @Override
    public final Object apply2(Object item) {
        LinearLayout container = (LinearLayout) item;
        SettingsActivity activity = this.activity;
        ThemedViews views = activity.ui;
        if (views == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        String msg = ShellProvider.NULL_CALLBACK.getStats(activity).getSourceName();
        // For example, a source name X gives "Connected (X)", and a null name gives "Set up".
        String statusDetail = msg != null
                ? Helpers.concatThree("Connected (", msg, ")") : "Set up";
        ViewGroup row = views.makeRow("FPS connection", "Needed to read FPS",
                statusDetail, false, new SettingsLayoutTask(activity, container, (byte) 3));
        // The title is reached by position: the row's first child, that child's first child, then
        // its first child. A change to the layout makeRow builds breaks this chain of casts.
        TextView title = (TextView) ((LinearLayout) ((LinearLayout) row.getChildAt(0))
                .getChildAt(0)).getChildAt(0);
        int color;
        if (this.usePalette) {
            Palette palette = activity.palette;
            if (palette == null) {
                PhoneChecks.throwNotInitialized("pal");
                throw null;
            }
            color = palette.accent;
        } else {
            ThemedViews dv = activity.ui;
            if (dv == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            color = dv.getDividerColor();
        }
        // The size of 7 goes through toPx for both width and height, so the dot keeps equal sides
        // on every screen density.
        int size = 7;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        ThemedViews sv = activity.ui;
        if (sv == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        int dotPx = sv.toPx(size);
        ThemedViews sv2 = activity.ui;
        if (sv2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        dot.setSize(dotPx, sv2.toPx(size));
        // A relative start drawable places the dot before the title in both left-to-right and
        // right-to-left layouts.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(dot, null, null, null);
        ThemedViews pv = activity.ui;
        if (pv == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        title.setCompoundDrawablePadding(pv.toPx(6));
        container.addView(row);
        return app.core.UpdateManager.VARIANT_TWO;
    }
}
