/*
 * Runs a charger and cable test screen. readBatteryStatus builds a ChargerReading from the sticky
 * battery intent and BatteryManager, and render turns one reading into a newly built view tree.
 * render works from shared fields: samples gives the average, peak and progress, showAverage
 * chooses between live and summary text, and ratedWatts is the label wattage it compares against.
 * The sampler is posted on the main-thread handler in onResume and removed in onPause, so it is
 * only queued while the activity is in the foreground.
 */
package com.bravara.fpsmeter.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.core.ActionTask;
import app.core.AppUtils;
import app.core.ChargerReading;
import app.core.ChargerTestStep;
import app.core.ClickHandler;
import app.core.DeviceDiagnostics;
import app.core.FlowLayout;
import app.core.KeyComparator;
import app.core.LicenseChecker;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.PollRunnable;
import app.core.PowerResult;
import app.core.ThemedViews;

/*
 * Charger and cable tester: measures the watts going into the battery for
 * 30 seconds and compares them against the wattage on the charger's label.
 */
public final class ChargerTestActivity extends Activity {

    /**
     * These plug codes are the BatteryManager EXTRA_PLUGGED values: 0 is unplugged, 1 AC, 2 USB, 4
     * wireless. render compares reading.plugged against them, and checks the dock code 8 inline.
     */
    public static final int STATE_NONE = 0;
    private static final int STATE_AC = 1, STATE_USB = 2, STATE_WIRELESS = 4;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, where render may
     * touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Palette pal;
    public ThemedViews ui;
    public LinearLayout root;
    /**
     * Null means "Don't know". render highlights a chip with Objects.equals, so the null chip is
     * selected when no wattage is set.
     */
    public Integer ratedWatts;

    /** Samples of the running measurement. */
    public final ArrayList<Double> samples = new ArrayList<>();
    public long lastTime;

    /** Whether the headline shows the average instead of the live reading. */
    public boolean showAverage;

    /**
     * Posted in onResume and removed in onPause, which ties its run to the foreground lifetime.
     */
    public final PollRunnable sampler = new PollRunnable(this, (byte) 1);

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);

        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));

        // Wattage picked earlier from the label chips; 0 means none was picked.
        int rated = getSharedPreferences("charger", MODE_PRIVATE).getInt("rated", 0);
        // A stored value of 0 or below becomes null, so the comparison against the label is
        // skipped.
        ratedWatts = rated > 0 ? Integer.valueOf(rated) : null;
    }

    @Override public final void onResume() {
        super.onResume();
        // Keeps the display on while the page is visible so sampling is not interrupted; onPause
        // clears the flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.post(sampler);
    }

    @Override public final void onPause() {
        super.onPause();
        // Drops pending posts of this runnable so nothing runs while paused; onResume posts it
        // again.
        handler.removeCallbacks(sampler);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each call clears root and rebuilds every view, so no view from an earlier call survives.
     */
    public final void render(ChargerReading reading) {
        root.removeAllViews();
        View toolbar = ui.makeToolbar(
                ThemedViews.makeText(ui, "Charger and cable", 0, 20, 2),
                new ChargerTestStep(this, (byte) 0));
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                toolbar.getPaddingRight(), ui.toPx(4));
        root.addView(toolbar);

        String intro = "Plug in the charger and cable you"
                + " want to test. In 30 seconds it shows the real watts"
                + " going in, against the charger's label. Then try the"
                + " next cable: a fake fast charger or a bad cable shows"
                + " up as fewer watts.";

        // Both checks must pass. Otherwise the page shows only the Pro pitch, the intro and a Get
        // Pro button, and returns before any reading or sample is used.
        if (!(LicenseChecker.hasValidSignature(this) && PhoneChecks.isProUnlocked(this))) {
            TextView lead = ThemedViews.makeText(ui, "The charger tester is in Pro.", 0, 20, 2);
            lead.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(4));
            root.addView(lead);
            TextView about = ThemedViews.makeText(ui, intro, pal.subtle, 13, 8);
            about.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
            about.setLineSpacing(0, 1.15f);
            root.addView(about);
            root.addView(ui.makePrimaryButton("Get Pro", true, new ChargerTestStep(this, (byte) 1)),
                    spacedLayoutParams());
            return;
        }

        // Stays null when there are no samples; otherwise it is the mean, e.g. samples 10, 12 and
        // 14 give 12.0.
        Double average = null;
        if (!samples.isEmpty()) {
            double sum = 0.0;
            for (double v : samples) sum += v;
            average = sum / samples.size();
        }
        int plugged = reading.plugged;
        int percent = reading.percent;
        Double now = reading.watts;

        CharSequence headline;
        if (plugged == STATE_NONE) {
            headline = "Plug in a charger";
        } else if (now == null && samples.isEmpty()) {
            headline = "Reading\u2026";
        } else {
            // Live mode prefers the current reading and falls back to the average. Average mode
            // with no samples shows 0.0.
            double shown = 0.0;
            if (showAverage) {
                if (average != null) shown = average;
            } else if (now != null) {
                shown = now;
            } else if (average != null) {
                shown = average;
            }
            // Locale.US keeps a dot as the decimal mark, e.g. 12.345 becomes "12.3 W".
            String number = String.format(Locale.US, "%.1f W", shown);
            SpannableString text = new SpannableString(
                    number + " " + (showAverage ? "average" : "now"));
            // The spans start at number.length(), so only the suffix, leading space included, is
            // smaller, tinted and sans-serif. In "12.3 W now" that is " now" from index 6; true
            // makes the 14 a dip size.
            text.setSpan(new AbsoluteSizeSpan(14, true), number.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(pal.tint), number.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new TypefaceSpan("sans-serif"), number.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headline = text;
        }
        TextView verdictView = ThemedViews.makeText(ui, headline, 0,
                plugged == STATE_NONE ? 22 : 34, 2);
        // Tabular figures give digits equal widths, so the number does not shift as it changes.
        verdictView.setFontFeatureSettings("tnum");
        verdictView.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
        root.addView(verdictView);

        String hintText = intro;
        if (plugged != STATE_NONE) {
            if (showAverage && average != null) {
                double avg = average;
                // Cannot throw: a non-null average means samples is not empty.
                double peak = Collections.max(samples);
                Integer rated = ratedWatts;
                // Speed bands are checked from the top, e.g. 25 W fails 40 and passes 20, giving
                // "Very fast".
                String speed = avg >= 40.0 ? "Super fast"
                        : avg >= 20.0 ? "Very fast"
                        : avg >= 10.0 ? "Fast"
                        : avg >= 5.0 ? "Normal" : "Slow";
                String summary = String.format(Locale.US,
                        "%s: %.1f W on average, %.1f W at most.", speed, average, peak);
                String labelPart;
                if (rated != null) {
                    int label = rated;
                    // Percent of the label, rounded. 15 W average on a 20 W label gives 75 (the
                    // real-charger text); 6 W on 18 W gives 33 (the fake-or-slow text).
                    int pct = (int) Math.round(100.0 * avg / label);
                    labelPart = pct >= 60
                            ? " That's " + pct + "% of the " + label + " W on the label: a real "
                                    + label + " W charger, losses included."
                            : pct >= 35
                            ? " Only " + pct + "% of the " + label
                                    + " W on the label. The phone may cap it, or the cable or charger is weaker than it says: try another cable."
                            : " Just " + pct + "% of the " + label
                                    + " W on the label: likely a fake charger, a slow cable, or a phone that doesn't take that much.";
                } else {
                    labelPart = "";
                }
                // The battery advice is added only at 80% or above, whatever the rest of the text.
                hintText = summary + labelPart + (percent >= 80
                        ? " The battery is at " + percent
                                + "%, where phones charge slower: test again below 70%."
                        : "");
            } else {
                // Clamped at zero, so 35 samples show "0 to go" rather than a negative count.
                int left = 30 - samples.size();
                hintText = "Measuring for 30 seconds: " + (left < 0 ? 0 : left)
                        + " to go. Keep the screen on and don't use the phone.";
            }
        }
        TextView hint = ThemedViews.makeText(ui, hintText, pal.subtle, 13, 8);
        hint.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(12));
        hint.setLineSpacing(0, 1.15f);
        root.addView(hint);

        if (plugged != STATE_NONE) {
            // Progress through the 30 samples of the measurement.
            View bar = ui.makeProgressBar(Math.min(1f, samples.size() / 30f), pal.blue, 6);
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin = ui.toPx(14);
            root.addView(bar);
        }

        ViewGroup spec = ui.makePaddedCard();
        root.addView(spec);
        // Any code not matched here, 0 included, reads "Not plugged in".
        spec.addView(ui.makeRow("Charger", null, plugged == STATE_AC ? "Wall charger (AC)"
                : plugged == STATE_USB ? "Computer or USB port"
                : plugged == STATE_WIRELESS ? "Wireless charger"
                : plugged == 8 // BatteryManager.BATTERY_PLUGGED_DOCK
                        ? "Dock" : "Not plugged in", false, null));
        // "%,.0f" rounds and groups digits, e.g. 1534.6 becomes "1,535 mA". An en dash stands in
        // when the current is unknown.
        spec.addView(ui.makeRow("Current", null,
                reading.milliamps != null ? String.format(Locale.US, "%,.0f mA", reading.milliamps.doubleValue()) : "\u2013", true, null));
        ArrayList<String> batteryParts = new ArrayList<>();
        // Missing values become null and are dropped before the join. With no temperature the row
        // reads "85% · 4.12 V", where 4123 mV formats as 4.12 V.
        for (String part : new String[]{
                percent + "%",
                reading.millivolts != null ? String.format(Locale.US, "%.2f V", reading.millivolts.intValue() / 1000.0) : null,
                reading.tempC != null ? String.format(Locale.US, "%.1f\u00b0", reading.tempC.doubleValue()) : null}) {
            if (part != null) batteryParts.add(part);
        }
        spec.addView(ui.makeRow("Battery", null,
                TextUtils.join(" \u00b7 ", batteryParts),
                true, null));

        // Chips to pick the wattage printed on the charger.
        root.addView(ThemedViews.makeLabeledRow(ui, "The charger's label says", null, 6));
        FlowLayout chips = new FlowLayout(this, ui.toPx(8));
        // The null entry comes first and gives the "Don't know" chip. Each ActionTask carries its
        // wattage, null included.
        for (Integer w : new Integer[]{null, 10, 18, 20, 25, 33, 45, 67, 120}) {
            chips.addView(ThemedViews.makeButton(ui, w != null ? w + " W" : "Don't know",
                    Objects.equals(ratedWatts, w), new ActionTask(this, w, (byte) 0), 4));
        }
        chips.setPadding(0, 0, 0, ui.toPx(12));
        root.addView(chips);

        // The retest button appears only in average mode.
        if (showAverage) {
            root.addView(ui.makePrimaryButton(
                    "Test another cable or charger", true, new ChargerTestStep(this, (byte) 2)),
                    spacedLayoutParams());
        }
        Collection<PowerResult> tested = PhoneChecks.loadChargerSamples(this);
        if (!tested.isEmpty()) {
            root.addView(ThemedViews.makeLabeledRow(ui, "Tested", "best first", 4));
            ViewGroup list = ui.makePaddedCard();
            root.addView(list);
            // Sorts a copy, so the collection returned by loadChargerSamples keeps its order.
            ArrayList<PowerResult> sorted = new ArrayList<>(tested);
            Collections.sort(sorted, new KeyComparator((byte) 2));
            // i++ > 0 is false only for the first row and true for each later one.
            int i = 0;
            for (PowerResult s : sorted) {
                double avg = s.avgWatts;
                list.addView(ui.makeRow(
                        String.format(Locale.US, "%.1f W", s.avgWatts)
                                + (s.rated != null ? " of " + s.rated.intValue() + " W" : ""),
                        new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())
                                .format(new Date(s.timestamp))
                                + " \u00b7 at " + s.percent + "% \u00b7 peak "
                                + String.format(Locale.US, "%.1f", s.peakWatts) + " W",
                        avg >= 40.0 ? "Super fast"
                                : avg >= 20.0 ? "Very fast"
                                : avg >= 10.0 ? "Fast"
                                : avg >= 5.0 ? "Normal" : "Slow", i++ > 0, null));
            }
            TextView clear = ui.createTextView("Clear the list", pal.tint, 13, true);
            clear.setGravity(Gravity.CENTER);
            clear.setPadding(0, ui.toPx(6), 0, ui.toPx(10));
            clear.setClickable(true);
            clear.setOnClickListener(new ClickHandler(this, (byte) 0)); root.addView(clear);
        }

        String note = "Readings come from the phone's fuel gauge: what goes into"
                + " the battery, a little less than the charger gives."
                + " Phones slow charging when warm or above about 80%,"
                + " so test between 20% and 70%.";
        TextView noteView = ThemedViews.makeText(ui, note, pal.tint, 12.5f, 8);
        noteView.setPadding(ui.toPx(4), ui.toPx(4), ui.toPx(4), ui.toPx(8));
        noteView.setLineSpacing(0, 1.15f);
        root.addView(noteView);
    }

    /**
     * Full width and wrapped height with a 10-unit bottom margin in toPx, shared by the page's
     * primary buttons.
     */
    public final LinearLayout.LayoutParams spacedLayoutParams() {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = ui.toPx(10);
        return p;
    }

    /** Direct battery readings from the sticky battery intent and BatteryManager. */
    public final ChargerReading readBatteryStatus() {
        // With a null receiver, registerReceiver registers nothing and just returns the last
        // sticky battery broadcast, which may be null.
        Intent sticky = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        Integer millivolts = null;
        if (sticky != null) {
            int v = sticky.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // Only positive voltages are kept. A missing extra (-1) leaves millivolts null, which
            // then makes watts null.
            if (v > 0) millivolts = v;
        }
        long raw = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Set when the charge counter reads above 100000, passed on to the conversions.
        Boolean microamps = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) > 100_000
                ? Boolean.TRUE : null;
        // With no sticky intent this falls back to 0, which render treats as unplugged.
        int plugged = sticky != null ? sticky.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Double watts = millivolts != null ? AppUtils.powerWatts(raw, millivolts, microamps) : null;
        Double mA = AppUtils.currentMilliamps(raw, microamps);
        Double tempC = null;
        if (sticky != null) {
            int t = sticky.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 gives 31.2. Zero,
            // negative or missing values leave tempC null.
            if (t > 0) tempC = t / 10.0;
        }
        return new ChargerReading(plugged, percent, watts, mA, millivolts, tempC);
    }
}
