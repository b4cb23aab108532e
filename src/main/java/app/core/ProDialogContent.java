/*
 * Fills a vertical LinearLayout, supplied by the caller, with one of three dialog bodies: a
 * purchase page, a key-entry form, or the detail of one phone check. combine casts the three
 * constructor objects according to kind, so callers must pair each kind with the matching types.
 * The purchase page reads a saved compatibility scan from shared preferences and shows it at once
 * when recent; otherwise it shows an empty checklist, runs a PulseBar and starts a DialogLoader
 * thread. Each button or text handler is a small object picked by a byte code, and it is given the
 * dialog, activity and views it acts on.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.util.List;
import java.util.Objects;

/**
 * Dialog content builders: the Pro purchase page (kind 0), key entry (kind 1)
 * and a phone check's detail (any other kind).
 */
public final class ProDialogContent implements Combiner {

    /**
     * Selects the builder in combine. For kinds 0 and 1, f1, f2 and f3 must be ThemedViews,
     * Palette and Activity. For any other kind they must be PhoneCheckActivity, ItemDef and
     * Result. A mismatch throws ClassCastException at the cast.
     */
    public final byte kind;
    public final Object f1, f2, f3;

    public ProDialogContent(Object f1, Object f2, Object f3, byte kind) {
        this.kind = kind; this.f1 = f1; this.f2 = f2; this.f3 = f3;
    }

    /**
     * Appends the selected content to columnObj, which must be a LinearLayout. dialogObj is cast
     * to Dialog and handed to the handlers that take it. Always returns UnitValue.INSTANCE.
     */
    @Override
    public final Object combine(Object columnObj, Object dialogObj) {
        // Any value other than 0 and 1, negative bytes included, falls to the default branch and
        // builds the check detail.
        switch (kind) {
            case 0: {
                final ThemedViews ui = (ThemedViews) f1;
                final Palette p = (Palette) f2;
                final Activity a = (Activity) f3;
                final LinearLayout col = (LinearLayout) columnObj;
                Dialog d = (Dialog) dialogObj;
                // Header row: the title is added with width 0 and weight 1, the same pairing used
                // for the LayoutParams further down, so it takes the spare width and the price
                // follows at the row's end.
                LinearLayout head = new LinearLayout(col.getContext());
                head.setOrientation(LinearLayout.HORIZONTAL);
                head.setGravity(Gravity.CENTER_VERTICAL);
                Helpers.addLayoutView(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, head,
                        ThemedViews.RequestNotification(ui, "Get Pro", 0, 17f, 2));
                head.addView(ThemedViews.RequestNotification(ui, "₱199 once", 0, 17f, 2));
                col.addView(head);
                TextView sub = ThemedViews.RequestNotification(ui, "One payment, this phone. Check it first.", p.mutedColor, 13f, 8);
                sub.setPadding(0, ui.toPx(2), 0, ui.toPx(10));
                col.addView(sub);
                // The checklist panel is added to col before the bar and status line, so on screen
                // the order is panel, bar, then status.
                LinearLayout panel = new LinearLayout(col.getContext());
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackground(ThemedViews.roundedBackground(ui, p.cardColor, 12, null, 12));
                panel.setPadding(ui.toPx(12), 0, ui.toPx(12), 0);
                PulseBar bar = new PulseBar(Objects.requireNonNull(col.getContext()), p.mutedColor,
                        ui.getSurfaceColor());
                TextView status = ThemedViews.RequestNotification(ui, "", p.mutedColor, 12.5f, 8);
                status.setPadding(0, ui.toPx(6), 0, 0);
                status.setLineSpacing(0f, 1.15f);
                col.addView(panel);
                // The bar spans the full width, is only ui.toPx(2) tall and sits a small margin
                // below the panel.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(2));
                lp.topMargin = ui.toPx(6);
                col.addView(bar, lp);
                col.addView(status);
                // The saved scan lives in the "compat" preferences as an "items" blob plus a
                // "shell" flag and an "at" time; a missing blob, or a blob that parses to no
                // items, leaves cached null.
                SharedPreferences prefs = a.getSharedPreferences("compat", Context.MODE_PRIVATE);
                String blob = prefs.getString("items", null);
                List items;
                if (blob != null) {
                    items = SequenceUtils.toList(SequenceUtils.mapNotNull(new IterableWrapper(blob, (byte) 2), new TypedFormatter((byte) 8)));
                } else {
                    items = EmptyList.INSTANCE;
                }
                ScanResult cached = items.isEmpty() ? null : new ScanResult(items, prefs.getBoolean("shell", false),
                        prefs.getLong("at", 0L));
                // Reuse a saved scan for up to ten minutes.
                boolean fresh = (cached != null) ? (System.currentTimeMillis() - cached.at < 10 * 60 * 1000) : false;
                // For example, saved at 1,000,000 ms and read at 1,500,000 ms gives 500,000 ms,
                // under 600,000, so it is fresh; read at 1,700,000 ms it is stale. A missing "at"
                // defaults to 0, so such a scan is never fresh.
                if (fresh) {
                    PhoneChecks.fillChecklist(panel, status, col, ui, a, cached);
                    bar.setVisibility(View.GONE);
                } else {
                    // Not fresh: the checklist is first filled with null, the bar starts running,
                    // and a new thread runs DialogLoader with the views, the dialog and the old
                    // scan, which may be stale or null.
                    PhoneChecks.fillChecklist(panel, status, col, ui, a, null);
                    bar.setRunning(true);
                    new Thread(new DialogLoader(col, a, bar, d, cached, panel, status, ui)).start();
                }
                // Link to the full list of checks; ClickHandler code 11 receives the dialog and
                // the activity.
                TextView all = ThemedViews.RequestNotification(ui, "See every check  ›", 0, 13f, 2);
                all.setPadding(0, ui.toPx(8), 0, ui.toPx(4));
                all.setOnClickListener(new ClickHandler(d, a, (byte) 11));
                col.addView(all);
                TextView howTo = ThemedViews.RequestNotification(ui, "How to buy", 0, 14f, 2);
                howTo.setPadding(0, ui.toPx(12), 0, ui.toPx(4));
                col.addView(howTo);
                // The three purchase steps are rows numbered 1 to 3 by addSpecRow.
                PhoneChecks.addSpecRow(col, ui, p, 1, "Message us for the GCash number, then pay ₱199 by GCash.");
                PhoneChecks.addSpecRow(col, ui, p, 2, "Message us the receipt screenshot, its ref. no. and this phone's code.");
                PhoneChecks.addSpecRow(col, ui, p, 3, "We reply with a key for this phone. Tap Enter key and paste it.");
                // The device code is shown in the row below; the Copy button wraps SwitchCallable
                // code 12 (given the activity) in ClickAction code 9.
                String code = LicenseChecker.deviceCode(a);
                SwitchCallable onCopy = new SwitchCallable(a, (byte) 12);
                LinearLayout row = new LinearLayout(col.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackground(ThemedViews.roundedBackground(ui, p.surfaceColor, 10, null, 12));
                row.setPadding(ui.toPx(14), ui.toPx(10), ui.toPx(14), ui.toPx(10));
                LinearLayout codeBox = new LinearLayout(row.getContext());
                codeBox.setOrientation(LinearLayout.VERTICAL);
                codeBox.addView(ThemedViews.RequestNotification(ui, "This phone's code", p.mutedColor, 12f, 8));
                TextView codeText = ui.createTextView(code, p.inkColor, 16f, true);
                codeText.setLetterSpacing(0.06f);
                codeBox.addView(codeText);
                // Width 0 with weight 1 lets the code column take the spare width, so Copy keeps
                // its natural size at the row's end.
                row.addView(codeBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView copyBtn = ui.createTextView("Copy", p.inkColor, 14f, true);
                copyBtn.setPadding(ui.toPx(10), ui.toPx(8), 0, ui.toPx(8));
                copyBtn.setOnClickListener(new ClickAction(onCopy, (byte) 9));
                row.addView(copyBtn);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.topMargin = ui.toPx(8);
                col.addView(row, lp1);
                TextView refErr = ThemedViews.RequestNotification(ui, "", p.mutedColor, 12f, 8);
                refErr.setVisibility(View.GONE);
                refErr.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
                // Payment reference field: TYPE_CLASS_NUMBER keeps the keyboard numeric and
                // LengthFilter caps input at 20 characters. refErr starts hidden and is handed to
                // TextWatcherAdapter code 1, which runs on each edit.
                EditText ref = new EditText(col.getContext());
                ref.setHint("GCash ref. no. (after paying)");
                ref.setInputType(InputType.TYPE_CLASS_NUMBER);
                ref.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                ref.setSingleLine(true);
                ref.setTextColor(p.inkColor);
                ref.setHintTextColor(p.mutedColor);
                ref.setTextSize(15f);
                ref.setBackground(ThemedViews.roundedBackground(ui, p.surfaceColor, 10, p.borderColor, 8));
                ref.setPadding(ui.toPx(14), ui.toPx(10), ui.toPx(14), ui.toPx(10));
                ref.addTextChangedListener(new TextWatcherAdapter(refErr, (byte) 1));
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.topMargin = ui.toPx(8);
                col.addView(ref, lp2);
                col.addView(refErr);
                LinearLayout acts = new LinearLayout(col.getContext());
                acts.setOrientation(LinearLayout.HORIZONTAL);
                acts.setPadding(0, ui.toPx(14), 0, 0);
                // Enter key gets RevealDialog code 3 with the dialog, activity and ui; Message us
                // gets RevealDialog code 4 with the reference field and its error line, so that
                // handler can read the number typed above.
                TextView enterKey = ui.makePrimaryButton("Enter key", false, new RevealDialog(d, a, ui, (byte) 3));
                ViewGroup.MarginLayoutParams enterLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                // The end margin is the gap between the two equally weighted buttons.
                enterLp.setMarginEnd(ui.toPx(10));
                acts.addView(enterKey, enterLp);
                Helpers.addLayoutView(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, acts,
                        ui.makePrimaryButton("Message us", true, new RevealDialog(ref, refErr, a, (byte) 4)));
                col.addView(acts);
                TextView note = ThemedViews.RequestNotification(ui, "Message us copies the message for you and opens Messenger (Example Studio Page). Paste it there and add the receipt.", p.mutedColor, 12f, 8);
                note.setPadding(0, ui.toPx(10), 0, 0);
                note.setLineSpacing(0f, 1.15f);
                col.addView(note);
                return UnitValue.INSTANCE;
            }
            case 1: {
                final ThemedViews ui = (ThemedViews) f1;
                final Palette p = (Palette) f2;
                final Activity a = (Activity) f3;
                final LinearLayout col = (LinearLayout) columnObj;
                Dialog d = (Dialog) dialogObj;
                // Key-entry form: title, hint line, input field, Paste, error line, then Cancel
                // and Activate.
                col.addView(ThemedViews.RequestNotification(ui, "Enter your Pro key", 0, 17f, 2));
                LinearLayout intro = new LinearLayout(col.getContext());
                intro.setOrientation(LinearLayout.HORIZONTAL);
                intro.setGravity(Gravity.CENTER_VERTICAL);
                intro.setPadding(0, ui.toPx(4), 0, ui.toPx(10));
                Helpers.addLayoutView(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, intro,
                        ThemedViews.RequestNotification(ui, "Paste the whole key from our Facebook page. It starts with PFK1.", p.mutedColor, 13f, 8));
                col.addView(intro);
                // The error line starts hidden, and its colour is one of two picked by p.dark.
                TextView err = ThemedViews.RequestNotification(ui, "", p.dark ? 0xFFFF6B6B : 0xFFD03B3B, 13f, 8);
                err.setVisibility(View.GONE);
                err.setPadding(0, ui.toPx(6), 0, 0);
                err.setLineSpacing(0f, 1.15f);
                EditText field = new EditText(col.getContext());
                field.setHint("PFK1-XXXXX-XXXXX-…");
                // Upper-case, no-suggestion, multi-line input, shown as two to five lines tall, so
                // a long key can wrap.
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                field.setMinLines(2);
                field.setMaxLines(5);
                field.setTextColor(p.inkColor);
                field.setHintTextColor(p.mutedColor);
                field.setTextSize(14f);
                field.setBackground(ThemedViews.roundedBackground(ui, p.surfaceColor, 10, p.borderColor, 8));
                field.setPadding(ui.toPx(14), ui.toPx(12), ui.toPx(14), ui.toPx(12));
                // FieldErrorWatcher gets the error line, the field, ui and p, and runs on each
                // edit of the field.
                field.addTextChangedListener(new FieldErrorWatcher(err, field, ui, p));
                col.addView(field);
                TextView pasteBtn = ThemedViews.RequestNotification(ui, "Paste", 0, 13f, 2);
                pasteBtn.setGravity(Gravity.END);
                pasteBtn.setPadding(0, ui.toPx(8), ui.toPx(2), 0);
                // ClickHandler code 10 receives the activity and the field it should fill.
                pasteBtn.setOnClickListener(new ClickHandler(a, field, (byte) 10));
                col.addView(pasteBtn);
                // Added after Paste, so error messages appear below it and above the buttons.
                col.addView(err);
                LinearLayout row = new LinearLayout(col.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, ui.toPx(12), 0, 0);
                // Cancel runs SwitchCallable code 11 on the dialog; Activate runs
                // KeyActivationTask with the activity, field, dialog, error line and ui.
                TextView cancel = ui.makePrimaryButton("Cancel", false, new SwitchCallable(d, (byte) 11));
                ViewGroup.MarginLayoutParams cancelLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                cancelLp.setMarginEnd(ui.toPx(10));
                row.addView(cancel, cancelLp);
                Helpers.addLayoutView(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, row,
                        ui.makePrimaryButton("Activate", true, new KeyActivationTask(a, field, d, err, ui, (byte) 1)));
                col.addView(row);
                return UnitValue.INSTANCE;
            }
            default: {
                final PhoneCheckActivity a = (PhoneCheckActivity) f1;
                final ItemDef item = (ItemDef) f2;
                final Result r = (Result) f3;
                final LinearLayout col = (LinearLayout) columnObj;
                Dialog d = (Dialog) dialogObj;
                int state = PhoneCheckActivity.state;
                col.addView(ThemedViews.RequestNotification(a.ui, item.title, 0, 18f, 2));
                // A null result value is shown as empty text.
                TextView value = ThemedViews.RequestNotification(a.ui, (r.value != null) ? r.value : "", 0, 14f, 10);
                value.setPadding(0, a.ui.toPx(8), 0, a.ui.toPx(6));
                col.addView(value);
                // A period is appended to the subtitle; a null subtitle would throw
                // NullPointerException at concat.
                TextView subtitle = ThemedViews.RequestNotification(a.ui, item.subtitle.concat("."), a.pal.mutedColor, 13f, 8);
                subtitle.setLineSpacing(0f, 1.15f);
                col.addView(subtitle);
                return UnitValue.INSTANCE;
            }
        }
    }
}
