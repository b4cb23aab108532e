/*
 * Handles a click on one of two report actions, picked by the kind byte given at construction.
 * Kind 0 opens an export sheet for the report, and any other value opens a compare dialog listing
 * the other saved sessions. Both paths first need the activity's chartsEnabled flag and
 * PhoneChecks.isVerified to be true; if either is false, a plain alert is shown and nothing else
 * happens. The export sheet is built in code with one row per ExportFormat. Each row and both
 * action buttons get ExportClickListener instances that share one RegexHolder for the selection.
 * The palette must already be set on the activity, because every read of it is checked before use.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One instance is attached per button, so the same class serves both actions; the fields are fixed
 * at construction and read on every click.
 */
public final class ReportActionListener implements View.OnClickListener {
    /**
     * Only 0 is tested; every other byte value, including negative ones, takes the compare path.
     */
    public final byte kind;
    public final ReportActivity activity;
    public final SessionReport report;

    public ReportActionListener(ReportActivity reportActivity, SessionReport sessionReport, byte b) {
        this.kind = b;
        this.activity = reportActivity;
        this.report = sessionReport;
    }

    @Override
    public final void onClick(View view) {
        // The default branch is the compare action, so adding a third action means adding a case
        // here rather than relying on default.
        switch (this.kind) {
            case 0:
                final ReportActivity reportActivity = this.activity;
                Typeface typeface = reportActivity.mediumTypeface;
                final SessionReport sessionReport = this.report;
                // The gate is checked on every click, not at construction, so it reflects the
                // activity's current chartsEnabled flag and verification at the moment of the tap.
                if (!reportActivity.chartsEnabled || !PhoneChecks.isVerified(reportActivity)) {
                    new AlertDialog.Builder(reportActivity).setTitle("Export is in Pro").setMessage("Save or share this report as a PDF, an image of the whole report, or a CSV table with TrueTrace Pro.").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
                    return;
                }
                // Window feature 1 is Window.FEATURE_NO_TITLE, so the hand-built layout below
                // fills the dialog with no platform title bar.
                final Dialog dialog = new Dialog(reportActivity);
                dialog.requestWindowFeature(1);
                // One holder shared by every row listener and both buttons. Starting it at CARD
                // makes the CARD row's indicator draw as selected when the sheet opens.
                final RegexHolder options = new RegexHolder();
                options.value = ExportFormat.CARD;
                // Maps each ExportFormat to its radio indicator view. It is filled inside the loop
                // below, and the same map object is handed to each row listener, so even the first
                // row's listener sees the entries added after it was created.
                final HashMap sectionViews = new HashMap();
                Palette palette = reportActivity.palette;
                // A null palette here stops the click before any view is built; the same check
                // repeats before each later palette read.
                if (palette == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                // The dark or light choice is made once and reused both as the sheet background
                // and as the fill of the Save button.
                int i2 = palette.dark ? -14999771 : -1;
                LinearLayout linearLayout = new LinearLayout(reportActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                float dp = reportActivity.dp(20);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(i2);
                // GradientDrawable radii come in x,y pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the two top corners get the 20dp rounding and the
                // bottom edge stays square against the screen.
                gradientDrawable.setCornerRadii(new float[]{dp, dp, dp, dp, 0.0f, 0.0f, 0.0f, 0.0f});
                linearLayout.setBackground(gradientDrawable);
                linearLayout.setPadding(reportActivity.dp(20), reportActivity.dp(10), reportActivity.dp(20), reportActivity.dp(20));
                View view2 = new View(linearLayout.getContext());
                Palette palette2 = reportActivity.palette;
                if (palette2 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                view2.setBackground(reportActivity.roundedBackground(palette2.divider, 2, null));
                // A 36 by 4 dp bar; gravity 1 is Gravity.CENTER_HORIZONTAL, so it sits centred
                // above the title as a handle.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(reportActivity.dp(36), reportActivity.dp(4));
                layoutParams.gravity = 1;
                layoutParams.bottomMargin = reportActivity.dp(14);
                linearLayout.addView(view2, layoutParams);
                TextView createTextView = ReportActivity.createTextView(reportActivity, "Export report", 0, 17.0f, 10);
                createTextView.setTypeface(typeface);
                linearLayout.addView(createTextView);
                // Both the date and the time come from startWallMs, giving a line such as the
                // label, a dot, then the formatted date and clock time.
                String str = sessionReport.label + "  ·  " + reportActivity.dateFormat.format(new Date(sessionReport.startWallMs)) + ", " + reportActivity.clockTimeAmPm.format(new Date(sessionReport.startWallMs));
                Palette palette3 = reportActivity.palette;
                if (palette3 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView createTextView2 = ReportActivity.createTextView(reportActivity, str, palette3.textSecondary, 12.5f, 8);
                createTextView2.setPadding(0, reportActivity.dp(2), 0, reportActivity.dp(10));
                linearLayout.addView(createTextView2);
                // Rows follow the enum's declaration order. Each pass adds a 1-pixel divider
                // first, then the row, so every row has a line above it.
                for (ExportFormat exportFormat : ExportFormat.values()) {
                    int ordinal = exportFormat.ordinal();
                    int iconColor;
                    // Colours are chosen by ordinal, so these branches must follow the enum's
                    // order. A fifth constant reaches UnexpectedStateException and the sheet never
                    // opens.
                    if (ordinal == 0) {
                        Palette palette4 = reportActivity.palette;
                        if (palette4 == null) {
                            PhoneChecks.throwNotInitialized("pal");
                            throw null;
                        }
                        iconColor = -13006875;
                    } else if (ordinal == 1) {
                        Palette palette5 = reportActivity.palette;
                        if (palette5 == null) {
                            PhoneChecks.throwNotInitialized("pal");
                            throw null;
                        }
                        iconColor = palette5.accent;
                    } else if (ordinal == 2) {
                        Palette palette6 = reportActivity.palette;
                        if (palette6 == null) {
                            PhoneChecks.throwNotInitialized("pal");
                            throw null;
                        }
                        iconColor = palette6.secondaryAccent;
                    } else if (ordinal != 3) {
                        throw new UnexpectedStateException();
                    } else {
                        Palette palette7 = reportActivity.palette;
                        if (palette7 == null) {
                            PhoneChecks.throwNotInitialized("pal");
                            throw null;
                        }
                        iconColor = palette7.tertiaryAccent;
                    }
                    View view3 = new View(linearLayout.getContext());
                    Palette palette8 = reportActivity.palette;
                    if (palette8 == null) {
                        PhoneChecks.throwNotInitialized("pal");
                        throw null;
                    }
                    view3.setBackgroundColor(palette8.divider);
                    // Height 1 is raw pixels, not dp, so the divider stays hairline on every
                    // screen density.
                    linearLayout.addView(view3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    LinearLayout linearLayout2 = new LinearLayout(linearLayout.getContext());
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout2.setPadding(0, reportActivity.dp(12), 0, reportActivity.dp(12));
                    // The badge shows the format's tag text in the colour chosen above, on a 42dp
                    // square.
                    TextView createTextView3 = ReportActivity.createTextView(reportActivity, exportFormat.tag, iconColor, 11.5f, 8);
                    createTextView3.setTypeface(typeface);
                    createTextView3.setGravity(Gravity.CENTER);
                    // badge background: the icon colour at about 15% opacity
                    createTextView3.setBackground(reportActivity.roundedBackground(iconColor & 0xffffff | 0x26000000, 10, null));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(reportActivity.dp(42), reportActivity.dp(42));
                    layoutParams2.setMarginEnd(reportActivity.dp(14));
                    linearLayout2.addView(createTextView3, layoutParams2);
                    LinearLayout linearLayout3 = new LinearLayout(linearLayout2.getContext());
                    linearLayout3.setOrientation(LinearLayout.VERTICAL);
                    linearLayout3.addView(ReportActivity.createTextView(reportActivity, exportFormat.label, 0, 14.5f, 10));
                    String str2 = exportFormat.description;
                    Palette palette9 = reportActivity.palette;
                    if (palette9 == null) {
                        PhoneChecks.throwNotInitialized("pal");
                        throw null;
                    }
                    linearLayout3.addView(ReportActivity.createTextView(reportActivity, str2, palette9.textSecondary, 12.0f, 8));
                    // Zero width with weight 1 lets the label and description column take whatever
                    // width is left between the fixed badge and the 20dp indicator.
                    linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    View view4 = new View(linearLayout2.getContext());
                    // Drawn as selected only for the format held in options.value at build
                    // time.
                    view4.setBackground(ReportActivity.radioIndicator(reportActivity, exportFormat == options.value));
                    // Stored before the listener is created so the map already holds this row's
                    // indicator when the listener gets it.
                    sectionViews.put(exportFormat, view4);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(reportActivity.dp(20), reportActivity.dp(20));
                    layoutParams3.setMarginStart(reportActivity.dp(12));
                    linearLayout2.addView(view4, layoutParams3);
                    linearLayout2.setOnClickListener(new ExportClickListener(options, exportFormat, sectionViews, reportActivity));
                    linearLayout.addView(linearLayout2);
                }
                LinearLayout linearLayout4 = new LinearLayout(linearLayout.getContext());
                linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout4.setPadding(0, reportActivity.dp(14), 0, 0);
                Palette palette11 = reportActivity.palette;
                if (palette11 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView createTextView4 = ReportActivity.createTextView(reportActivity, "Save to Downloads", palette11.textPrimary, 14.0f, 8);
                createTextView4.setTypeface(typeface);
                createTextView4.setGravity(Gravity.CENTER);
                Palette palette12 = reportActivity.palette;
                if (palette12 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                // Same background value as the sheet, with a textSecondary outline, so Save reads
                // as the secondary button next to the accent-filled Share.
                createTextView4.setBackground(reportActivity.roundedBackground(i2, 12, palette12.textSecondary));
                createTextView4.setPadding(0, reportActivity.dp(13), 0, reportActivity.dp(13));
                // Save and Share get the same dialog, report and options holder; the trailing
                // byte, 0 here and 1 for Share, is what tells the two listeners apart.
                createTextView4.setOnClickListener(new ExportClickListener(dialog, reportActivity, sessionReport, options, (byte) 0));
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParams4.setMarginEnd(reportActivity.dp(10));
                linearLayout4.addView(createTextView4, layoutParams4);
                Palette palette13 = reportActivity.palette;
                if (palette13 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView createTextView5 = ReportActivity.createTextView(reportActivity, "Share", palette13.dark ? -16501716 : -1, 14.0f, 8);
                createTextView5.setTypeface(typeface);
                createTextView5.setGravity(Gravity.CENTER);
                Palette palette14 = reportActivity.palette;
                if (palette14 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                createTextView5.setBackground(reportActivity.roundedBackground(palette14.accent, 12, null));
                createTextView5.setPadding(0, reportActivity.dp(13), 0, reportActivity.dp(13));
                createTextView5.setOnClickListener(new ExportClickListener(dialog, reportActivity, sessionReport, options, (byte) 1));
                Helpers.addLayoutView(0, -2, 1.0f, linearLayout4, createTextView5);
                linearLayout.addView(linearLayout4);
                dialog.setContentView(linearLayout);
                // getWindow can return null, in which case the sheet is shown without any of the
                // window styling below.
                Window window = dialog.getWindow();
                if (window != null) {
                    // Colour 0 is fully transparent, so only the content's own rounded top
                    // background shows and the window's default frame does not.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // At the bottom, with full width and wrapped height, the
                    // dialog sits at the bottom like a sheet and slides in with the input-method
                    // animation.
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
                dialog.show();
                return;
            default:
                final ReportActivity reportActivity2 = this.activity;
                if (!reportActivity2.chartsEnabled || !PhoneChecks.isVerified(reportActivity2)) {
                    new AlertDialog.Builder(reportActivity2).setTitle("Compare is in Pro").setMessage("Put two sessions side by side: FPS, drops, heat and power, with what changed.").setPositiveButton("OK", (DialogInterface.OnClickListener) null).show();
                    return;
                }
                // The saved-session list is read fresh on each click, so sessions saved after the
                // report screen opened are included.
                Iterable iterable = OverlayStyle.loadSessions(reportActivity2);
                final SessionReport sessionReport2 = this.report;
                ArrayList arrayList = new ArrayList();
                // every stored session except the one being shown
                for (Object obj : iterable) {
                    // Matching is by sessionId only; if the shown session is the only one stored,
                    // the list is empty and the dialog still opens.
                    if (!((SessionReport) obj).sessionId.equals(sessionReport2.sessionId)) {
                        arrayList.add(obj);
                    }
                }
                Palette palette15 = reportActivity2.palette;
                if (palette15 != null) {
                    // The themed view helper is built from the current palette and then receives a
                    // content builder with the filtered list, the activity and this report; byte 1
                    // is passed through to DialogContentBuilder.
                    CompareDialog compareDialog = new ThemedViews(reportActivity2, palette15);
                    compareDialog.showDialog(new DialogContentBuilder((ThemedViews) compareDialog, arrayList, reportActivity2, sessionReport2, (byte) 1));
                    return;
                } else {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
        }
    }
}
