/*
 * Builds the standby battery-drain screen and rebuilds it on every resume. A run is kept across
 * app restarts in the "battery" preferences: a start time and a start percentage while it runs,
 * then a saved result string once it is kept. rebuildContent reads the live battery level and
 * charger state, then shows one of three states: the running measurement with Finish and Cancel
 * buttons, the last kept result or a first-time prompt followed by a start section, or a Pro
 * prompt when the licence and build checks fail. onCreate must run first because it creates the
 * palette, UI helper and root layout that every rebuild writes into.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.core.CompareDialog;
import app.core.ThemedViews;
import app.core.DeviceDiagnostics;
import app.core.Helpers;
import app.core.LicenseChecker;
import app.core.NumberParser;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.StandbyAction;
import app.core.StandbyResultAction;
import app.core.StartListener;
import app.core.StringUtils;

public final class StandbyTestActivity extends Activity {
    /**
     * Set to 0 in the static initializer below; nothing else in this class reads it.
     */
    public static final int DEFAULT_MODE;
    /**
     * UI helper created in onCreate from the theme palette; every view on this screen is built
     * through it, and rebuildContent stops with throwNotInitialized if it is still null.
     */
    public ThemedViews ui;
    /**
     * Theme palette from onCreate; its textSecondary and textMuted colours are used for hint and
     * status text.
     */
    public Palette palette;
    /**
     * Container inside the scroll page; rebuildContent clears and refills it, so the scroll page
     * itself is created only once.
     */
    public LinearLayout root;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * All standby keys live in the "battery" file, opened with mode 0 (private to the app). Each
     * read calls this again rather than caching the preferences object.
     */
    public final SharedPreferences getPrefs() {
        return getSharedPreferences("battery", Context.MODE_PRIVATE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The palette is chosen by DeviceDiagnostics.getThemeMode and must exist before
        // CompareDialog is built with it; a null palette stops creation here.
        Palette themePalette = DeviceDiagnostics.getThemeMode(this);
        this.palette = themePalette;
        if (themePalette == null) {
            PhoneChecks.throwNotInitialized("pal");
            throw null;
        }
        this.ui = new ThemedViews(this, themePalette);
        LinearLayout layout = new LinearLayout(this);
        this.root = layout;
        CompareDialog ui2 = this.ui;
        if (ui2 != null) {
            // Only the root layout goes into the scroll page, so later rebuilds change the
            // contents without calling setContentView again.
            setContentView(ui2.makeScrollPage(layout));
            return;
        }
        PhoneChecks.throwNotInitialized("ui");
        throw null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on every resume is what refreshes a running test: reopening the page after
        // sleep recomputes elapsed minutes and drop from the current battery level.
        rebuildContent();
    }

    public final void rebuildContent() {
        LinearLayout linearLayout = this.root;
        if (linearLayout == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        // Clearing first keeps repeated resumes from stacking a second copy of every view under
        // the first.
        linearLayout.removeAllViews();
        LinearLayout linearLayout2 = this.root;
        if (linearLayout2 == null) {
            PhoneChecks.throwNotInitialized("root");
            throw null;
        }
        CompareDialog ui2 = this.ui;
        if (ui2 == null) {
            PhoneChecks.throwNotInitialized("ui");
            throw null;
        }
        View titleBar = ui2.makeTitleBar(CompareDialog.scaledText(ui2, "Standby", 0, 20.0f, 2), new StandbyAction(this, (byte) 0));
        int paddingLeft = titleBar.getPaddingLeft();
        int paddingTop = titleBar.getPaddingTop();
        int paddingRight = titleBar.getPaddingRight();
        // Keeps the title bar's own left, top and right padding and only replaces the bottom
        // padding with toPx(4).
        titleBar.setPadding(paddingLeft, paddingTop, paddingRight, ui2.toPx(4));
        linearLayout2.addView(titleBar);
        // Both the signature check and the build check must pass; otherwise the else branch shows
        // only the Pro prompt and no battery data is read.
        if (LicenseChecker.hasValidSignature(this) && PhoneChecks.isGenuineBuild(this)) {
            // With a null receiver this returns the sticky battery-changed intent, or null; its
            // "plugged" extra is 0 when running on battery, and a null intent is also treated as
            // unplugged.
            Intent batIntent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            BatteryManager bm = getSystemService(BatteryManager.class);
            // Property 4 of BatteryManager is the remaining capacity as a percentage; clamping to
            // 0..100 keeps later drop and rate maths inside a real range.
            Number pctValue = PhoneChecks.clampInt(bm.getIntProperty(4), 0, 100);
            int pct = pctValue.intValue();
            int plugged = batIntent != null ? batIntent.getIntExtra("plugged", 0) : 0;
            long start = getPrefs().getLong("standby.startAt", 0);
            int startPct = getPrefs().getInt("standby.startPct", -1);
            // A run counts as active only when a positive start time and a non-negative start
            // percentage are both stored; the -1 default marks "no start percentage".
            if (start > 0 && startPct >= 0) {
                long now = System.currentTimeMillis();
                // Integer division by 60000 drops partial minutes, so 89,999 ms counts as 1
                // minute.
                long minutesLater = (now - start) / 60000;
                // Positive when the battery fell; zero or negative if it held or rose, which keeps
                // the display at "Running".
                int drop = startPct - pct;
                LinearLayout linearLayout12 = this.root;
                if (linearLayout12 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui11 = this.ui;
                if (ui11 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // A rate is shown only after at least 30 minutes with a measurable drop
                boolean hasRate = minutesLater >= 30 && drop > 0;
                String status;
                if (hasRate) {
                    // Rate is drop divided by elapsed hours: 90% to 82% over 480 minutes gives 8 /
                    // 8.0 = "1.0% an hour". Locale.US keeps a dot as the decimal separator.
                    status = String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(drop / (minutesLater / 60.0d))}, 1)).concat("% an hour");
                } else {
                    status = "Running";
                }
                // The rate is drawn at 30 and the "Running" text at 20, matching the saved-result
                // headline size below.
                TextView text = CompareDialog.scaledText(ui11, status, 0, hasRate ? 30.0f : 20.0f, 2);
                CompareDialog ui12 = this.ui;
                if (ui12 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                text.setPadding(ui12.toPx(2), ui12.toPx(4), 0, 0);
                // Tabular figures give every digit the same width so the number does not shift
                // between refreshes.
                text.setFontFeatureSettings("tnum");
                linearLayout12.addView(text);
                LinearLayout linearLayout13 = this.root;
                if (linearLayout13 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui13 = this.ui;
                if (ui13 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                String drainStr = PhoneChecks.getDrainStr(startPct, pct, minutesLater);
                Palette palette2 = this.palette;
                if (palette2 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView drainHint = CompareDialog.scaledText(ui13, drainStr, palette2.textSecondary, 13.0f, 8);
                CompareDialog ui14 = this.ui;
                if (ui14 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                drainHint.setPadding(ui14.toPx(2), ui14.toPx(2), ui14.toPx(2), ui14.toPx(10));
                drainHint.setLineSpacing(0.0f, 1.15f);
                linearLayout13.addView(drainHint);
                LinearLayout linearLayout14 = this.root;
                if (linearLayout14 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui15 = this.ui;
                if (ui15 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                LinearLayout runCard = ui15.makePaddedCard();
                runCard.addView(ui15.makeRow("Started", null,
                        new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date(start)) + " \u00b7 " + startPct + "%",
                        false, null));
                runCard.addView(ui15.makeRow("Now", null,
                        pct + "% \u00b7 " + minutesLater / 60 + " h " + minutesLater % 60 + " m later",
                        true, null));
                // This row appears only while a charger is attached at rebuild time.
                if (plugged != 0) {
                    runCard.addView(ui15.makeRow("Charger", "Plugged in now: the reading stops counting", "In", true, null));
                }
                linearLayout14.addView(runCard);
                LinearLayout linearLayout15 = this.root;
                if (linearLayout15 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui16 = this.ui;
                if (ui16 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                linearLayout15.addView(ui16.makePrimaryButton("Finish and keep this result", true,
                        new StandbyResultAction(minutesLater, drop, this, startPct, pct, start)), createRowParams());
                LinearLayout linearLayout16 = this.root;
                if (linearLayout16 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui17 = this.ui;
                if (ui17 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // The same StandbyAction type is used for the title bar (0), Get Pro (1) and
                // Cancel (2); the byte selects its behaviour.
                linearLayout16.addView(ui17.makePrimaryButton("Cancel this run", false, new StandbyAction(this, (byte) 2)), createRowParams());
                // Returning here leaves out the saved-result and start sections while a run is
                // active.
                return;
            }
            // When no run is active, the last kept result is read as comma-separated numbers.
            String string = getPrefs().getString("standby.result", null);
            ArrayList<Long> saved;
            if (string != null) {
                Iterable<String> parts = StringUtils.split(string, new char[]{','}, 0, 6);
                saved = new ArrayList<>();
                for (String part : parts) {
                    Long parsed = NumberParser.parseLongOrNull(part);
                    if (parsed != null) {
                        saved.add(parsed);
                    }
                }
                // Unparsable parts are skipped, and the result is used only if exactly four
                // numbers remain, in the order start percentage, end percentage, duration in
                // minutes, time taken. Any other count is treated as no saved result.
                if (saved.size() != 4) {
                    saved = null;
                }
            } else {
                saved = null;
            }
            ArrayList<Long> list = saved;
            if (list != null) {
                long savedStartPct = list.get(0).longValue();
                long endPct = list.get(1).longValue();
                long dur = list.get(2).longValue();
                long at = list.get(3).longValue();
                // Same formula as the live rate, from stored values: 100% to 94% over 360 minutes
                // gives 6 / 6.0 = 1.0% an hour.
                double perHr = (savedStartPct - endPct) / (dur / 60.0d);
                LinearLayout linearLayout8 = this.root;
                if (linearLayout8 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui3 = this.ui;
                if (ui3 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                TextView rateText = CompareDialog.scaledText(ui3, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{perHr}, 1)).concat("% an hour"), 0, 30.0f, 2);
                CompareDialog ui4 = this.ui;
                if (ui4 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                rateText.setPadding(ui4.toPx(2), ui4.toPx(4), 0, 0);
                rateText.setFontFeatureSettings("tnum");
                linearLayout8.addView(rateText);
                LinearLayout linearLayout9 = this.root;
                if (linearLayout9 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui5 = this.ui;
                if (ui5 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // The drain text from PhoneChecks.getDrainStr is followed by the time the result
                // was taken, formatted in the device locale.
                String summary = Helpers.concatFour(PhoneChecks.getDrainStr((int) savedStartPct, (int) endPct, dur), " Measured from ",
                        new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date(at)), ".");
                Palette palette3 = this.palette;
                if (palette3 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView resultHint = CompareDialog.scaledText(ui5, summary, palette3.textSecondary, 13.0f, 8);
                CompareDialog ui6 = this.ui;
                if (ui6 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                resultHint.setPadding(ui6.toPx(2), ui6.toPx(2), ui6.toPx(2), ui6.toPx(10));
                resultHint.setLineSpacing(0.0f, 1.15f);
                linearLayout9.addView(resultHint);
            } else {
                LinearLayout linearLayout10 = this.root;
                if (linearLayout10 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui7 = this.ui;
                if (ui7 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                // Shown only when no valid four-number result exists.
                TextView notTestedText = CompareDialog.scaledText(ui7, "Not tested yet", 0, 20.0f, 2);
                CompareDialog ui8 = this.ui;
                if (ui8 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                notTestedText.setPadding(ui8.toPx(2), ui8.toPx(4), 0, 0);
                linearLayout10.addView(notTestedText);
                LinearLayout linearLayout11 = this.root;
                if (linearLayout11 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui9 = this.ui;
                if (ui9 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette4 = this.palette;
                if (palette4 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView introHint = CompareDialog.scaledText(ui9, "How much battery the phone uses asleep. Start it off the charger, put the phone to sleep for a few hours (overnight is best), then open this page again.", palette4.textSecondary, 13.0f, 8);
                CompareDialog ui10 = this.ui;
                if (ui10 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                introHint.setPadding(ui10.toPx(2), ui10.toPx(2), ui10.toPx(2), ui10.toPx(10));
                introHint.setLineSpacing(0.0f, 1.15f);
                linearLayout11.addView(introHint);
            }
            LinearLayout linearLayout14 = this.root;
            if (linearLayout14 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui15 = this.ui;
            if (ui15 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            // The start section follows either the saved result or the first-time prompt.
            linearLayout14.addView(CompareDialog.makeLabeledRow(ui15, "Before you start", null, 6));
            LinearLayout linearLayout15 = this.root;
            if (linearLayout15 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui16 = this.ui;
            if (ui16 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            LinearLayout makePaddedCard = ui16.makePaddedCard();
            // Horizontal row (orientation 0) with vertical centring (gravity 16) and a minimum
            // height of toPx(48).
            LinearLayout chargerRow = new LinearLayout(makePaddedCard.getContext());
            chargerRow.setOrientation(LinearLayout.HORIZONTAL);
            chargerRow.setGravity(Gravity.CENTER_VERTICAL);
            CompareDialog ui17 = this.ui;
            if (ui17 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            chargerRow.setMinimumHeight(ui17.toPx(48));
            CompareDialog ui18 = this.ui;
            if (ui18 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            // The "Charger" label is added first, so the status view added after it sits at the
            // row's end.
            Helpers.addLayoutView(0, -2, 1.0f, chargerRow, CompareDialog.scaledText(ui18, "Charger", 0, 14.0f, 10));
            CompareDialog statusUi = this.ui;
            TextView statusView;
            // Unplugged shows plain muted text; plugged shows a pill asking the user to unplug.
            if (plugged == 0) {
                if (statusUi == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette5 = this.palette;
                if (palette5 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                statusView = CompareDialog.scaledText(statusUi, "Unplugged", palette5.textMuted, 13.5f, 8);
            } else {
                if (statusUi == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                statusView = statusUi.makePill("Unplug to start");
            }
            chargerRow.addView(statusView);
            makePaddedCard.addView(chargerRow);
            CompareDialog ui19 = this.ui;
            if (ui19 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            makePaddedCard.addView(ui19.makeRow("Battery now", null, Helpers.concatIntString(pct, "%"), true, null));
            linearLayout15.addView(makePaddedCard);
            LinearLayout linearLayout17 = this.root;
            if (linearLayout17 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui20 = this.ui;
            if (ui20 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            // The label depends only on whether a saved result exists. The boolean passed is
            // plugged == 0, the same argument that Finish gets as true and Cancel as false.
            // StartListener is given the charger state and the current percentage that the start
            // is based on.
            linearLayout17.addView(ui20.makePrimaryButton(list != null ? "Test again" : "Start standby test", plugged == 0, new StartListener(plugged, this, pct)), createRowParams());
            // The centred unplug hint (gravity 17) is added only while charging; both paths end
            // the method.
            if (plugged != 0) {
                LinearLayout linearLayout18 = this.root;
                if (linearLayout18 == null) {
                    PhoneChecks.throwNotInitialized("root");
                    throw null;
                }
                CompareDialog ui21 = this.ui;
                if (ui21 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette6 = this.palette;
                if (palette6 == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView unplugHint = CompareDialog.scaledText(ui21, "Unplug the charger, then tap Start.", palette6.textMuted, 12.5f, 8);
                unplugHint.setGravity(Gravity.CENTER);
                linearLayout18.addView(unplugHint);
                return;
            }
            return;
        } else {
            LinearLayout linearLayout19 = this.root;
            if (linearLayout19 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui22 = this.ui;
            if (ui22 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            TextView proText = CompareDialog.scaledText(ui22, "Battery tests are in Pro.", 0, 20.0f, 2);
            CompareDialog ui23 = this.ui;
            if (ui23 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            proText.setPadding(ui23.toPx(2), ui23.toPx(4), 0, ui23.toPx(4));
            linearLayout19.addView(proText);
            LinearLayout linearLayout20 = this.root;
            if (linearLayout20 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui24 = this.ui;
            if (ui24 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            Palette palette7 = this.palette;
            if (palette7 == null) {
                PhoneChecks.throwNotInitialized("pal");
                throw null;
            }
            // Uses the same description as the first-time prompt, with zero top padding and a
            // larger bottom gap above the Get Pro button.
            TextView proHint = CompareDialog.scaledText(ui24, "How much battery the phone uses asleep. Start it off the charger, put the phone to sleep for a few hours (overnight is best), then open this page again.", palette7.textSecondary, 13.0f, 8);
            CompareDialog ui25 = this.ui;
            if (ui25 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            proHint.setPadding(ui25.toPx(2), 0, ui25.toPx(2), ui25.toPx(12));
            proHint.setLineSpacing(0.0f, 1.15f);
            linearLayout20.addView(proHint);
            LinearLayout linearLayout21 = this.root;
            if (linearLayout21 == null) {
                PhoneChecks.throwNotInitialized("root");
                throw null;
            }
            CompareDialog ui26 = this.ui;
            if (ui26 == null) {
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            linearLayout21.addView(ui26.makePrimaryButton("Get Pro", true, new StandbyAction(this, (byte) 1)), createRowParams());
        }
    }

    /**
     * Each call builds new params: full width (-1), wrap-content height (-2) and a bottom margin
     * of toPx(10). This gives every button its own params instance rather than one shared by
     * several views.
     */
    public final LinearLayout.LayoutParams createRowParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CompareDialog ui2 = this.ui;
        if (ui2 != null) {
            lp.bottomMargin = ui2.toPx(10);
            return lp;
        }
        PhoneChecks.throwNotInitialized("ui");
        throw null;
    }
}
