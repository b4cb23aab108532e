/*
 * Builds a buyer's checklist screen for inspecting a phone, where the user picks iPhone or
 * Android, marks each item OK, Problem or Skip, and can copy or share a text report. The device
 * kind is read from the "buyerlist" preferences, and saved results for that kind come from
 * BuyerChecklist.loadResults. populateViews rebuilds the whole view tree from those two sources
 * each time it runs. Button callbacks are separate task and listener objects that receive this
 * activity, and some also receive the kind. buildShareText produces the report text from the same
 * stored results.
 */
package com.bravara.fpsmeter.check;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ActionClickListener;
import app.core.BuyerChecklist;
import app.core.ChecklistAction;
import app.core.CollectionUtilsKt;
import app.core.KeyActivationTask;
import app.core.Pair;
import app.core.Palette;
import app.core.BuyerChecklistTask;
import app.core.ResultItem;
import app.core.SegmentBarView;
import app.core.StatusLevel;
import app.core.ThemedViews;
import app.core.DeviceDiagnostics;

public final class BuyerChecklistActivity extends Activity {
    /**
     * Themed view factory; it is created from pal, so pal must be assigned first.
     */
    public ThemedViews ui;
    public Palette pal;
    /**
     * Container that populateViews clears and refills; it is placed inside the scroll page made in
     * onCreate.
     */
    public LinearLayout root;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        // ui and root must both exist before populateViews runs, because it uses them directly.
        setContentView(ui.makeScrollPage(root));
        populateViews();
    }

    /**
     * Safe to call again after a change, since it clears root first and re-reads both the kind and
     * the results from storage.
     */
    public final void populateViews() {
        android.content.SharedPreferences prefs = getSharedPreferences("buyerlist", MODE_PRIVATE);
        String stored = prefs.getString("kind", "iphone");
        // Guarantees kind is non-null, so the later kind.equals calls cannot throw.
        String kind = stored != null ? stored : "iphone";
        java.util.List<ResultItem> items = BuyerChecklist.itemsFor(kind);
        java.util.Map<String, StatusLevel> results = BuyerChecklist.loadResults(this, kind);

        // Without this, a rebuild would add a second copy of every section below the old one.
        root.removeAllViews();

        // ── Back bar ──
        View backBar = ui.makeBackBar(ThemedViews.makeText(ui, "Buyer's Checklist", 0, 20f, 2),
                new BuyerChecklistTask(BuyerChecklistActivity.this, (byte) 0));
        // Keeps the bar's existing left, top and right padding and replaces only the bottom
        // padding with 4dp.
        backBar.setPadding(backBar.getPaddingLeft(), backBar.getPaddingTop(), backBar.getPaddingRight(),
                ui.toPx(4));
        root.addView(backBar);

        // ── Mode toggle ──
        LinearLayout modeRow = new LinearLayout(this);
        modeRow.setOrientation(LinearLayout.HORIZONTAL);
        modeRow.setPadding(0, 0, 0, ui.toPx(10));
        // A button is highlighted only when kind matches exactly, so a stored value other than
        // "iphone" or "android" highlights neither button.
        modeRow.addView(ThemedViews.makeButton(ui, "iPhone", kind.equals("iphone"), new BuyerChecklistTask(BuyerChecklistActivity.this, (byte) 1), 4));
        TextView androidBtn = ThemedViews.makeButton(ui, "Android phone", kind.equals("android"), new BuyerChecklistTask(BuyerChecklistActivity.this, (byte) 2), 4);
        LinearLayout.LayoutParams androidP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        androidP.setMarginStart(ui.toPx(8));
        modeRow.addView(androidBtn, androidP);
        root.addView(modeRow);

        // ── Summary with big number ──
        TextView summary = ThemedViews.makeText(ui, BuyerChecklist.summarize(items, results), 0, 26f, 2);
        summary.setPadding(ui.toPx(2), ui.toPx(2), 0, 0);
        // Tabular figures give every digit the same width, so the summary numbers line up.
        summary.setFontFeatureSettings("tnum");
        root.addView(summary);

        // ── Hint about what this is for ──
        TextView hint = ThemedViews.makeText(ui,
                "For a phone TrueTrace can't run on: an iPhone, or an Android phone the seller won't install apps on. "
                + "Go down the list on the other phone, with the seller there.",
                pal.textSecondary, 13f, 8);
        hint.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(12));
        hint.setLineSpacing(0f, 1.15f);
        root.addView(hint);

        // ── Progress ribbon ──
        int surfColor = ui.getSurfaceColor();
        java.util.ArrayList<StatusLevel> statuses = new java.util.ArrayList<StatusLevel>();
        for (ResultItem it : items) {
            StatusLevel s = results.get(it.id);
            statuses.add(s != null ? s : StatusLevel.TODO);
        }
        SegmentBarView bar = new SegmentBarView(this, pal, surfColor, statuses);
        // A width of -1 is MATCH_PARENT, giving a full-width bar 8dp tall.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, ui.toPx(8));
        barParams.bottomMargin = ui.toPx(14);
        root.addView(bar, barParams);

        // ── Checklist items ──
        for (ResultItem item : items) {
            LinearLayout card = ThemedViews.makeCardLayout(ui);

            card.addView(ThemedViews.makeText(ui, item.title, 0, 15f, 2));

            TextView how = ThemedViews.makeText(ui, item.how, pal.textSecondary, 13f, 8);
            how.setPadding(0, ui.toPx(4), 0, ui.toPx(10));
            how.setLineSpacing(0f, 1.15f);
            card.addView(how);

            // This is null for an item the user has not marked, and then none of its three chips
            // is active.
            StatusLevel current = results.get(item.id);
            Context ctx = card.getContext();
            LinearLayout actionRow = new LinearLayout(ctx);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);

            for (Object optItem : CollectionUtilsKt.listOf(new Pair[] {
                    new Pair("OK", StatusLevel.OK),
                    new Pair("Problem", StatusLevel.PROBLEM),
                    new Pair("Skip", StatusLevel.SKIPPED)})) {
                Pair opt = (Pair) optItem;
                String label = (String) opt.first;
                StatusLevel status = (StatusLevel) opt.second;
                // Reference comparison works because StatusLevel values are enum constants. For
                // example, a saved PROBLEM makes only the Problem chip active; OK and Skip are
                // drawn inactive.
                boolean active = current == status;
                TextView btn = ui.makeChipButton(label, active, !active,
                        new KeyActivationTask(BuyerChecklistActivity.this, kind, item, current, status, (byte) 0));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMarginEnd(ui.toPx(8));
                actionRow.addView(btn, p);
            }
            card.addView(actionRow);
            root.addView(card);
        }

        // ── Copy / Share ──
        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        TextView copyBtn = ui.makePrimaryButton("Copy", false, new ChecklistAction(BuyerChecklistActivity.this, kind, (byte) 0));
        // Width 0 with weight 1 on both buttons splits the row evenly; Copy's end margin leaves an
        // 8dp gap between them.
        LinearLayout.LayoutParams copyP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        copyP.setMarginEnd(ui.toPx(8));
        actions.addView(copyBtn, copyP);
        actions.addView(ui.makePrimaryButton("Share", true, new ChecklistAction(BuyerChecklistActivity.this, kind, (byte) 1)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLp.topMargin = ui.toPx(4);
        actionLp.bottomMargin = ui.toPx(8);
        root.addView(actions, actionLp);

        // ── Start over ──
        if (!results.isEmpty()) {
            TextView reset = ui.createTextView("Start over", pal.accent, 13.5f, true);
            reset.setGravity(Gravity.CENTER);
            reset.setPadding(0, ui.toPx(10), 0, ui.toPx(12));
            reset.setClickable(true);
            reset.setOnClickListener(new ActionClickListener(BuyerChecklistActivity.this, kind, (byte) 0));
            root.addView(reset);
        }
    }

    /**
     * Reads results from storage again rather than from the views, so the text shows what was last
     * saved. The header holds the device label and today's date in the default locale, followed by
     * the summary and one line per item.
     */
    public final String buildShareText(String kind) {
        java.util.Map<String, StatusLevel> results = BuyerChecklist.loadResults(this, kind);
        String date = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault())
                .format(new java.util.Date());
        java.util.List<ResultItem> items = BuyerChecklist.itemsFor(kind);
        StringBuilder sb = new StringBuilder();
        // Any kind other than "iphone" is labelled "Android phone".
        sb.append("Buyer's checklist (").append(kind.equals("iphone") ? "iPhone" : "Android phone").append("), ").append(date).append('\n');
        sb.append(BuyerChecklist.summarize(items, results)).append("\n\n");
        for (ResultItem item : items) {
            StatusLevel s = results.get(item.id);
            // Each line starts with a mark for its status. A missing result and any other status
            // level both print as "(not checked)", and a skipped item adds "(skipped)".
            String mark = s == null ? "\u00b7 " + item.title + " (not checked)"
                    : switch (s) {
                        case OK -> "\u2713 " + item.title;
                        case PROBLEM -> "\u2717 " + item.title;
                        case SKIPPED -> "\u2013 " + item.title + " (skipped)";
                        default -> "\u00b7 " + item.title + " (not checked)";
                    };
            sb.append(mark).append('\n');
        }
        sb.append("\nChecked with TrueTrace");
        return sb.toString();
    }

}
