/*
 * Builds a checklist screen for inspecting a used phone in buying or selling mode, and turns the
 * results into a plain-text report. Results come from the private preferences file `PREFS` under
 * `KEY_HANDS`, with the in-memory `handOverrides` applied over them. `renderScreen` rebuilds the
 * whole view tree from that merged map each time it runs. `onCreate` must first set up `pal`, `ui`
 * and `root`. `onResume` then renders and starts `AutoChecks` on a background thread.
 * `buildReport` formats a results map as text, and `startSaveTask` passes a results snapshot and
 * the stored seller flag to `ReportExportTask` on a new thread.
 */
package com.bravara.fpsmeter.check;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AutoChecks;
import app.core.ClickDispatcher;
import app.core.ClickHandler;
import app.core.ConnectionDispatch;
import app.core.DeviceDiagnostics;
import app.core.CheckKind;
import app.core.ItemClickListener;
import app.core.ItemDef;
import app.core.LicenseChecker;
import app.core.ListUtils;
import app.core.Palette;
import app.core.PhoneCheckAction;
import app.core.PhoneChecks;
import app.core.ProAccess;
import app.core.ReportExportTask;
import app.core.ReportKeysKt;
import app.core.Result;
import app.core.SegmentBarView;
import app.core.StatusLevel;
import app.core.StringUtils;
import app.core.ThemedViews;
import app.core.TypedFormatter;
import app.core.UnexpectedStateException;
import app.core.Pair;

/**
 * Guided checklist for inspecting a used phone, either when buying it or when selling it.
 * Results can be turned into a plain-text report that stays on the phone unless the user shares it.
 */
public final class PhoneCheckActivity extends Activity {

    public static final int MODE_CHECKER = 0;
    /** The helper classes read the same unused marker under these names. */
    public static final int DEFAULT_MODE = MODE_CHECKER;
    public static final int state = MODE_CHECKER;

    /**
     * Name of the private SharedPreferences file that `renderScreen`, `startSaveTask` and
     * `buildReport` all read. Renaming it, or either key below, makes stored results and the
     * chosen mode look empty.
     */
    private static final String PREFS = "phonecheck";
    /** Stored results of the checks. */
    private static final String KEY_HANDS = "hands";
    /** Whether the user checks the phone as its seller. */
    private static final String KEY_SELLER = "seller";

    /**
     * `ui`, `pal` and `root` stay null until `onCreate` sets them, so `renderScreen` must not run
     * before `onCreate`.
     */
    public ThemedViews ui;
    public Palette pal;
    public LinearLayout root;

    /**
     * Results held in memory that take precedence over the stored ones on every render. It starts
     * as the immutable `Collections.emptyMap()`, so callers must assign a new map rather than put
     * into this one.
     */
    public Map<String, Result> handOverrides = Collections.emptyMap();

    /**
     * Clears `root` and rebuilds every view from the merged results, so each call shows the
     * current state. Buttons and rows capture the `results` map of this call, so later changes
     * appear only after another render.
     */
    public final void renderScreen() {
        // When `KEY_HANDS` was never stored, `getString` returns null, and that null is what
        // `toMap` receives.
        Map<String, Result> stored = ReportKeysKt.toMap(
                getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_HANDS, null));
        // The copy keeps the stored entries first, then `putAll` replaces any key the overrides
        // also hold. For example, stored battery OK with an override of battery PROBLEM renders as
        // PROBLEM.
        Map<String, Result> merged = new LinkedHashMap<>(stored);
        merged.putAll(handOverrides);
        LinkedHashMap<String, Result> results = ReportKeysKt.withDefaults(merged);
        // Without this, each `onResume` would append a second copy of the screen under the first.
        root.removeAllViews();
        // Pro needs both tests to pass. If either fails, the screen shows the Pro card and locks
        // the rows that `isSatisfied` rejects.
        boolean pro = LicenseChecker.hasValidSignature(this) && ProAccess.isActive(this);
        // A missing flag reads as false, so buying mode is what a new user sees.
        boolean seller = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SELLER, false);

        // Header -----------------------------------------------------------
        View header = ui.makeToolbar(ThemedViews.makeText(ui, "Phone checker", 0, 20.0F, 2),
                new ConnectionDispatch(this, (byte) 0));
        // Keeps the toolbar's own left, top and right padding and only shrinks the bottom.
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop(), header.getPaddingRight(), ui.toPx(4));
        root.addView(header);

        // Mode selector ---------------------------------------------
        LinearLayout mode = new LinearLayout(this);
        mode.setOrientation(LinearLayout.HORIZONTAL);
        mode.setPadding(0, 0, 0, ui.toPx(10));
        // The selected flag is `!seller` here and `seller` on the other button, so exactly one of
        // the two is marked.
        mode.addView(ThemedViews.makeButton(ui, "I'm buying", !seller, new ConnectionDispatch(this, (byte) 1), 4));
        TextView sellingButton = ThemedViews.makeButton(ui, "I'm selling", seller, new ConnectionDispatch(this, (byte) 2), 4);
        LinearLayout.LayoutParams modeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the second button gets a start margin, which sets the gap between the pair.
        modeLp.setMarginStart(ui.toPx(8));
        mode.addView(sellingButton, modeLp);
        root.addView(mode);

        // Both halves of the pair are cast to String, so a non-String value from `summarize` would
        // throw `ClassCastException` here.
        Pair summaryPair = ReportKeysKt.summarize(results);
        String headline = (String) summaryPair.first;
        String count = (String) summaryPair.second;

        // The count part is shown smaller and in the accent color.
        String headlineText = count.isEmpty() ? headline : headline + " " + count;
        // The spans below start at `headline.length()`, so they cover the joining space as well as
        // the count. A 4-character headline with a 5-character count gives 10 characters, styled
        // from 4 to 10.
        SpannableString styledHeadline = new SpannableString(headlineText);
        if (!count.isEmpty()) {
            // The `true` flag makes 14 a size in dip, independent of the 30 used for the rest of
            // the headline.
            styledHeadline.setSpan(new AbsoluteSizeSpan(14, true),
                    headline.length(), styledHeadline.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledHeadline.setSpan(new ForegroundColorSpan(pal.accent),
                    headline.length(), styledHeadline.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledHeadline.setSpan(new TypefaceSpan("sans-serif"),
                    headline.length(), styledHeadline.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without a count the headline alone is shown at 22; with one it grows to 30 while the
        // count stays at 14 dip.
        TextView headlineView = ThemedViews.makeText(ui, styledHeadline, 0, count.isEmpty() ? 22.0F : 30.0F, 2);
        headlineView.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
        // Tabular digits keep the count steady as it changes.
        headlineView.setFontFeatureSettings("tnum");
        root.addView(headlineView);

        // Summary line: the promise before any check, the findings afterwards.
        String hline;
        // Zero answered checks selects the mode introduction; any answer switches the line to
        // findings.
        int done = ReportKeysKt.countAnswered(results);
        // When no check is answered yet, the line gives the introduction for the chosen mode
        // instead of findings.
        if (done == 0) {
            hline = seller
                    ? "Selling this phone: check it first (about 5 minutes), then post the report with your listing so buyers see what works."
                    : "For buying a used phone: about 5 minutes. Run it on the phone you're buying, with the seller there.";
        } else {
            ArrayList<ItemDef> probs = ReportKeysKt.problemChecks(results);
            ArrayList<ItemDef> infos = ReportKeysKt.warningChecks(results);
            // Hands-on checks that haven't been done yet.
            int handsLeft = 0;
            for (ItemDef item : ReportKeysKt.checks) {
                if (item.kind != CheckKind.AUTO) {
                    Result itemResult = results.get(item.key);
                    StatusLevel state = itemResult == null || itemResult.state == null ? StatusLevel.TODO : itemResult.state;
                    if (state == StatusLevel.TODO) handsLeft++;
                }
            }
            ArrayList<String> bits = new ArrayList<>();
            // The sentences are added in a fixed order: problems, things to ask about, good
            // findings, locking accounts, then what remains.
            if (!probs.isEmpty())
                bits.add("Found: " + ListUtils.joinToString(probs, ", ", new TypedFormatter((byte) 23), 30) + ".");
            if (!infos.isEmpty())
                bits.add("Ask the seller about: " + ListUtils.joinToString(infos, ", ", new TypedFormatter((byte) 24), 30) + ".");
            // Good findings are named only when there are neither problems nor warnings, so they
            // never sit beside a "Found:" sentence.
            if (probs.isEmpty() && infos.isEmpty()) {
                // Nothing wrong yet: name the good findings.
                ArrayList<String> beats = new ArrayList<>();
                Result softwareResult = results.get("software");
                if ((softwareResult != null ? softwareResult.state : null) == StatusLevel.OK) beats.add("official software");
                Result bootloaderResult = results.get("bootloader");
                if ((bootloaderResult != null ? bootloaderResult.state : null) == StatusLevel.OK) beats.add("locked bootloader");
                Result batteryResult = results.get("battery");
                if (batteryResult != null && batteryResult.state == StatusLevel.OK && batteryResult.value != null) {
                    // Takes only leading digits directly followed by "%". A value of "87% of
                    // design" adds "battery at 87% of new", while a value not starting with digits
                    // adds nothing.
                    Matcher batteryM = Pattern.compile("^(\\d+)%").matcher(batteryResult.value);
                    if (batteryM.find()) beats.add("battery at " + batteryM.group(1) + "% of new");
                }
                String nice;
                if (beats.isEmpty()) {
                    nice = "Nothing wrong so far.";
                } else {
                    String joined = ListUtils.joinToString(beats, ", ", null, 62);
                    // Upper-cases only the first character, so "official software, locked
                    // bootloader" becomes "Official software, locked bootloader." once the period
                    // is added.
                    if (joined.length() > 0) {
                        String head = String.valueOf(joined.charAt(0));
                        joined = head.toUpperCase(Locale.ROOT) + joined.substring(1);
                    }
                    nice = joined.concat(".");
                }
                bits.add(nice);
            }
            // Accounts that would lock the phone after the sale.
            ArrayList<String> workGated = new ArrayList<>();
            Result googleResult = results.get("google");
            // Only a PROBLEM state on the "google" or "maker" key adds an account. With both, the
            // sentence reads "Don't pay until the Google and maker accounts are removed."
            if ((googleResult != null ? googleResult.state : null) == StatusLevel.PROBLEM) workGated.add("Google");
            Result makerResult = results.get("maker");
            if ((makerResult != null ? makerResult.state : null) == StatusLevel.PROBLEM) workGated.add("maker");
            if (!workGated.isEmpty())
                bits.add("Don't pay until the " + ListUtils.joinToString(workGated, " and ", null, 62) + " account" + (workGated.size() > 1 ? "s are" : " is") + " removed.");
            // Unlike `handsLeft`, this counts SKIPPED results across every check, automatic ones
            // included.
            int skipped = 0;
            for (ItemDef item : ReportKeysKt.checks) {
                Result itemResult = results.get(item.key);
                if ((itemResult != null ? itemResult.state : null) == StatusLevel.SKIPPED) skipped++;
            }
            // Remaining hands-on checks take priority over skipped ones. "Every check is done."
            // appears only when both counts are zero, and the verb gains an "s" only for a count
            // of 1.
            bits.add(handsLeft > 0
                    ? PhoneChecks.formatCountSimple(handsLeft, "check") + " still need" + (handsLeft == 1 ? "s" : "") + " your hands: try each part before you pay."
                    : skipped > 0
                    ? PhoneChecks.formatCountSimple(skipped, "check") + " skipped: try " + (skipped == 1 ? "it" : "them") + " before you pay if you can."
                    : "Every check is done.");
            // The collected sentences are joined with single spaces into the one muted paragraph
            // below the headline.
            hline = ListUtils.joinToString(bits, " ", null, 62);
        }
        TextView hline_view = ThemedViews.makeText(ui, hline, pal.muted, 13.0F, 8);
        hline_view.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(10));
        hline_view.setLineSpacing(0, 1.15f);
        root.addView(hline_view);

        // One slice per check, colored by its state.
        ArrayList<StatusLevel> states = new ArrayList<>(ReportKeysKt.checks.size());
        // Builds one state per check in the order of `ReportKeysKt.checks`, so slice positions in
        // the bar match the check list.
        for (ItemDef item : ReportKeysKt.checks) {
            Result itemResult = results.get(item.key);
            StatusLevel state = itemResult == null || itemResult.state == null ? StatusLevel.TODO : itemResult.state;
            states.add(state);
        }
        SegmentBarView progress = new SegmentBarView(this, pal, ui.getSurfaceColor(), states);
        // Gives screen readers the bar as text, for example "4 of 20 checks done", counted with
        // the same `countAnswered` as the summary.
        progress.setContentDescription(ReportKeysKt.countAnswered(results) + " of " + ReportKeysKt.checks.size() + " checks done");
        // The anonymous subclass sets `bottomMargin` in an instance initializer, because the
        // constructor takes only width and height.
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(8)) {{ bottomMargin = ui.toPx(14); }});

        // The next pending check, as one card with a single button.
        ItemDef next = ReportKeysKt.firstPending(results, pro);
        // `firstPending` receives `pro`, and when it returns null no next-check card is added.
        if (next != null) {
            LinearLayout burst = new LinearLayout(this);
            burst.setOrientation(LinearLayout.VERTICAL);
            boolean dark = pal.isDark;
            int cardFill;
            int softText;
            int ink;
            // The colors depend only on `pal.isDark`. `ink` colors the title and fills the Start
            // button, and `softText` colors the position line and subtitle.
            if (dark) {
                softText = 0xFF3A3A3A;
                ink = 0xFF000000;
                cardFill = 0xFFFFFFFF;
            } else {
                cardFill = pal.surface;
                softText = 0xFFCFCFCF;
                ink = 0xFFFFFFFF;
            }
            burst.setBackground(ThemedViews.makeRoundedBackground(ui, cardFill, 16, null, 12));
            burst.setPadding(ui.toPx(16), ui.toPx(14), ui.toPx(16), ui.toPx(14));
            // `positionOf` gives the check's place in the full list, so the card reads like "Next
            // · 3 of 20".
            burst.addView(ThemedViews.makeText(ui, "Next \u00b7 " + ReportKeysKt.positionOf(next.key) + " of " + ReportKeysKt.checks.size(), softText, 12.0F, 8));
            TextView act = ui.createTextView(next.title, ink, 18.0F, true);
            act.setPadding(0, ui.toPx(2), 0, ui.toPx(2));
            burst.addView(act);
            TextView sub = ThemedViews.makeText(ui, next.subtitle, softText, 13.0F, 8);
            sub.setLineSpacing(0, 1.15f);
            burst.addView(sub);
            // The button text uses the opposite of `ink` for the same theme (white on dark, black
            // on light), so it contrasts with the fill set two lines below.
            TextView go = ui.createTextView("Start", pal.isDark ? 0xFFFFFFFF : 0xFF000000, 14.0F, true);
            go.setGravity(Gravity.CENTER);
            go.setMinHeight(ui.toPx(42));
            go.setBackground(ThemedViews.makeRoundedBackground(ui, ink, 999, null, 12));
            // Start uses the same listener class as a tapped row, with `next` as the item.
            go.setOnClickListener(new ItemClickListener(this, next, (byte) 1));
            LinearLayout.LayoutParams golp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            golp.topMargin = ui.toPx(12);
            burst.addView(go, golp);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blp.bottomMargin = ui.toPx(6);
            burst.setLayoutParams(blp);
            root.addView(burst);
        }

        // What stays locked without Pro.
        if (!pro) {
            LinearLayout proCard = ThemedViews.makeCardLayout(ui);
            proCard.addView(ThemedViews.makeText(ui, "Full inspection is in Pro", 0, 15.0F, 2));
            int paywalled = 0;
            // Counts the checks whose key `isSatisfied` rejects, the same test that locks rows
            // below, so the number in the text follows the check list.
            for (ItemDef item : ReportKeysKt.checks)
                if (!ReportKeysKt.isSatisfied(item.key)) paywalled++;
            String explain = "Free: the automatic checks, the screen, the refresh rate and the speakers. Pro: the other " + paywalled + " checks (fake storage, the listing, accounts that lock the phone\u2026) and the report with its QR code.";
            TextView more = ThemedViews.makeText(ui, explain, pal.muted, 13.0F, 8);
            more.setPadding(0, ui.toPx(4), 0, ui.toPx(10));
            more.setLineSpacing(0, 1.15f);
            proCard.addView(more);
            proCard.addView(ui.makePrimaryButton("Get Pro", true, new ConnectionDispatch(this, (byte) 3)));
            root.addView(proCard);
        }

        // One section per kind of check, each a ruled list of rows.
        for (CheckKind kind : CheckKind.values()) {
            ArrayList<ItemDef> kindChecks = new ArrayList<>();
            for (ItemDef item : ReportKeysKt.checks) {
                if (item.kind == kind) {
                    kindChecks.add(item);
                }
            }

            int decided = 0;
            for (ItemDef item : kindChecks) {
                Result itemResult = results.get(item.key);
                StatusLevel state = itemResult == null || itemResult.state == null ? StatusLevel.TODO : itemResult.state;
                if (state != StatusLevel.TODO) decided++;
            }
            String groupTitle;
            // The titles follow the declaration order of CheckKind. Reordering its
            // constants swaps the section titles, and an added constant reaches the throw.
            switch (kind.ordinal()) {
                case 0:
                    groupTitle = "Read from the phone";
                    break;
                case 1:
                    groupTitle = "Try each part";
                    break;
                case 2:
                    groupTitle = "Look at it";
                    break;
                default:
                    throw new UnexpectedStateException();
            }
            String groupFoot = decided + " of " + kindChecks.size();
            root.addView(ThemedViews.makeLabeledRow(ui, groupTitle, groupFoot, 4));

            // All rows of one kind share this single card.
            ViewGroup lines = ui.makePaddedCard();
            for (int i = 0; i < kindChecks.size(); i++) {
                ItemDef item = kindChecks.get(i);
                Result result = results.get(item.key);
                if (result == null) result = new Result();
                // True for every row except the first, so a one-pixel divider separates rows and
                // none sits above the first row.
                boolean hasResult = i > 0;
                // A row can be opened without Pro only when ReportKeysKt.isSatisfied accepts its
                // key.
                boolean reachable = pro || ReportKeysKt.isSatisfied(item.key);
                final String name = item.title;

                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.VERTICAL);
                if (hasResult) {
                    row.addView(ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                LinearLayout bodyRow = new LinearLayout(this);
                bodyRow.setOrientation(LinearLayout.HORIZONTAL);
                bodyRow.setGravity(Gravity.CENTER_VERTICAL);
                bodyRow.setPadding(0, ui.toPx(10), 0, ui.toPx(10));
                bodyRow.setMinimumHeight(ui.toPx(48));
                LinearLayout labels = new LinearLayout(bodyRow.getContext());
                labels.setOrientation(LinearLayout.VERTICAL);
                CheckKind liveKind = item.kind;
                String liveSub = item.subtitle;
                labels.addView(ThemedViews.makeText(ui, name, 0, 14.0F, 10));
                // Before the check: its subtitle. After: the value it found.
                StatusLevel state = result.state;
                String value = result.value;
                boolean ran = state != StatusLevel.TODO && value != null;
                TextView sub = ThemedViews.makeText(ui, ran ? value : liveSub, pal.accent, 12.0F, 8);
                sub.setLineSpacing(0, 1.1f);
                labels.addView(sub);
                bodyRow.addView(labels, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                // Trailing marker for the row's state.
                TextView marker;
                // Chooses the marker by the ordinal of `StatusLevel`, so the label each state gets
                // depends on that enum's declaration order. Only case 1 adds no marker, and any
                // ordinal above 5 throws.
                switch (state.ordinal()) {
                    case 0:
                        marker = ui.makeBadge(false, "OK");
                        break;
                    case 1:
                        marker = null;
                        break;
                    case 2:
                        marker = ui.makePill("Ask");
                        break;
                    case 3:
                        marker = ui.makeBadge(true, "Problem");
                        break;
                    case 4:
                        // In case 4, hands-on checks show "Try ›" when they can be opened and
                        // "PRO" otherwise, while automatic checks show an ellipsis.
                        if (liveKind != CheckKind.AUTO) {
                            marker = reachable
                                    ? ThemedViews.makeText(ui, "Try \u203a", pal.accent, 13.0F, 8)
                                    : ui.makeCaption("PRO");
                        } else {
                            marker = ThemedViews.makeText(ui, "\u2026", pal.accent, 13.0F, 8);
                        }
                        break;
                    case 5:
                        marker = ThemedViews.makeText(ui, "Skipped", pal.accent, 12.5F, 8);
                        break;
                    default:
                        throw new UnexpectedStateException();
                }
                if (marker != null) {
                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mlp.setMarginStart(ui.toPx(10));
                    bodyRow.addView(marker, mlp);
                }
                // Speak the row as one sentence: name, the fact, the state.
                String speak = value == null ? liveSub : value;
                // The state is spoken as its lower-cased enum name. A row named "Battery" with
                // value "87%" and state OK reads "Battery. 87%. ok".
                bodyRow.setContentDescription(name + ". " + speak + ". " + state.name().toLowerCase(Locale.ROOT));
                // Hands-on rows always open their check. Automatic rows are clickable only once
                // they have a value, and that value's `Result` goes to the listener.
                if (liveKind != CheckKind.AUTO) {
                    bodyRow.setClickable(true);
                    bodyRow.setOnClickListener(new ItemClickListener(this, item, (byte) 0));
                }
                else if (value != null) {
                    bodyRow.setClickable(true);
                    bodyRow.setOnClickListener(new ClickDispatcher(this, item, result, (byte) 1));
                }
                row.addView(bodyRow);
                lines.addView(row);
            }
            root.addView(lines);
        }

        // Report actions.
        TextView shareButton = ui.makePrimaryButton(
                seller
                        ? "Report for your listing"
                        : "Report", true, new PhoneCheckAction(this, results, (byte) 0));
        // The share button fills the width, with small top and bottom margins around it.
        LinearLayout.LayoutParams shareLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareLp.topMargin = ui.toPx(4);
        shareLp.bottomMargin = ui.toPx(8);
        root.addView(shareButton, shareLp);

        LinearLayout handoffRow = new LinearLayout(this);
        handoffRow.setOrientation(LinearLayout.HORIZONTAL);
        // Copy and Share each have weight 1 and width 0, so they split the row equally, with an
        // end margin on the first as the gap.
        TextView copyButton = ui.makePrimaryButton("Copy text", false, new PhoneCheckAction(this, results, (byte) 1));
        LinearLayout.LayoutParams copyLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        copyLp.setMarginEnd(ui.toPx(8));
        handoffRow.addView(copyButton, copyLp);
        handoffRow.addView(ui.makePrimaryButton("Share text", false, new PhoneCheckAction(this, results, (byte) 2)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams handoffLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handoffLp.bottomMargin = ui.toPx(12);
        root.addView(handoffRow, handoffLp);

        // Pointer to the Buyer's Checklist for phones this app can't run on.
        LinearLayout companionCard = ThemedViews.makeCardLayout(ui);
        int cph = ui.toPx(16), cpv = ui.toPx(2);
        companionCard.setPadding(cph, cpv, cph, cpv);
        // When `buyerProblemSummary` returns null the link card falls back to "Open".
        String companionLabel = ProAccess.buyerProblemSummary(this);
        companionCard.addView(ui.makeLinkCard(
                "Checking an iPhone or another phone?",
                "Buyer's Checklist: what to look at, from your own phone",
                companionLabel == null
                        ? "Open"
                        : companionLabel, false,
                new ConnectionDispatch(this, (byte) 4)));
        root.addView(companionCard);

        TextView privacy = ThemedViews.makeText(ui, "Nothing leaves the phone: the checks send nothing anywhere. The report goes only where you share it.", pal.accent, 12.5F, 8);
        privacy.setGravity(Gravity.CENTER);
        privacy.setPadding(ui.toPx(8), 0, ui.toPx(8), ui.toPx(10));
        privacy.setLineSpacing(0, 1.15f);
        root.addView(privacy);

        // Offered only when stored results exist.
        if (ReportKeysKt.countAnswered(ReportKeysKt.withDefaults(ReportKeysKt.toMap(
                getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_HANDS, null)))) > 0) {
            TextView startOver = ui.createTextView("Start over", pal.accent, 13.5f, true);
            startOver.setGravity(Gravity.CENTER);
            startOver.setPadding(0, ui.toPx(8), 0, ui.toPx(12));
            startOver.setClickable(true);
            startOver.setOnClickListener(new ClickHandler(this, (byte) 6));
            root.addView(startOver);
        }
    }

    /**
     * Needs a valid signature, like `renderScreen`, but the second test here is
     * `ProAccess.isVerified` rather than the `isActive` that `renderScreen` uses.
     */
    public final boolean isProUnlocked() {
        return LicenseChecker.hasValidSignature(this) && ProAccess.isVerified(this);
    }

    public final void startSaveTask(LinkedHashMap<String, Result> resultsSnapshot, boolean copyOnly, boolean shareOnly) {
        // The seller flag is read now, on the calling thread, and passed with the caller's
        // snapshot and the two flags to the export thread.
        boolean seller = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SELLER, false);
        new Thread(new ReportExportTask(this, resultsSnapshot, seller, copyOnly, shareOnly)).start();
    }

    // ----------------------------------------------------------------- report

    public final String buildReport(LinkedHashMap<String, Result> checks) {
        // Produces the report as text. A header line gives mode, device and date, followed by the
        // headline, then "Problems" with ✗, "Ask about" with !, and "Works" with ✓ sections, then
        // "Skipped:" and "Not checked:" lines, and a closing line without a trailing newline.
        List<ItemDef> snapshot = ReportKeysKt.checks;
        String dev = DeviceDiagnostics.getDeviceName(this);
        // The date pattern uses the default locale, so month names follow the device language.
        String date = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date());
        String mode = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SELLER, false) ? "Seller's report" : "Phone check";
        Pair summaryPair = ReportKeysKt.summarize(checks);
        String headline = (String) summaryPair.first;
        String count = (String) summaryPair.second;
        StringBuilder sb = new StringBuilder();
        sb.append(mode).append(": ").append(dev).append(", ").append(date).append('\n');
        // The trim removes the trailing space left when the count is empty.
        sb.append(StringUtils.trim(headline + " " + count).toString()).append('\n');
        // One line per finding, grouped by state.
        ArrayList<ItemDef> problems = ReportKeysKt.problemChecks(checks);
        ArrayList<ItemDef> infos = ReportKeysKt.warningChecks(checks);
        ArrayList<ItemDef> oks = new ArrayList<>();
        for (ItemDef item : snapshot) {
            // Both OK and INFO states land in Works, in check-list order. A missing result gives a
            // null state and is left out.
            StatusLevel state = (checks.get(item.key) != null ? checks.get(item.key).state : null);
            // Works lists both OK and INFO results, in the order of ReportKeysKt.checks.
            if (state == StatusLevel.OK || state == StatusLevel.INFO) {
                oks.add(item);
            }
        }
        if (!problems.isEmpty()) {
            sb.append("\nProblems\n");
            for (ItemDef item : problems) {
                Result result = checks.get(item.key);
                // A row shows ": value" only when a value exists, otherwise just the title, and
                // the same format is used in all three sections.
                String row = item.title + ((result != null && result.value != null) ? ": " + result.value : "");
                sb.append("\u2717 " + row).append('\n');
            }
        }
        if (!infos.isEmpty()) {
            sb.append("\nAsk about\n");
            for (ItemDef item : infos) {
                Result result = checks.get(item.key);
                String row = item.title + ((result != null && result.value != null) ? ": " + result.value : "");
                sb.append("! " + row).append('\n');
            }
        }
        if (!oks.isEmpty()) {
            sb.append("\nWorks\n");
            for (ItemDef item : oks) {
                Result result = checks.get(item.key);
                String row = item.title + ((result != null && result.value != null) ? ": " + result.value : "");
                sb.append("\u2713 " + row).append('\n');
            }
        }
        // Name what was never run, so "checked" is not oversold.
        ArrayList<ItemDef> skipped = new ArrayList<>();
        for (ItemDef item : snapshot) {
            // Only explicit SKIPPED results go here, while the loop below also treats missing
            // results and null states as pending.
            if (checks.get(item.key) != null && checks.get(item.key).state == StatusLevel.SKIPPED) skipped.add(item);
        }
        ArrayList<ItemDef> pending = new ArrayList<>();
        for (ItemDef item : snapshot) {
            Result result = checks.get(item.key);
            StatusLevel state = (result != null && result.state != null) ? result.state : StatusLevel.TODO;
            if (state == StatusLevel.TODO) pending.add(item);
        }
        if (!skipped.isEmpty()) {
            sb.append('\n')
                    .append("Skipped: " + ListUtils.joinToString(skipped, ", ", new TypedFormatter((byte) 25), 30))
                    .append('\n');
        }
        if (!pending.isEmpty()) {
            sb.append('\n')
                    .append("Not checked: " + ListUtils.joinToString(pending, ", ", new TypedFormatter((byte) 26), 30))
                    .append('\n');
        }
        return sb.append("\nChecked with TrueTrace").toString();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // `pal` must exist before `ThemedViews` is built from it, and `root` before `makeScreen`
        // wraps it.
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.makeScreen(root));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rendering on every resume shows results saved while another screen was open.
        renderScreen();
        // The automatic checks run on their own thread after rendering, so the screen appears
        // without waiting for them.
        new Thread(new AutoChecks(this)).start();
    }
}
