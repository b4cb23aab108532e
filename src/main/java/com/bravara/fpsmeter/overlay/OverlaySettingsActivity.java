/*
 * Builds a settings screen for the FPS overlay and shows a live preview that repaints as settings
 * change. onCreate sets the theme, loads the saved style into the style field and calls buildUi.
 * buildUi rebuilds every panel from that field and attaches listeners. Style changes go through
 * applyStyle, which saves to shared preferences and updates the preview. When
 * LicenseChecker.hasValidSignature is false, the preview gets a reduced style and most controls
 * are disabled.
 */
package com.bravara.fpsmeter.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import app.core.ActionClickListener;
import app.core.CheckCategory;
import app.core.CheckedChangeListener;
import app.core.ClickHandler;
import app.core.FpsOverlayView;
import app.core.Helpers;
import app.core.HueSeekListener;
import app.core.LayoutMode;
import app.core.LicenseChecker;
import app.core.OptionItem;
import app.core.OverlaySeekListener;
import app.core.OverlayStyle;
import app.core.OverlaySwitchListener;
import app.core.OverlayViews;
import app.core.PhoneChecks;
import app.core.CameraOverlayTask;
import app.core.ListUtils;
import app.core.MetricList;
import app.core.Pair;
import app.core.Transformer;
import app.core.SystemBarsPaddingListener;
import app.core.DeviceDiagnostics;

/**
 * Overlay settings screen with a live preview of the overlay style.
 */
public final class OverlaySettingsActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Placeholder until onCreate replaces it with OverlayStyle.readStyle. buildUi and applyStyle
     * treat this field as the current settings.
     */
    public OverlayStyle style = new OverlayStyle(0f, 511, false);
    public FpsOverlayView preview;
    public LinearLayout root;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before buildUi runs, because panels, switches and the page
        // background read OverlayViews.theme for their colors.
        OverlayViews.theme = DeviceDiagnostics.getThemeMode(this);
        DeviceDiagnostics.applyThemeBars(this, OverlayViews.theme);
        style = OverlayStyle.readStyle(this);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = OverlayViews.dpToPx(this, 14);
        root.setPadding(pad, pad, pad, pad);
        ScrollView page = new ScrollView(this);
        page.setBackgroundColor(OverlayViews.theme.background);
        page.addView(root);
        // Only root is built here. buildUi fills it and can be called again later, because it
        // clears root first.
        page.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener((byte) 0));
        setContentView(page);
        buildUi();
    }

    /** Stores the given style, persists it and repaints the preview. */
    public final void applyStyle(OverlayStyle updated) {
        style = updated;
        // The write goes to the "overlay_style" preferences file using apply(), so it is
        // asynchronous. Each style field has its own key. Only the style field and the preview
        // change here; the rest of the UI is left as it is.
        getSharedPreferences("overlay_style", MODE_PRIVATE)
                .edit()
                .putString("layout", updated.layout.name())
                .putFloat("scale", updated.scale)
                .putInt("bg", updated.bgColor)
                .putInt("opacity", updated.opacity)
                .putBoolean("showBg", updated.showBackground)
                .putBoolean("cpu", updated.showCpu)
                .putBoolean("batTemp", updated.showBatteryTemp)
                .putBoolean("batPct", updated.showBatteryPct)
                    .putBoolean("hz", updated.showHz)
                    .apply();
        // Requires buildUi to have run, since preview is created there. Without a valid signature,
        // the preview keeps only scale and showHz from the updated style, while the full style is
        // still the one saved.
        preview.setStyle(
                !LicenseChecker.hasValidSignature(this)
                        ? new OverlayStyle(updated.scale, 29, updated.showHz)
                        : updated
        );
        refreshPreview();
    }

    public final void refreshPreview() {
        // Reads the preview's own style, not the style field. So when the preview holds the
        // reduced free style, only the Hz metric can show.
        OverlayStyle s = preview.getStyle();
        MetricList m = new MetricList(10);
        if (s.showHz) {
            Display display = getDisplay();
            // Uses the display's real refresh rate, rounded, for example 59.94 becomes "60Hz". It
            // falls back to 120 when getDisplay returns null.
            int hz = (display != null) ? Math.round(display.getRefreshRate()) : 120;
            m.add(new OptionItem( Helpers.concatIntString(hz,"Hz") , "", CheckCategory.SCREEN));
        }
        // The CPU, battery temperature and battery percent values are fixed samples. They only
        // show how each enabled metric looks in the chosen layout.
        if (s.showCpu) m.add(new OptionItem("44°", "CPU", CheckCategory.CPU));
        if (s.showBatteryTemp) m.add(new OptionItem("36°", "BAT", CheckCategory.TEMP));
        if (s.showBatteryPct) m.add(new OptionItem("65%", "", CheckCategory.BATTERY));
        m.seal();
        m.sealed = true;
        // With no metrics enabled, the shared MetricList.EMPTY is passed instead of the sealed
        // list with no entries.
        if (m.count <= 0) m = MetricList.EMPTY;
        // "164" is a fixed sample FPS value for the preview.
        preview.update("164", m,false, null);
    }

    public final void buildUi() {
        OverlayViews h = OverlayViews.INSTANCE;
        // Clearing root lets buildUi be called again to rebuild the screen from the current style
        // without stacking duplicate panels.
        root.removeAllViews();
        int fg = OverlayViews.theme.textColor;

        // Title
        TextView titleExt = new TextView(this);
        titleExt.setText("Overlay style");
        titleExt.setTextColor(fg);
        titleExt.setTextSize(22);
        root.addView(titleExt);

        // The subtitle text depends on the signature check, so free users see which features are
        // limited.
        TextView subtitle = OverlayViews.createLabel$default(h, this, LicenseChecker.hasValidSignature(this) ? "Changes show on the overlay right away." : "Free: FPS only. Styles, colors and temps are in Pro.", 12);
        subtitle.setPadding(0, 0, 0, OverlayViews.dpToPx(this,10));
        root.addView(subtitle);

        // Live preview of the overlay.
        preview = new FpsOverlayView(this);
        FrameLayout previewCard = new FrameLayout(this);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(0xFF1B2430);
        cardBg.setCornerRadius( OverlayViews.dpToPx(this,12));
        previewCard.setBackground(cardBg);
        previewCard.setMinimumHeight(OverlayViews.dpToPx(this,130));
        previewCard.setPadding( OverlayViews.dpToPx(this,16), OverlayViews.dpToPx(this,16), OverlayViews.dpToPx(this,16), OverlayViews.dpToPx(this,16));
        previewCard.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout.LayoutParams previewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewLp.bottomMargin = OverlayViews.dpToPx(this,12);
        previewCard.setLayoutParams(previewLp);
        root.addView(previewCard);
        // Same reduced style as in applyStyle. It has to be set before refreshPreview, which reads
        // the style back from the preview.
        preview.setStyle(
                LicenseChecker.hasValidSignature(this) ? style : new OverlayStyle(style.scale, 29, style.showHz)
        );
        refreshPreview();

        // Layout style
        LinearLayout layoutPanel = OverlayViews.createPanel(this);
        layoutPanel.addView(OverlayViews.createHeader(this, "Layout" + (LicenseChecker.hasValidSignature(this) ? "" : "  🔒 Pro") ));
        LinearLayout layoutRow = new LinearLayout(this);
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);
        // One equal-width button per layout mode. The button for the current style.layout is
        // labelled with a "✓ " prefix, for example "✓ Pill".
        for (Pair opt : (List<Pair>) ListUtils.listOf(new Pair[]{ new Pair(LayoutMode.PILL, "Pill"), new Pair(LayoutMode.COLUMN, "Column")})) {
            Button b = new Button(this);
            String label = style.layout == opt.first ? Helpers.concatTwo("✓ ", (String) opt.second) : (String) opt.second;
            b.setText(label);
            b.setEnabled(LicenseChecker.hasValidSignature(this));
            // Each button passes its own LayoutMode to the click listener, along with the selector
            // value 3.
            b.setOnClickListener(new ActionClickListener(this, (LayoutMode) opt.first, (byte) 3));
            layoutRow.addView(b, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        layoutPanel.addView(layoutRow);
        root.addView(layoutPanel);

        // Size
        LinearLayout sizePanel = OverlayViews.createPanel(this);
        // The header shows the scale truncated to a whole percent, for example 1.0 becomes "Size
        // 100%".
        TextView sizeLabel = OverlayViews.createHeader(this,"Size  " + (int)(style.scale * 100) + "%");
        sizePanel.addView(sizeLabel);
        SeekBar sizeBar = new SeekBar(this);
        sizeBar.setMax(120);
        // The bar's progress is offset by 0.6. A scale of 1.0 maps to progress 40, and progress 0
        // matches a scale of 0.6. With a maximum of 120, the highest matching scale is 1.8.
        sizeBar.setProgress(Math.round((style.scale - 0.6f) * 100));
        sizeBar.setOnSeekBarChangeListener(new OverlaySeekListener(sizeLabel, this, (byte) 0));
        sizePanel.addView(sizeBar);
        root.addView(sizePanel);

        // Background
        LinearLayout bgPanel =  OverlayViews.createPanel(this);
        bgPanel.addView(OverlayViews.createHeader(this,"Background" + (LicenseChecker.hasValidSignature(this) ? "" : "  🔒 Pro")));
        // The switch listeners get selector bytes 0 to 4, one per switch in this screen. Here 0 is
        // for the background switch.
        bgPanel.addView( createSwitch("Show background", style.showBackground, LicenseChecker.hasValidSignature(this), new OverlaySwitchListener(this, (byte) 0)));
        // The color and opacity controls are only built when the background is on. Toggling the
        // switch needs a rebuild before they appear or disappear.
        if (style.showBackground) {
            HorizontalScrollView swatchRow = new HorizontalScrollView(this);
            LinearLayout swatches = new LinearLayout(this);
            swatches.setOrientation(LinearLayout.HORIZONTAL);
            swatches.setPadding(0, OverlayViews.dpToPx(this,8), 0, OverlayViews.dpToPx(this,8));
            for (Number color : OverlayStyle.PALETTE) {
                int c = color.intValue();
                // The swatch counts as selected only when bgColor matches the palette entry
                // exactly, alpha bits included.
                final boolean selected = (style.bgColor == c);
                CameraOverlayTask action = new CameraOverlayTask(this, c);
                View swatch = new View(this);
                int size = OverlayViews.dpToPx(this,34);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = OverlayViews.dpToPx(this,10);
                swatch.setLayoutParams(lp);
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(c);
                // Selection ring: a thicker stroke in the accent around the chosen swatch.
                dot.setStroke( OverlayViews.dpToPx(this,(selected ? 3 : 1)),selected ? OverlayViews.theme.accent : 0xFF4A525C);
                swatch.setBackground(dot);
                swatch.setEnabled(LicenseChecker.hasValidSignature(this));
                // Without a valid signature, swatches are disabled and shown at 40% alpha to look
                // locked.
                swatch.setAlpha(LicenseChecker.hasValidSignature(this) ? 1f : 0.4f);
                swatch.setContentDescription("Background color");
                swatch.setOnClickListener(new ClickHandler(action,(byte) 4));
                swatches.addView(swatch);
            }
            swatchRow.addView(swatches);
            bgPanel.addView(swatchRow);
            bgPanel.addView(OverlayViews.createLabel$default(h, this,"Any color", 4));
            SeekBar hue = new SeekBar(this);
            hue.setMax(360);
            float[] defHsv = new float[3];
            Color.colorToHSV(style.bgColor, defHsv);
            // colorToHSV returns a hue from 0 to 360 as a float. The cast truncates it, so 212.7
            // becomes progress 212, within the bar's maximum of 360.
            hue.setProgress((int)defHsv[0]);
            hue.setEnabled(LicenseChecker.hasValidSignature(this));
            // Forcing the alpha byte to 0xFF makes the tint fully opaque, even when the stored
            // bgColor is partly transparent.
            hue.getProgressDrawable().setTint(0xFF000000 | style.bgColor);
            hue.setOnSeekBarChangeListener(new HueSeekListener(this));
            bgPanel.addView(hue);
            TextView transparencyLabel = OverlayViews.createLabel$default(h, this, Helpers.concatStringIntString("Opacity  " , style.opacity , "%"), 4);
            bgPanel.addView(transparencyLabel);
            SeekBar transparency = new SeekBar(this);
            transparency.setMax(100);
            // Opacity is stored directly as 0 to 100 and used as the bar's progress with no
            // conversion. The label above shows the same number, for example "Opacity  65%".
            transparency.setProgress(style.opacity);
            transparency.setEnabled(LicenseChecker.hasValidSignature(this));
            transparency.setOnSeekBarChangeListener(new OverlaySeekListener(transparencyLabel, this, (byte) 1));
            bgPanel.addView(transparency);
        }
        root.addView(bgPanel);

        // Metrics
        LinearLayout metricsPanel = OverlayViews.createPanel(this);
        metricsPanel.addView(OverlayViews.createHeader(this,"Show on the overlay" + (LicenseChecker.hasValidSignature(this) ? "" : "  🔒 Pro")));
        TextView fps = OverlayViews.createLabel$default(h, this,"FPS is always on.", 4);
        metricsPanel.addView(fps);
        // The refresh-rate switch stays enabled in the free version.
        metricsPanel.addView( createSwitch("Screen refresh rate (Hz)", style.showHz, true, new OverlaySwitchListener(this, (byte) 1)));
        metricsPanel.addView( createSwitch("CPU temperature", style.showCpu, LicenseChecker.hasValidSignature(this), new OverlaySwitchListener(this, (byte) 2)));
        metricsPanel.addView( createSwitch("Battery temperature", style.showBatteryTemp, LicenseChecker.hasValidSignature(this), new OverlaySwitchListener(this, (byte) 3)));
        metricsPanel.addView(   createSwitch("Battery %", style.showBatteryPct, LicenseChecker.hasValidSignature(this), new OverlaySwitchListener(this, (byte) 4)));
        root.addView(metricsPanel);

        Button reset = new Button(this);
        reset.setText("Reset to default");
        // This click handler wraps the activity with selector 5. It is distinct from the swatch
        // handlers, which wrap a CameraOverlayTask with selector 4.
        reset.setOnClickListener( new ClickHandler( this, (byte) 5));
        root.addView(reset);
    }

    /**
     * Builds one themed switch with the given starting state. The caller's Transformer is wrapped
     * in a CheckedChangeListener, so check changes are sent to it. A disabled switch still shows
     * its saved checked state.
     */
    public final Switch createSwitch(String text, boolean checked, boolean enabled, Transformer listener) {
        Switch sw = new Switch(this);
        sw.setText(text);
        sw.setChecked(checked);
        sw.setEnabled(enabled);
        sw.setTextColor(OverlayViews.theme.textColor);
        sw.setTextSize(14);
        int vpad = OverlayViews.dpToPx(this,6);
        // The same 6dp padding is applied above and below, giving the switches a uniform row
        // height inside the panels.
        sw.setPadding(0, vpad, 0, OverlayViews.dpToPx(this,6));
        sw.setOnCheckedChangeListener( new CheckedChangeListener(listener,(byte) 0));
        return sw;
    }
}
