/*
 * Builds styled views for the overlay settings screen from a shared palette: rounded bordered
 * panels, bold headers and small labels. Every builder reads the static theme when it is called,
 * so changing theme affects only views created afterwards, and all pixel sizes pass through
 * dpToPx.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class OverlayViews {
    public static final OverlayViews INSTANCE = new OverlayViews();
    /**
     * Mutable and read by every builder; starts as Palette.DEFAULT.
     */
    public static Palette theme;

    static {
        Palette palette = Palette.DEFAULT;
        theme = Palette.DEFAULT;
    }

    public static LinearLayout createPanel(OverlaySettingsActivity overlaySettingsActivity) {
        LinearLayout layout = new LinearLayout(overlaySettingsActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(theme.panelColor);
        drawable.setCornerRadius(dpToPx(overlaySettingsActivity, 14));
        // A borderless palette skips the 1 dp stroke, leaving only the fill and rounded corners.
        if (!theme.borderless) {
            drawable.setStroke(dpToPx(overlaySettingsActivity, 1), theme.strokeColor);
        }
        layout.setBackground(drawable);
        int px = dpToPx(overlaySettingsActivity, 14);
        layout.setPadding(px, px, px, px);
        // Fills the parent's width and wraps its content height, with a 12 dp gap below each
        // panel.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = dpToPx(overlaySettingsActivity, 12);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    public static TextView createHeader(OverlaySettingsActivity overlaySettingsActivity, String str) {
        TextView textView = new TextView(overlaySettingsActivity);
        textView.setText(str);
        textView.setTextColor(theme.headerColor);
        textView.setTextSize(15.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, 0, 0, dpToPx(overlaySettingsActivity, 8));
        return textView;
    }

    public static TextView createLabel$default(OverlayViews overlayViews, OverlaySettingsActivity overlaySettingsActivity, String str, int flags) {
        int textColor = theme.textColor;
        // Bit 8 of flags picks 13 sp over 12 sp: flags 8 gives 13, flags 0 or 4 gives 12.
        float size = (flags & 8) != 0 ? 13.0f : 12.0f;
        TextView textView = new TextView(overlaySettingsActivity);
        textView.setText(str);
        textView.setTextColor(textColor);
        textView.setTextSize(size);
        return textView;
    }

    /**
     * Multiplies by screen density and truncates toward zero: 14 dp at density 2.75 is 38.5,
     * giving 38 px.
     */
    public static int dpToPx(Context context, int i) {
        return (int) (context.getResources().getDisplayMetrics().density * i);
    }
}
