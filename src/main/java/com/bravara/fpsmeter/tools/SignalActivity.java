/*
 * Shows each active SIM's cellular signal as a card with operator, network type, dBm reading, a
 * quality word, a level bar and the min-to-max range seen so far. onCreate builds the scrolling
 * page around root, and refreshSignals clears and rebuilds root's contents from fresh telephony
 * queries each time it runs, so root, ui and pal must be set before it is called. onResume posts
 * refresher to the main-thread handler and onPause removes it. The ranges map is the only state
 * kept between rebuilds; it lives as long as this activity instance and is never cleared.
 */
package com.bravara.fpsmeter.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.KeyComparator;
import app.core.Palette;
import app.core.PollRunnable;
import app.core.SignalActionTask;
import app.core.SimInfo;
import app.core.ThemedViews;
import app.core.DeviceDiagnostics;

public final class SignalActivity extends Activity {
    /**
     * Container whose children are all discarded and recreated by refreshSignals, so views added
     * elsewhere would not survive a refresh.
     */
    public LinearLayout root;
    public ThemedViews ui;
    public Palette pal;
    /**
     * Bound to the main looper so posted work can touch views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Weakest and strongest dBm seen per SIM slot since this page opened. */
    public final HashMap<Integer, Pair<Integer, Integer>> ranges = new HashMap<>();
    public final PollRunnable refresher = new PollRunnable(this, (byte) 8);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(refresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresher);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshSignals();
    }

    /**
     * Rebuilds the whole page: the toolbar always comes first, then either the permission prompt,
     * a "No SIM found" line, or the headline, hint and one labelled card per SIM in subscription
     * sort order.
     */
    public void refreshSignals() {
        root.removeAllViews();

        var header = ui.makeToolbar(ThemedViews.makeText(ui, "Signal per SIM", 0, 20f, 2), new SignalActionTask(this, (byte) 0));
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop(),
                header.getPaddingRight(), ui.toPx(4));
        root.addView(header);

        // The check runs on every refresh, so granting access later switches the page to the SIM
        // cards on the next rebuild.
        boolean granted = PackageManager.PERMISSION_GRANTED
                == checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        if (!granted) {
            TextView question = ThemedViews.makeText(ui, "Which network is strongest here?", 0, 20f, 2);
            question.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(4));
            root.addView(question);
            TextView explanation = ThemedViews.makeText(ui,
                    "Android asks for \"phone\" access so TrueTrace can list your SIMs"
                            + " and read each one's signal. It can't make calls or see who you call.",
                    pal.mutedColor, 13f, 8);
            explanation.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
            explanation.setLineSpacing(0f, 1.15f);
            root.addView(explanation);
            root.addView(ui.makePrimaryButton("Allow", true, new SignalActionTask(this, (byte) 1)),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Returning here skips all telephony calls, which need READ_PHONE_STATE.
            return;
        }

        var tm = getSystemService(TelephonyManager.class);
        List<SimInfo> sims = new ArrayList<>();
        if (tm != null) {
            var sm = getSystemService(SubscriptionManager.class);
            int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            List<SubscriptionInfo> active;
            // The subscription query can throw when phone-state access is missing; any failure,
            // like a null result, becomes an empty list and leads to the "No SIM found" text.
            try {
                active = sm.getActiveSubscriptionInfoList();
            } catch (Throwable e) {
                active = null;
            }
            if (active == null) {
                active = Collections.emptyList();
            }
            // Copied into a new list before sorting so the list returned by the system is never
            // reordered in place.
            List<SubscriptionInfo> subs = new ArrayList<>(active);
            subs.sort(new KeyComparator((byte) 13));

            for (var si : subs) {
                // A per-subscription manager so the signal and operator name below belong to this
                // SIM rather than the default one.
                var simTm = tm.createForSubscriptionId(si.getSubscriptionId());
                // Best cell on this SIM = the first one with the highest level.
                CellSignalStrength best = null;
                try {
                    SignalStrength signalStrength = simTm.getSignalStrength();
                    var cells = signalStrength == null ? null : signalStrength.getCellSignalStrengths();
                    if (cells != null) {
                        for (var cell : cells) {
                            // Strict comparison keeps the earlier cell on ties: levels 2, 3, 3
                            // pick the first level-3 cell.
                            if (best == null || best.getLevel() < cell.getLevel()) {
                                best = cell;
                            }
                        }
                    }
                } catch (Throwable e) {
                    best = null;
                }

                String type;
                if (best instanceof CellSignalStrengthNr) {
                    type = "5G";
                } else if (best instanceof CellSignalStrengthLte) {
                    type = "LTE";
                } else if (best instanceof CellSignalStrengthWcdma) {
                    type = "3G";
                } else if (best instanceof CellSignalStrengthGsm) {
                    type = "2G";
                } else {
                    // "No signal" means no cell was reported or the query failed; "Mobile" covers
                    // any other cell type.
                    type = best == null ? "No signal" : "Mobile";
                }
                // Readings below -150 or at -19 and above are treated as unusable.
                var sentinel = -150;
                var ceiling = -19;
                Integer dbm = null;
                if (best != null) {
                    int reading = best.getDbm();
                    // For example -97 is kept while -160 and -19 are dropped; getDbm's unavailable
                    // value, Integer.MAX_VALUE, also falls outside and leaves dbm null.
                    if (reading >= sentinel && reading < ceiling) {
                        dbm = reading;
                    }
                }

                String fromSim;
                try {
                    fromSim = simTm.getNetworkOperatorName();
                } catch (Throwable e) {
                    fromSim = null;
                }
                // A blank operator name counts as missing, so the label falls through to the
                // carrier name, then the display name, then "SIM n" using the 1-based slot.
                var op = fromSim == null || fromSim.isBlank() ? null : fromSim;
                String label;
                if (op != null) {
                    label = op;
                } else if (si.getCarrierName() != null) {
                    label = si.getCarrierName().toString();
                } else if (si.getDisplayName() != null) {
                    label = si.getDisplayName().toString();
                } else {
                    label = "SIM " + (si.getSimSlotIndex() + 1);
                }
                sims.add(new SimInfo(si.getSimSlotIndex(), label, type, dbm,
                        best == null ? 0 : best.getLevel(),
                        si.getSubscriptionId() == defaultDataSubId));
            }
        }

        if (sims.isEmpty()) {
            root.addView(ThemedViews.makeText(ui, "No SIM found", 0, 20f, 2));
            return;
        }

        // Who's got the best signal right now: the dBm reading, with a 1000 bonus for 5G and LTE
        // so those always rank above older network types.
        SimInfo strongest = null;
        // The starting value never wins by itself because the null check admits the first scored
        // SIM; SIMs without a dBm reading never take part.
        int strongestScore = 0;
        for (var s : sims) {
            if (s.dbm == null) {
                continue;
            }
            // For example LTE at -100 scores 900 and 3G at -70 scores -70, so LTE wins; between
            // two 3G SIMs, -85 beats -90. On equal scores the earlier SIM stays.
            int score = s.dbm + ("5G".equals(s.type) || "LTE".equals(s.type) ? 1000 : 0);
            if (strongest == null || strongestScore < score) {
                strongest = s;
                strongestScore = score;
            }
        }

        // Headline the comparison question the user came for.
        String headline = sims.size() <= 1 ? sims.get(0).label
                : strongest == null ? sims.get(0).label : strongest.label + " is stronger here";
        TextView headlineText = ThemedViews.makeText(ui, headline, 0, 20f, 2);
        headlineText.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(2));
        root.addView(headlineText);

        // A plain hint so a number like −112 lands as "weak", not as a mystery.
        TextView hint = ThemedViews.makeText(ui,
                "Closer to 0 is stronger: about \u221280 dBm is strong on LTE and 5G, \u2212110 is weak. Walk around to find the best spot.",
                pal.mutedColor, 13f, 8);
        hint.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
        hint.setLineSpacing(0f, 1.15f);
        root.addView(hint);

        for (var sim : sims) {
            // The open-to-now range: the weakest and strongest we saw for this SIM.
            if (sim.dbm != null) {
                var sample = sim.dbm;
                var r = ranges.get(sim.slot);
                // Pairs hold (min, max) and are replaced rather than changed; the first reading
                // for a slot stores the same value twice.
                ranges.put(sim.slot, r == null ? new Pair<>(sample, sample)
                        : new Pair<>(Math.min(r.first, sample), Math.max(r.second, sample)));
            }

            root.addView(ThemedViews.makeLabeledRow(ui, "SIM " + (sim.slot + 1)
                            + (sim.isDefault ? " · mobile data" : ""), null, 6));
            LinearLayout card = ThemedViews.makeCardLayout(ui);

            // Top row: operator + signal type · big dBm on the right.
            LinearLayout row = new LinearLayout(card.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout left = new LinearLayout(row.getContext());
            left.setOrientation(LinearLayout.VERTICAL);
            left.addView(ThemedViews.makeText(ui, sim.label, 0, 15f, 2));
            String rating = sim.dbm == null ? "" : " · " + signalRating(sim.dbm, sim.type);
            left.addView(ThemedViews.makeText(ui, sim.type + rating, pal.textColor, 12.5f, 8));
            // Zero width with weight 1 lets the left column take the spare space and pushes the
            // dBm value to the right edge.
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            CharSequence number;
            if (sim.dbm == null) {
                number = "\u2013";
            } else {
                var dbm = String.valueOf(sim.dbm.intValue());
                var s = new SpannableString(dbm + " dBm");
                // Spans start at the end of the digits, so in "-97 dBm" only indices 3 to 7, the "
                // dBm" suffix, get the smaller 13sp size, text colour and sans-serif face.
                s.setSpan(new AbsoluteSizeSpan(13, true), dbm.length(), s.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(pal.textColor), dbm.length(), s.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new TypefaceSpan("sans-serif"), dbm.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                number = s;
            }
            var value = ThemedViews.makeText(ui, number, 0, 26f, 2);
            // Tabular digits keep numbers the same width as readings change between refreshes.
            value.setFontFeatureSettings("tnum");
            row.addView(value);
            card.addView(row);

            // Bar + the open-to-now range.
            var bar = ui.makeProgressBar(sim.level / 4f,
                    sim.level >= 3 ? pal.strongColor : sim.level == 2 ? pal.mediumColor : pal.weakColor, 6);
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).topMargin = ui.toPx(10);
            card.addView(bar);

            var range = ranges.get(sim.slot);
            // The range line appears only after this SIM has produced at least two different
            // readings; values are compared as ints because the Integer objects may differ for
            // equal numbers.
            if (range != null && range.first.intValue() != range.second.intValue()) {
                var text = "Since this page opened: " + range.first + " to " + range.second + " dBm";
                TextView rangeText = ThemedViews.makeText(ui, text, pal.textColor, 12f, 8);
                rangeText.setPadding(0, ui.toPx(8), 0, 0);
                card.addView(rangeText);
            }
            root.addView(card);
        }
    }

    /** A short quality word for the dBm reading, judged for the type of signal it is. */
    private static String signalRating(int dbm, String type) {
        boolean hiFreq = "LTE".equals(type) || "5G".equals(type);
        // For example -90 on LTE clears -95 and is "Good", while -90 on 2G or 3G only clears -100
        // and is "Fair".
        int excellent = hiFreq ? -85 : -70;
        int good = hiFreq ? -95 : -85;
        int fair = hiFreq ? -105 : -100;
        if (dbm >= excellent) {
            return "Excellent";
        }
        if (dbm >= good) {
            return "Good";
        }
        if (dbm >= fair) {
            return "Fair";
        }
        // Reached for any reading below the "Fair" bound, e.g. -110 on LTE or -101 on 3G.
        return "Weak";
    }
}
