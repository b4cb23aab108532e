/*
 * Shows a compatibility screen for the phone. onCreate rebuilds any saved result from the "compat"
 * preferences. onResume marks a scan as running, redraws, and starts a background thread.
 * rebuildViews clears root and refills it from the shared result and scanning fields. addSection
 * draws one card for each feature list by matching each feature to its item in the result.
 * rebuildViews reads ui, pal and root, so onCreate must have run before any redraw.
 */
package com.bravara.fpsmeter.compat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.CheckCatalog;
import app.core.ClickHandler;
import app.core.CompatTask;
import app.core.ConnectionDispatch;
import app.core.DeviceDiagnostics;
import app.core.EmptyList;
import app.core.Feature;
import app.core.Helpers;
import app.core.IconKind;
import app.core.IconView;
import app.core.IterableWrapper;
import app.core.LicenseChecker;
import app.core.ListItem;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.PulseBar;
import app.core.ScanResult;
import app.core.SequenceUtils;
import app.core.Status;
import app.core.ThemedViews;
import app.core.TypedFormatter;

public final class CompatActivity extends Activity {
    /** Read (and ignored) by CompatTask before it acts; it carries no state. */
    public static final int ZERO_VALUE = 0;
    /**
     * Built in onCreate from pal; every view on this screen is made through it.
     */
    public ThemedViews ui;
    /**
     * Palette chosen in onCreate; onResume compares it against the current theme to decide whether
     * to recreate.
     */
    public Palette pal;
    public LinearLayout root;
    /**
     * Null until a saved or completed scan exists; every redraw reads it.
     */
    public ScanResult result;
    /**
     * Set true by onResume before the scan thread starts; it blocks a second thread and switches
     * the screen to its in-progress look.
     */
    public boolean scanning;

    public final void rebuildViews() {
        // A full redraw: clearing first keeps repeated calls from stacking duplicate views.
        root.removeAllViews();
        final View toolbar = ui.makeToolbar(ThemedViews.makeText(ui, "Compatibility check", 0, 18.0F, 2),
                new CompatTask(this, (byte) 0));
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), toolbar.getPaddingRight(),
                ui.toPx(4));
        root.addView(toolbar);
        final ScanResult res = result;
        final boolean checking = scanning;
        // True only for a scan with no earlier result, e.g. a first launch with empty preferences;
        // the sections then show placeholder bars. When a saved result exists, its old values stay
        // visible during a rescan.
        final boolean showChecking = checking && res == null;
        // An idle result without shellReady swaps the count header for the summary and a setup
        // button.
        if (res != null && !res.shellReady && !checking) {
            final TextView sub = ThemedViews.makeText(ui, CheckCatalog.buildSummary(res),
                    pal.mutedColor, 13.0F, 8);
            sub.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(10));
            sub.setLineSpacing(0.0F, 1.15f);
            root.addView(sub);
            final TextView setup = ui.makePrimaryButton("Set up connection", true,
                    new CompatTask(this, (byte) 1));
            final LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            slp.bottomMargin = ui.toPx(6);
            root.addView(setup, slp);
        } else {
            final SpannableString headText;
            if (res == null) {
                headText = new SpannableString("Checking this phone\u2026");
            } else {
                final String count = String.valueOf(res.countWorking());
                headText = new SpannableString(count + " of " + res.items.size() + " work on this phone");
                // Spans start at count.length(), so in "5 of 8 work on this phone" the "5" keeps
                // the 30sp size from makeText. The remaining text becomes 14dip (the true flag),
                // textColor and sans-serif.
                headText.setSpan(new AbsoluteSizeSpan(14, true), count.length(), headText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headText.setSpan(new ForegroundColorSpan(pal.textColor), count.length(), headText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headText.setSpan(new TypefaceSpan("sans-serif"), count.length(), headText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            final TextView head = ThemedViews.makeText(ui, headText, 0, res == null ? 20.0F : 30.0F, 2);
            // Tabular figures keep every digit the same width, so the count does not shift width
            // as it changes.
            head.setFontFeatureSettings("tnum");
            head.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
            root.addView(head);
            if (res != null) {
                final TextView sub = ThemedViews.makeText(ui, CheckCatalog.buildSummary(res),
                        pal.mutedColor, 13.0F, 8);
                sub.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), 0);
                sub.setLineSpacing(0.0F, 1.15f);
                root.addView(sub);
            }
        }
        final LinearLayout meta = new LinearLayout(this);
        meta.setOrientation(LinearLayout.HORIZONTAL);
        meta.setGravity(Gravity.CENTER_VERTICAL);
        meta.setPadding(ui.toPx(2), ui.toPx(6), ui.toPx(2), ui.toPx(4));
        final String metaText;
        // Scanning takes precedence over the timestamp, so a rescan over an old result shows the
        // progress text.
        if (scanning) {
            metaText = "Reading each feature once\u2026";
        } else if (res != null) {
            // Only hour and minute in the default locale; a result from an earlier day shows no
            // date.
            final String when = new SimpleDateFormat("h:mm a",
                    Locale.getDefault()).format(new Date(res.timestamp));
            // The trailing separator leads into the "Check again" link that follows on the same
            // line.
            metaText = Helpers.concatThree("Checked ", when, "  \u00b7  ");
        } else {
            metaText = "";
        }
        meta.addView(ThemedViews.makeText(ui, metaText, pal.textColor, 12.0F, 8));
        // Rescan is offered only when idle and a result exists.
        if (!scanning && res != null) {
            final TextView rescan = ThemedViews.makeText(ui, "Check again", 0, 12.0F, 2);
            rescan.setPadding(0, ui.toPx(8), ui.toPx(8), ui.toPx(8));
            rescan.setOnClickListener(new ClickHandler(this, (byte) 2));
            meta.addView(rescan);
        }
        root.addView(meta);
        // The bar is always added, so the layout does not jump; when not scanning, alpha 0 hides
        // it but keeps its 2dp slot and 6dp margin.
        final PulseBar pulse = new PulseBar(this, pal.textColor, ui.getSurfaceColor());
        pulse.setRunning(scanning);
        pulse.setAlpha(scanning ? 1f : 0f);
        final LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(2));
        plp.bottomMargin = ui.toPx(6);
        root.addView(pulse, plp);
        addSection("FPS overlay", "Free", CheckCatalog.setupChecks, res, showChecking);
        addSection("Reports", "Pro", CheckCatalog.sensorChecks, res, showChecking);
        // When unlocked, only the Copy button is added, and it takes the whole row.
        final boolean unlocked = LicenseChecker.hasValidSignature(this);
        final LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, ui.toPx(10), 0, 0);
        final TextView copy = ui.makePrimaryButton("Copy results", false,
                new CompatTask(this, (byte) 2));
        final LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // The gap is needed only when a second button follows.
        if (!unlocked) {
            clp.setMarginEnd(ui.toPx(10));
        }
        row.addView(copy, clp);
        if (!unlocked) {
            // The arguments 0, -2 (WRAP_CONTENT) and 1.0F mirror the copy button's width 0, height
            // and weight 1, so the two buttons can split the row evenly.
            Helpers.addLayoutView(0, -2, 1.0F, row, ui.makePrimaryButton("Get Pro", true,
                    new CompatTask(this, (byte) 3)));
        }
        root.addView(row);
    }

    /**
     * Adds a header row and a card to root, one row per feature, in list order.
     */
    public final void addSection(final String title, final String badge, final List<Feature> features,
                                 final ScanResult res, final boolean showChecking) {
        final LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setPadding(ui.toPx(2), ui.toPx(10), ui.toPx(2), ui.toPx(6));
        // Weight 1 on the title pushes the badge to the far end of the header.
        Helpers.addLayoutView(0, -2, 1.0F, head, ThemedViews.makeText(ui, title, pal.textColor, 12.0F, 8));
        head.addView(ThemedViews.makeText(ui, badge, pal.textColor, 12.0F, 8));
        root.addView(head);
        final LinearLayout card = ThemedViews.makeCardLayout(ui);
        card.setPadding(ui.toPx(14), ui.toPx(2), ui.toPx(14), ui.toPx(2));
        // This relies on makeCardLayout having set LinearLayout.LayoutParams; any other type fails
        // the cast.
        final LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) card.getLayoutParams();
        clp.bottomMargin = ui.toPx(4);
        int i = 0;
        for (final Feature f : features) {
            final ThemedViews rowUi = ui;
            final Palette rowPal = rowUi.palette;
            // Null when there is no result or the result has no entry for this feature. Such a row
            // shows just its label, plus a placeholder if showChecking.
            final ListItem found = res == null ? null : res.findItem(f);
            final LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            // Rows after the first are separated by a divider line
            if (i > 0) {
                cell.addView(rowUi.makeDivider(), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setMinimumHeight(rowUi.toPx(44));
            line.setPadding(0, rowUi.toPx(8), 0, rowUi.toPx(8));
            final LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(ThemedViews.makeText(rowUi, f.label, 0, 14.0F, 10));
            if (found != null) {
                final Status state = found.state;
                final Feature feature = found.feature;
                final String hint;
                // Only these three feature and status pairs get a hint line under the label.
                if (feature == Feature.FPS && state == Status.OK) {
                    hint = "Read from this screen";
                } else if (feature == Feature.WATTS && state == Status.UNPLUG) {
                    hint = "Not while charging";
                } else if (feature == Feature.OVERLAY && state == Status.ALLOW) {
                    hint = "Needed to show FPS over games";
                } else {
                    hint = null;
                }
                if (hint != null) {
                    texts.addView(ThemedViews.makeText(rowUi, hint, rowPal.textColor, 12.0F, 8));
                }
            }
            line.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            // The placeholder wins over any found value, though showChecking already implies res
            // is null.
            if (showChecking) {
                // Placeholder bar while the first check is still running
                final View check = new View(this);
                check.setBackground(ThemedViews.makeRoundedBackground(rowUi, rowUi.getSurfaceColor(), 4, null, 12));
                final LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(
                        rowUi.toPx(56), rowUi.toPx(14));
                klp.setMarginEnd(rowUi.toPx(24));
                line.addView(check, klp);
            } else if (found != null) {
                if (found.state == Status.OK) {
                    // A null value becomes empty, so an OK row can show only its unit.
                    final SpannableStringBuilder text = new SpannableStringBuilder(
                            found.value == null ? "" : found.value);
                    final String unit = found.unit;
                    if (unit != null) {
                        // Keeps the start offset so the colour span covers only the unit; for
                        // value "60" and unit "fps", the span covers offsets 2 to 5.
                        final int us = text.length();
                        text.append(unit);
                        text.setSpan(new ForegroundColorSpan(rowPal.textColor), us, text.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    final TextView val = ThemedViews.makeText(rowUi, text, 0, 14.0F, 10);
                    val.setFontFeatureSettings("tnum");
                    line.addView(val);
                    final View ok = new IconView(this, IconKind.CHECK, rowPal.iconColor);
                    ok.setClickable(false);
                    ok.setContentDescription("Works");
                    final LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
                            rowUi.toPx(20), rowUi.toPx(20));
                    olp.setMarginStart(rowUi.toPx(4));
                    line.addView(ok, olp);
                } else {
                    // Every non-OK state gets a badge labelled by CheckCatalog.statusLabel.
                    final TextView badgeView = PhoneChecks.makeStatusView(this, rowUi, found.state,
                            CheckCatalog.statusLabel(found.state));
                    final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    blp.setMarginEnd(rowUi.toPx(24));
                    line.addView(badgeView, blp);
                }
            }
            cell.addView(line);
            card.addView(cell);
            // Counts rows so only the second and later rows get a divider.
            i++;
        }
        root.addView(card);
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        // Kept so onResume can detect a theme change by comparing references.
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));
        final SharedPreferences sp = getSharedPreferences("compat", Context.MODE_PRIVATE);
        // A missing key leaves saved empty, so result stays null.
        final String raw = sp.getString("items", null);
        final List saved;
        if (raw != null) {
            // mapNotNull drops entries whose conversion returns null, so a partly unreadable
            // string keeps its readable items.
            saved = SequenceUtils.toList(
                    SequenceUtils.mapNotNull(new IterableWrapper(raw, (byte) 2), new TypedFormatter((byte) 8)));
        } else {
            saved = EmptyList.INSTANCE;
        }
        // A result is built only when at least one item was recovered. The shell flag defaults to
        // false and the timestamp to 0.
        result = !saved.isEmpty()
                ? new ScanResult(saved, sp.getBoolean("shell", false), sp.getLong("at", 0L)) : null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // recreate rebuilds the activity with the new palette; returning skips a redraw and a scan
        // with stale colours.
        if (DeviceDiagnostics.getThemeMode(this) != pal) {
            recreate();
            return;
        }
        // Guards against a second scan thread when the activity resumes again during a scan.
        if (scanning) {
            return;
        }
        // Set before the redraw so the screen shows the scanning state from the first frame.
        scanning = true;
        rebuildViews();
        // Run the compatibility check off the main thread
        new Thread(new ConnectionDispatch(this, (byte) 2)).start();
    }
}
