/*
 * Runs and shows battery tests on one screen: charging speed, a timed full charge from 20% to 80%,
 * bypass charging, a drain run and a video loop, chosen by the "mode" intent extra. onCreate fixes
 * the mode and loads saved samples. onResume posts refreshTask on the main-thread handler, and
 * render rebuilds every view under root from a BatteryReading built by readBattery plus the sample
 * list. Mode predicates such as isDrain, isPlugged and isInRange decide which text, stats and
 * start conditions apply. finishTest ends a run, reloads samples, restores the window through
 * exitFullscreen and re-renders; onPause and back presses call it, because a run needs the screen
 * open throughout.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import app.core.AppUtils;
import app.core.ArrayUtils;
import app.core.BackCallbacks;
import app.core.BackInvokeCallback;
import app.core.BatteryChart;
import app.core.BatteryGameTask;
import app.core.BatteryReading;
import app.core.BatteryTestTask;
import app.core.ChargeState;
import app.core.DeviceDiagnostics;
import app.core.EmptyList;
import app.core.Failure;
import app.core.Helpers;
import app.core.LicenseChecker;
import app.core.ListUtils;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.PollRunnable;
import app.core.Sample;
import app.core.ThemedViews;
import app.core.UnexpectedStateException;

/**
 * All run state lives in public fields that render, finishTest, exitFullscreen and the lifecycle
 * methods read and write.
 */
public final class BatteryTestActivity
extends Activity {
    public static final int ZERO;
    public ThemedViews ui;
    public Palette pal;
    public LinearLayout root;
    public ScrollView page;
    public VideoView videoView;
    /**
     * True while a run is in progress; finishTest clears it, and render, onPause and onBackPressed
     * each branch on it.
     */
    public boolean testing;
    /**
     * Start of the current run on the SystemClock.elapsedRealtime clock; render subtracts it from
     * the current value to get the elapsed time.
     */
    public long startElapsed;
    /**
     * Message left by finishTest; while non-null it is shown in place of every computed note in
     * render.
     */
    public String note;
    public TextView statusView;
    /**
     * Set in onResume and cleared in onPause; finishTest reschedules refreshTask only while it is
     * true.
     */
    public boolean resumed;
    /**
     * Non-null only while a callback is registered, which keeps setBackHandler from registering a
     * second one.
     */
    public BackInvokeCallback backCallback;
    /**
     * Bound to the main looper, so posted refreshTask runs happen on the UI thread where render
     * touches views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Default mode; onCreate overwrites it with the validated intent extra.
     */
    public String mode = "charge";
    /**
     * Samples of the current or last run; render reads ListUtils.first as the start and
     * ListUtils.last as the end, and treats two or more as a finished measurement.
     */
    public ArrayList samples = new ArrayList<>();
    public final PollRunnable refreshTask = new PollRunnable(this, (byte)0);

    static {
        ZERO = 0;
    }

    /**
     * Adds one row at least ui.toPx(48) tall. The name takes the spare width through weight 1, and
     * the right side shows the value in muted text, or a hint view instead when hint is non-null,
     * so a hint hides the value.
     */
    public static final void addRow(final LinearLayout parent, final BatteryTestActivity activity, final String name, final String value, final String hint) {
        final LinearLayout box = new LinearLayout(parent.getContext());
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setMinimumHeight(activity.ui.toPx(48));
        Helpers.addLayoutView(0, -2, 1.0f, box, ThemedViews.makeText(activity.ui, name, 0, 14.0f, 10));
        final TextView t;
        if (hint == null) {
            t = ThemedViews.makeText(activity.ui, value, activity.pal.mutedText, 13.5f, 8);
        } else {
            t = activity.ui.makeHint(hint);
        }
        box.addView(t);
        parent.addView(box);
    }

    /**
     * Returns the explanation shown before a run and on the Pro screen. Any mode other than the
     * four named cases, charge in practice, gets the text after the switch. Minute counts come
     * from targetMinutes, so changing a duration there updates this text too.
     */
    public final String describeMode() {
        switch (this.mode) {
            case "bypass":
                return Helpers.concatStringIntString("For phones with bypass charging, where the charger runs the phone instead of the battery so it stays cooler in games. Turn it on in the phone's game settings and plug in; TrueTrace runs the Quick Drain scene for ", this.targetMinutes(), " minutes. If the battery % stays put, bypass works.");
            case "full":
                return "The real time from 20% to 80% on the charger. Charging slows as the battery fills, so this is the honest number, not a guess from the first minutes. Start at 20% or lower and keep this screen open; it stops at 80% (most phones take 30 to 90 minutes).";
            case "drain":
                return Helpers.concatIntString(this.targetMinutes(), " minutes of the same moving scene at full brightness, so phones can be compared fairly. The phone has to be off the charger.");
            case "video":
                return Helpers.concatIntString(this.targetMinutes(), " minutes of video on a loop at half brightness with the sound off, so phones can be compared. The phone has to be off the charger.");
            default:
                break;
        }
        return Helpers.concatIntString(this.targetMinutes(), " minutes on the charger: how much it gains, how fast, and how warm it gets. Start at 80% or lower for a fair test.");
    }

    // Rebuilds the whole screen from the current reading and the samples.
    public final void render(final BatteryReading reading) {
        // level is read once and reused for the live status, the Battery now row and the range
        // hint.
        final int level = reading.level;
        // Everything is cleared first, so no view from the previous render survives the rebuild.
        this.root.removeAllViews();
        final String title;
        switch (this.mode) {
            case "bypass":
                title = "Bypass charging";
                break;
            case "full":
                title = "Full charge";
                break;
            case "drain":
                title = "Quick Drain";
                break;
            case "video":
                title = "Video loop";
                break;
            default:
                title = "Charging speed";
                break;
        }
        final View header = this.ui.makeToolbar(ThemedViews.makeText(this.ui, title, 0, 20.0f, 2), new BatteryTestTask(this, (byte)0));
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop(), header.getPaddingRight(), this.ui.toPx(4));
        this.root.addView(header);
        // If either check fails, the screen stops after the header with the Pro title, the mode
        // description and a Get Pro button; no readings or samples are shown.
        if (!LicenseChecker.hasValidSignature(this) || !PhoneChecks.isGenuineBuild(this)) {
            final TextView proTitle = ThemedViews.makeText(this.ui, "Battery tests are in Pro.", 0, 20.0f, 2);
            proTitle.setPadding(this.ui.toPx(2), this.ui.toPx(4), 0, this.ui.toPx(4));
            this.root.addView(proTitle);
            final TextView proText = ThemedViews.makeText(this.ui, this.describeMode(), this.pal.bodyText, 13.0f, 8);
            proText.setPadding(this.ui.toPx(2), 0, this.ui.toPx(2), this.ui.toPx(12));
            proText.setLineSpacing(0.0f, 1.15f);
            this.root.addView(proText);
            this.root.addView(this.ui.makePrimaryButton("Get Pro", true, new BatteryTestTask(this, (byte)1)), this.rowParams());
            return;
        }
        // Two samples are the least that give a start and an end, so a single sample still counts
        // as not tested.
        final boolean measured = this.samples.size() >= 2;
        int elapsed = 0;
        // Elapsed stays 0 when not testing. Integer division drops the milliseconds, e.g. 125400
        // ms gives 125 s, which the status shows as 2 min.
        if (this.testing) {
            elapsed = (int)((SystemClock.elapsedRealtime() - this.startElapsed) / 1000L);
        }
        CharSequence status;
        // A full-charge run shows only the gain and elapsed minutes, because it ends at 80% rather
        // than after targetMinutes.
        if (this.testing && this.isFull()) {
            status = this.styledLabel(Helpers.concatStringIntString("+", level - ((Sample)ListUtils.first(this.samples)).level, "%"),
                    "so far \u00b7 " + elapsed / 60 + " min \u00b7 stops at 80%");
        }
        else if (this.testing) {
            String sign = "+";
            final int change;
            // Drain modes report first minus current with a minus sign, so a fall from 85% to 80%
            // reads as minus 5% rather than +-5%.
            if (this.isDrain()) {
                change = ((Sample)ListUtils.first(this.samples)).level - level;
                sign = "\u2212";
            }
            else {
                change = level - ((Sample)ListUtils.first(this.samples)).level;
            }
            status = this.styledLabel(Helpers.concatStringIntString(sign, change, "%"), "so far \u00b7 " + elapsed / 60 + " of " + this.targetMinutes() + " min");
        }
        else if (measured) {
            // Video and drain both show PhoneChecks.drainPerHour, rounded; a null rate shows 0%.
            if (this.isVideo()) {
                final Double drain = PhoneChecks.drainPerHour(this.samples);
                status = this.styledLabel((drain != null ? DeviceDiagnostics.roundToInt(drain.doubleValue()) : 0) + "%", "an hour of video");
            }
            else if (this.isDrain()) {
                final Double drain = PhoneChecks.drainPerHour(this.samples);
                status = this.styledLabel((drain != null ? DeviceDiagnostics.roundToInt(drain.doubleValue()) : 0) + "%", "an hour at this load");
            }
            else if (this.isFull()) {
                // A non-null PhoneChecks.findCoolDownSeconds result is shown as the 20%-to-80%
                // time; otherwise the plain gain over the last sample's seconds is shown.
                final Integer fullSeconds = PhoneChecks.findCoolDownSeconds(this.samples);
                status = fullSeconds != null ? this.styledLabel(PhoneChecks.formatMinutes(fullSeconds.intValue()), "from 20% to 80%")
                        : this.styledLabel(Helpers.concatStringIntString("+", ((Sample)ListUtils.last(this.samples)).level - ((Sample)ListUtils.first(this.samples)).level, "%"),
                        "in ".concat(PhoneChecks.formatMinutes(((Sample)ListUtils.last(this.samples)).seconds)));
            }
            else if (this.isBypass()) {
                // ChargeState ordinals map as 0 works, 1 and 2 not bypassing, 3 unclear; any other
                // ordinal throws, so a new constant needs a case here and in the note switch
                // below. A null state means the run was too short to tell.
                final ChargeState state = PhoneChecks.classifyBatteryTest(this.samples);
                if (state != null) {
                    switch (state.ordinal()) {
                        case 0:
                            status = "Bypass works";
                            break;
                        case 1:
                        case 2:
                            status = "Not bypassing";
                            break;
                        case 3:
                            status = "Unclear";
                            break;
                        default:
                            throw new UnexpectedStateException();
                    }
                }
                else {
                    status = "Too short to tell";
                }
            }
            else {
                // Charging speed: the gain between first and last sample, with the last sample's
                // seconds turned into rounded minutes, e.g. 540 s gives 9 minutes.
                status = this.styledLabel(Helpers.concatStringIntString("+", ((Sample)ListUtils.last(this.samples)).level - ((Sample)ListUtils.first(this.samples)).level, "%"),
                        "in " + DeviceDiagnostics.roundToInt(((Sample)ListUtils.last(this.samples)).seconds / 60.0) + " minutes");
            }
        }
        else {
            status = "Not tested yet";
        }
        // Text is 30 once something is running or measured and 20 otherwise; tabular figures keep
        // the digits from shifting as values update.
        final TextView statusText = ThemedViews.makeText(this.ui, status, 0, (this.testing || measured) ? 30.0f : 20.0f, 2);
        statusText.setFontFeatureSettings("tnum");
        statusText.setPadding(this.ui.toPx(2), this.ui.toPx(4), 0, 0);
        this.root.addView(statusText);

        // A non-null note from finishTest is used as is and skips all the computed messages below.
        String text = this.note;
        if (text == null) {
            if (this.testing && this.isDrain()) {
                text = "Testing. Keep the phone unplugged and this screen open.";
            }
            else if (this.testing) {
                text = "Charging. Keep the cable in and this screen open.";
            }
            else if (measured) {
                // Empty suffix used wherever there is no temperature or current to append.
                final String tempSuffix = "";
                if (this.isVideo()) {
                    final int minutes = this.targetMinutes();
                    // The clip wording comes from the video.clip preference; the built-in name is
                    // reworded, and a missing value falls back to a generic phrase.
                    String clip = this.getSharedPreferences("battery", Context.MODE_PRIVATE).getString("video.clip", null);
                    if (clip != null && clip.equals("Built-in 1080p")) {
                        clip = "the built-in 1080p clip";
                    }
                    if (clip == null) {
                        clip = "the built-in clip";
                    }
                    final Double perHour = PhoneChecks.drainPerHour(this.samples);
                    if (perHour != null) {
                        final double hourly = perHour;
                        // used is the whole-percent drop from first to last sample; 0 or a rise
                        // means the drain is below what one run can show.
                        final int used = ((Sample)ListUtils.first(this.samples)).level - ((Sample)ListUtils.last(this.samples)).level;
                        if (used <= 0) {
                            text = Helpers.concatStringIntString("Under 1% used in ", minutes, " minutes of video. Android counts whole percents, so this phone's video drain is too low to read in one run.");
                        }
                        else {
                            final Number maxTemp = PhoneChecks.averageCValue(this.samples);
                            String detail = tempSuffix;
                            if (maxTemp != null) {
                                detail = Helpers.concatThree(", ", String.format(Locale.US, "%.1f", maxTemp.doubleValue()), "\u00b0 at most");
                            }
                            // Runtime from full at this rate is 100 / hourly hours, split into
                            // whole hours and rounded leftover minutes, e.g. 7% an hour gives
                            // 14.29 h, so 14 h 17 m.
                            final double fullHours = 100.0 / hourly;
                            final int wholeHours = (int)fullHours;
                            final int restMinutes = DeviceDiagnostics.roundToInt((fullHours - wholeHours) * 60.0);
                            text = "About " + DeviceDiagnostics.roundToInt(hourly) + "% an hour (" + used + "% in " + minutes
                                    + " minutes)" + detail + ". A full battery would play about " + wholeHours
                                    + " h " + restMinutes + " m of video like this, at half brightness with "
                                    + clip + ".";
                        }
                    }
                    else {
                        text = "Too short to measure. Let it run for at least a minute.";
                    }
                }
                else if (!this.isDrain()) {
                    if (this.isFull()) {
                        if (this.samples.size() < 2) {
                            text = "Too short to measure.";
                        }
                        else {
                            final Number maxTemp = PhoneChecks.averageCValue(this.samples);
                            final String detail = maxTemp != null
                                    ? Helpers.concatThree(", ", PhoneChecks.formatNumber(maxTemp.doubleValue()), "\u00b0 at most") : tempSuffix;
                            final Integer fullSeconds = PhoneChecks.findCoolDownSeconds(this.samples);
                            if (fullSeconds != null) {
                                final int seconds = fullSeconds;
                                // Sixty points gained over seconds / 60 minutes gives 3600 /
                                // seconds percent a minute, e.g. 2400 s (40 minutes) gives 1.5% a
                                // minute.
                                final double perMinute = 3600.0 / seconds;
                                final String timeText = PhoneChecks.formatMinutes(seconds);
                                final String speedWord = PhoneChecks.speedLabel(perMinute);
                                final String ppm = PhoneChecks.formatNumber(perMinute);
                                text = Helpers.builderOf("20% to 80% took ", timeText, detail, ". ", speedWord).append(": about ")
                                        .append(ppm)
                                        .append("% a minute on average, the real time, slow-downs included.")
                                        .toString();
                            }
                            else {
                                // No 20%-to-80% span was found, so the raw start, end and time are
                                // reported with a request to run again.
                                text = "Went from " + ((Sample)ListUtils.first(this.samples)).level + "% to " + ((Sample)ListUtils.last(this.samples)).level
                                        + "% in " + PhoneChecks.formatMinutes(((Sample)ListUtils.last(this.samples)).seconds) + detail
                                        + ", without reaching 80%. Keep the charger in and this screen open, then test again.";
                            }
                        }
                    }
                    else if (this.isBypass()) {
                        final int minutes = this.targetMinutes();
                        final ChargeState state = PhoneChecks.classifyBatteryTest(this.samples);
                        if (state == null) {
                            text = Helpers.concatStringIntString("Too short to tell. Let it run the whole ", minutes, " minutes.");
                        }
                        else {
                            // change is last minus first, so it is positive when the battery
                            // gained; case 2 negates it to report a fall as a positive number.
                            final int change = ((Sample)ListUtils.last(this.samples)).level - ((Sample)ListUtils.first(this.samples)).level;
                            // The current is rounded and grouped with commas in the US locale,
                            // e.g. 1234.6 shows as about 1,235 mA; it stays null when no value
                            // comes back.
                            final Number current = PhoneChecks.averageEValue(this.samples);
                            final String currentText;
                            if (current != null) {
                                currentText = Helpers.concatThree("about ",
                                        String.format(Locale.US, "%,d", DeviceDiagnostics.roundToInt(current.doubleValue())), " mA");
                            }
                            else {
                                currentText = null;
                            }
                            final Number maxTemp = PhoneChecks.averageCValue(this.samples);
                            final String tempText;
                            if (maxTemp != null) {
                                tempText = Helpers.concatThree(" Battery ", PhoneChecks.formatNumber(maxTemp.doubleValue()), "\u00b0 at most.");
                            }
                            else {
                                tempText = "";
                            }
                            // Same ordinal mapping as the status above; the state picks the
                            // explanation, and change, current and temperature fill it in.
                            switch (state.ordinal()) {
                                case 0:
                                    text = "The charger ran the phone: the battery stayed at "
                                            + ((Sample)ListUtils.last(this.samples)).level + "% under load" + (currentText != null
                                            ? Helpers.concatThree(", with only ", currentText, " going in or out.")
                                            : ". This phone doesn't report the current, so this is from the % alone.")
                                            + tempText;
                                    break;
                                case 1:
                                    text = "The battery charged (+" + change + "% in " + minutes + " minutes"
                                            + (currentText != null ? ", ".concat(currentText) : tempSuffix)
                                            + "), so bypass is off. Turn on bypass charging in the phone's game settings (add TrueTrace to its game list if it asks), then test again."
                                            + tempText;
                                    break;
                                case 2:
                                    text = "The battery went down " + -change + "% even on the charger"
                                            + (currentText != null ? Helpers.concatThree(" (", currentText, ")") : tempSuffix)
                                            + ": the charger can't keep up with this load, or bypass is off."
                                            + tempText;
                                    break;
                                case 3:
                                    text = Helpers.concatFour("The % barely moved, but ",
                                            currentText == null ? "some current" : currentText,
                                            " still went in or out of the battery: bypass may be only partly on. Test again with the battery between 30% and 80%.",
                                            tempText);
                                    break;
                                default:
                                    throw new UnexpectedStateException();
                            }
                        }
                    }
                    else {
                        // Charging speed uses PhoneChecks.slopeOf in percent a minute; a null
                        // slope means there is no rate yet.
                        final Double slope = PhoneChecks.slopeOf(this.samples);
                        if (slope != null) {
                            final double percentPerMinute = slope;
                            // No net gain is blamed on a nearly full battery when the run started
                            // at 95% or more, and on the cable or charger below that.
                            if (((Sample)ListUtils.last(this.samples)).level - ((Sample)ListUtils.first(this.samples)).level <= 0) {
                                if (((Sample)ListUtils.first(this.samples)).level >= 95) {
                                    text = "The battery is nearly full, so it barely charged. Start at 80% or lower for a fair test.";
                                }
                                else {
                                    text = "No charge went in. Check the cable and the charger, then test again.";
                                }
                            }
                            else {
                                final Number maxTemp = PhoneChecks.averageCValue(this.samples);
                                final String detail = maxTemp != null
                                        ? Helpers.concatThree(", ", PhoneChecks.formatNumber(maxTemp.doubleValue()), "\u00b0 at most")
                                        : tempSuffix;
                                // Time for the 60 points from 20% to 80% at this rate is 60 /
                                // percentPerMinute, e.g. 2.0% a minute gives 30 minutes.
                                final int etaMinutes = DeviceDiagnostics.roundToInt(60.0 / percentPerMinute);
                                text = Helpers.builderOf(PhoneChecks.speedLabel(percentPerMinute), ": about ", PhoneChecks.formatNumber(percentPerMinute),
                                        "% a minute", detail)
                                        .append(". From 20% to 80% would take about ").append(etaMinutes)
                                        .append(" minutes at this speed.").toString();
                            }
                        }
                        else {
                            text = "Too short to measure. Let it run for at least a minute.";
                        }
                    }
                }
                else {
                    // Drain mode repeats the video arithmetic, worded for the load scene and
                    // without the clip name.
                    final int minutes = this.targetMinutes();
                    final Double perHour = PhoneChecks.drainPerHour(this.samples);
                    if (perHour != null) {
                        final double hourly = perHour;
                        final int used = ((Sample)ListUtils.first(this.samples)).level - ((Sample)ListUtils.last(this.samples)).level;
                        if (used <= 0) {
                            text = Helpers.concatStringIntString("Under 1% used in ", minutes,
                                    " minutes. Android counts whole percents, so this phone's drain is too low to read at this load.");
                        }
                        else {
                            final Number maxTemp = PhoneChecks.averageCValue(this.samples);
                            final String detail = maxTemp != null
                                    ? Helpers.concatThree(", ", PhoneChecks.formatNumber(maxTemp.doubleValue()), "\u00b0 at most") : tempSuffix;
                            // e.g. 12.5% an hour gives exactly 8.0 hours, shown as 8 h 0 m.
                            final double fullHours = 100.0 / hourly;
                            final int wholeHours = (int)fullHours;
                            final int restMinutes = DeviceDiagnostics.roundToInt((fullHours - wholeHours) * 60.0);
                            text = "About " + DeviceDiagnostics.roundToInt(hourly) + "% an hour at this load (" + used + "% in "
                                    + minutes + " minutes)" + detail + ". A full battery would last about " + wholeHours
                                    + " h " + restMinutes + " m like this.";
                        }
                    }
                    else {
                        text = "Too short to measure. Let it run for at least a minute.";
                    }
                }
            }
            else {
                // With nothing running or measured, the mode explanation doubles as the
                // instructions.
                text = this.describeMode();
            }
        }
        final TextView noteView = ThemedViews.makeText(this.ui, text, this.pal.bodyText, 13.0f, 8);
        noteView.setPadding(this.ui.toPx(2), this.ui.toPx(2), this.ui.toPx(2), this.ui.toPx(10));
        noteView.setLineSpacing(0.0f, 1.15f);
        this.root.addView(noteView);

        // Chart and stats appear once a run has started or finished.
        if (measured || this.testing) {
            final LinearLayout chartCard = ThemedViews.makeCardLayout(this.ui);
            final int total;
            if (this.isFull()) {
                // A full charge has no fixed length, so its axis follows elapsed seconds while
                // running and the last sample's seconds afterwards, e.g. 1250 s becomes 1800 s and
                // 30 s becomes 600 s.
                final int shown = this.testing ? elapsed : ((Sample)ListUtils.last(this.samples)).seconds;
                // At least a minute, rounded up to whole ten-minute steps.
                total = ((shown >= 60 ? shown : 60) + 599) / 600 * 600;
            }
            else {
                // Fixed-length modes scale the axis to the planned run, e.g. 15 minutes gives 900
                // s.
                total = 60 * this.targetMinutes();
            }
            final Context context = chartCard.getContext();
            final BatteryChart chart = new BatteryChart(context, this.pal, this.samples, total, (byte)0);
            chartCard.addView(chart, new LinearLayout.LayoutParams(-1, this.ui.toPx(140)));
            // The cast needs makeCardLayout to have already given the card
            // LinearLayout.LayoutParams; addView without params then keeps the bottom margin set
            // here.
            final ViewGroup.LayoutParams layoutParams = chartCard.getLayoutParams();
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutParams;
            lp.bottomMargin = this.ui.toPx(8);
            this.root.addView(chartCard);

            final LinearLayout stats = ThemedViews.makeCardLayout(this.ui);
            stats.setOrientation(LinearLayout.HORIZONTAL);
            // Only this stat passes true, so no divider comes before it.
            this.addStat(stats, "Start \u2192 end",
                    ((Sample)ListUtils.first(this.samples)).level + "\u2192" + ((Sample)ListUtils.last(this.samples)).level, "%",
                    true);
            // The drain column negates the slope and multiplies by 60, so a falling slope of -0.2
            // a minute shows as 12% an hour.
            final Double speed = PhoneChecks.slopeOf(this.samples);
            if (this.isDrain()) {
                this.addStat(stats, "Per hour",
                        speed != null ? String.valueOf(DeviceDiagnostics.roundToInt(-speed.doubleValue() * 60.0)) : null,
                        "%", false);
            }
            else if (this.isBypass()) {
                final Number current = PhoneChecks.averageEValue(this.samples);
                final String currentText = current != null
                        ? String.format(Locale.US, "%,d", DeviceDiagnostics.roundToInt(current.doubleValue())) : null;
                this.addStat(stats, "Battery current", currentText, " mA", false);
            }
            else {
                final String speedText = speed != null ? String.format(Locale.US, "%.1f", speed.doubleValue()) : null;
                this.addStat(stats, "Speed", speedText, "%/min", false);
            }
            // The Temp max value comes from PhoneChecks.averageCValue, formatted to one decimal in
            // the US locale; null shows a dash.
            final Number maxTemp = PhoneChecks.averageCValue(this.samples);
            final String tempText = maxTemp != null ? String.format(Locale.US, "%.1f", maxTemp.doubleValue()) : null;
            this.addStat(stats, "Temp max", tempText, "\u00b0", false);
            this.root.addView(stats);
        }

        // Capacity is estimated only after a finished charge or full-charge run, never during one,
        // and only when PhoneChecks.estimateBatteryMah returns a value.
        if ((PhoneChecks.objectsEqual(this.mode, "charge") || this.isFull()) && !this.testing && measured) {
            final Number estimate = PhoneChecks.estimateBatteryMah(this.samples);
            if (estimate != null) {
                final int intValue = estimate.intValue();
                this.root.addView(ThemedViews.makeLabeledRow(this.ui, "Battery capacity", "estimate", 4));
                final LinearLayout capacityCard = ThemedViews.makeCardLayout(this.ui);
                final Integer designMah = PhoneChecks.readDesignCapacity(this);
                // The margin shrinks as the gain grows: 100 divided by the points gained, rounded
                // and at least 1, e.g. a 60-point gain gives ±2% and a 25-point gain gives ±4%.
                final int margin = Math.max(1,
                        DeviceDiagnostics.roundToInt(100.0 / (((Sample)ListUtils.last(this.samples)).level - ((Sample)ListUtils.first(this.samples)).level)));
                final Locale locale = Locale.US;
                final String mahText = String.format(locale, "%,d", intValue);
                final String capacityText;
                if (designMah != null && designMah.intValue() > 0) {
                    // Health is the estimate as a share of the design capacity, capped at 100 in
                    // the text, e.g. 4,200 of 5,000 mAh gives 84%. It is computed only for a
                    // positive design value, which keeps the division off zero.
                    final int health = DeviceDiagnostics.roundToInt(intValue * 100.0 / designMah.intValue());
                    capacityText = "About " + mahText + " mAh when full: " + (health > 100 ? 100 : health)
                            + "% of the " + String.format(locale, "%,d", designMah)
                            + " mAh it had new (\u00b1" + margin + "%).";
                }
                else {
                    capacityText = "About " + mahText + " mAh when full (\u00b1" + margin + "%).";
                }
                final TextView capacityView = ThemedViews.makeText(this.ui, capacityText, 0, 14.0f, 10);
                capacityView.setLineSpacing(0.0f, 1.15f);
                capacityCard.addView(capacityView);
                final TextView sourceView = ThemedViews.makeText(this.ui,
                        "From the charge that went in and the % it gained. Kept in Battery health.",
                        this.pal.mutedText, 12.0f, 8);
                sourceView.setPadding(0, this.ui.toPx(4), 0, 0);
                capacityCard.addView(sourceView);
                this.root.addView(capacityCard);
            }
        }

        // Charge and full-charge runs title the card Charger; drain, video and bypass use Before
        // you start.
        this.root.addView(ThemedViews.makeLabeledRow(this.ui, !this.isDrain() && !this.isBypass() ? "Charger" : "Before you start", null, 6));
        final LinearLayout card = this.ui.makePaddedCard();
        final boolean isPlugged = this.isPlugged(reading);
        final int source = reading.plugged;
        // Plug codes map as 1 wall, 2 computer or USB, 4 wireless and 8 dock, and any other value,
        // 0 included, reads as not plugged in. The hint asks to unplug in drain modes and to plug
        // in otherwise, and goes away once isPlugged agrees.
        addRow(card, this, "Charger",
                source != 1
                ? source != 2
                ? source != 4 ? source != 8 ? "Not plugged in" : "Dock" : "Wireless charger"
                : "Computer or USB port" : "Wall charger (AC)",
                isPlugged ? null : this.isDrain() ? "Unplug to start" : "Plug in to start");
        card.addView(this.ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        final String levelText = level + "%";
        final String levelHint;
        // The level hint shows only before a run and only when isInRange fails, so a level that
        // leaves the start range during a run is not flagged.
        if (!this.testing && !this.isInRange(reading)) {
            levelHint = PhoneChecks.objectsEqual(this.mode, "full") ? "Use it to 20% first"
                    : PhoneChecks.objectsEqual(this.mode, "bypass") ? "Use it to 95% or lower"
                    : "Full: use it to 80% first";
        }
        else {
            levelHint = null;
        }
        addRow(card, this, "Battery now", levelText, levelHint);
        if (this.isVideo()) {
            // The clip row gets a tap action only while idle, so the clip cannot change during a
            // run.
            card.addView(this.ui.makeRow("Clip", "Same on every phone", this.getVideoName(), true,
                    this.testing ? null : new BatteryTestTask(this, (byte)2)));
            card.addView(this.ui.makeRow("Screen", null, "Half brightness, sound off", true, null));
        }
        else if (this.isBypass()) {
            card.addView(this.ui.makeRow("Bypass charging",
                    "In the phone's game settings (Game Space, Game Turbo, Armoury Crate\u2026)",
                    "Turn it on", true, null));
            card.addView(this.ui.makeRow("Screen", null, "Full brightness during the test", true, null));
        }
        else if (this.isDrain()) {
            card.addView(ThemedViews.makeInfoRow(this.ui, "Screen", null, "Full brightness during the test", null));
        }
        else {
            final Number watts;
            // Before any run the live wattage from the reading is shown. After that it is the
            // average over samples that carry a wattage, with nulls skipped, so one missing
            // reading doesn't blank the field.
            if (!this.testing && !measured) {
                watts = reading.watts;
            }
            else {
                final ArrayList readings = new ArrayList<>();
                final int size = this.samples.size();
                for (int index = 0; index < size; index++) {
                    final Double sampleWatts = ((Sample)this.samples.get(index)).watts;
                    if (sampleWatts != null) {
                        readings.add(sampleWatts);
                    }
                }
                watts = readings.isEmpty() ? null : ListUtils.average(readings);
            }
            final String wattsText;
            if (watts != null) {
                wattsText = String.format(Locale.US, "%.1f W", watts.doubleValue());
            }
            else {
                // En dash when no wattage is available.
                wattsText = "\u2013";
            }
            card.addView(ThemedViews.makeInfoRow(this.ui, "Power", "From the phone's fuel gauge", wattsText, null));
        }
        this.root.addView(card);

        // During a run only Stop is offered; the start button and the hints are skipped.
        if (this.testing) {
            this.root.addView(this.ui.makePrimaryButton("Stop", false, new BatteryTestTask(this, (byte)3)), this.rowParams());
            return;
        }
        // Start is enabled only when both the plug state and the level suit the mode.
        final boolean ready = this.isPlugged(reading) && this.isInRange(reading);
        String label;
        if (measured) {
            label = "Test again";
        }
        else {
            switch (this.mode) {
                case "bypass":
                    label = "Start bypass test";
                    break;
                case "full":
                    label = "Start full charge";
                    break;
                case "drain":
                    label = "Start Quick Drain";
                    break;
                case "video":
                    label = "Start Video loop";
                    break;
                default:
                    label = "Start charging test";
                    break;
            }
        }
        // The same ready value that enables the button is also handed to BatteryGameTask.
        this.root.addView(this.ui.makePrimaryButton(label, ready, new BatteryGameTask(ready, this, (byte)0)), this.rowParams());
        if (!ready) {
            // Hints are checked in order: drain modes first, then a missing plug, then the level
            // rules for full, bypass and charge.
            final String hint = this.isDrain() ? "Unplug the charger, then tap Start."
                    : !this.isPlugged(reading) && this.isBypass()
                    ? "Plug in the charger and turn on bypass charging in the phone's game settings, then tap Start."
                    : !this.isPlugged(reading) ? "Plug in the charger you want to test."
                    : this.isFull()
                    ? "Use the phone until it's 20% or lower, then plug in and tap Start."
                    : this.isBypass()
                    ? "Use the phone until it's 95% or lower, so a full battery isn't mistaken for bypass."
                    : "A full battery barely takes charge. Use the phone until it's 80% or lower, then test.";
            final TextView hintView = ThemedViews.makeText(this.ui, hint, this.pal.mutedText, 12.5f, 8);
            hintView.setGravity(Gravity.CENTER);
            hintView.setPadding(0, 0, 0, this.ui.toPx(8));
            this.root.addView(hintView);
        }
    }

    // Display name of the picked clip, or a fallback when none is set or it can't be read.
    public final String getVideoName() {
        // No stored URI means the built-in clip is in use.
        final SharedPreferences prefs = getSharedPreferences("battery", Context.MODE_PRIVATE);
        final String uri = prefs.getString("video.uri", null);
        if (uri == null) {
            return "Built-in 1080p";
        }
        Object result;
        try {
            // Asks the content resolver for the display name column; a null cursor, an empty
            // cursor or any throw all end in the fallback name.
            final Cursor cursor = getContentResolver()
                    .query(Uri.parse(uri), new String[]{"_display_name"}, null, null, null);
            if (cursor == null) {
                result = null;
            }
            else {
                try {
                    result = cursor.moveToFirst() ? cursor.getString(0) : null;
                }
                catch (final Throwable ex) {
                    // On a failure while reading, the cursor and the error go to
                    // DeviceDiagnostics.closeFinally, and the error is rethrown to the outer
                    // catch, which wraps it in a Failure.
                    DeviceDiagnostics.closeFinally(cursor, ex);
                    throw ex;
                }
                cursor.close();
            }
        }
        catch (final Throwable ex) {
            result = new Failure(ex);
        }
        // Both a Failure and a null result become Your video.
        final String name = (String)(!(result instanceof Failure) ? result : null);
        return name == null ? "Your video" : name;
    }

    // Gives back the screen settings a run took over and shows the page again.
    public final void exitFullscreen() {
        // Removes the back callback on API 33 and later, so back presses go through onBackPressed
        // again.
        this.setBackHandler(false);
        // The screen can time out again.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Charge and full-charge runs return here, after only the back handler and the keep-on
        // flag have been reset.
        if (!this.isDrain() && !this.isBypass()) {
            return;
        }
        final Window window = this.getWindow();
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // A negative screenBrightness removes the window's own brightness override.
        attributes.screenBrightness = -1.0f;
        window.setAttributes(attributes);
        this.statusView = null;
        // Playback is stopped before the reference is dropped.
        final VideoView video = this.videoView;
        if (video != null) {
            video.stopPlayback();
        }
        this.videoView = null;
        // Video runs also restore the orientation request and show the system bars again.
        if (this.isVideo()) {
            this.setRequestedOrientation(-1);
            final WindowInsetsController controller = this.getWindow().getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.systemBars());
            }
        }
        // Switches back to the scroll page built in onCreate, whose root render keeps refilling.
        setContentView(this.page);
    }

    /**
     * Returns new full-width params with a ui.toPx(10) bottom gap on each call; render uses them
     * for its buttons.
     */
    public final LinearLayout.LayoutParams rowParams() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ui.toPx(10);
        return params;
    }

    public final boolean isBypass() {
        return PhoneChecks.objectsEqual(mode, "bypass");
    }

    /**
     * Video counts as drain because both run off the charger, so every isDrain check also covers
     * video.
     */
    public final boolean isDrain() {
        return PhoneChecks.objectsEqual(mode, "drain") || PhoneChecks.objectsEqual(mode, "video");
    }

    public final boolean isFull() {
        return PhoneChecks.objectsEqual(mode, "full");
    }

    /**
     * Planned run length in minutes: full 180, bypass 10, charge 15, and 30 for drain, video or
     * any other mode. Each hash case re-checks with equals, so only the exact name selects its
     * value.
     */
    public final int targetMinutes() {
        final String mode  = this.mode;
        switch (mode.hashCode()) {
            case 3154575:
                if (mode.equals("full")) {
                    return 180;
                }
                break;
            case -1374130968:
                if (mode.equals("bypass")) {
                    return 10;
                }
                break;
            case -1361632588:
                if (mode.equals("charge")) {
                    return 15;
                }
                break;
        }
        return 30;
    }

    public final boolean isVideo() {
        return PhoneChecks.objectsEqual(mode, "video");
    }

    /**
     * Does nothing below API 33. Turning it on registers at most one callback, and turning it off
     * unregisters that callback and clears the field, so repeated calls either way change nothing.
     */
    public final void setBackHandler(final boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final OnBackInvokedDispatcher dispatcher = this.getOnBackInvokedDispatcher();
            final BackInvokeCallback current = this.backCallback;
            if (on) {
                if (current == null) {
                    final BackInvokeCallback callback = new BackInvokeCallback(this, (byte)0);
                    BackCallbacks.register(dispatcher, callback);
                    this.backCallback = callback;
                }
            }
            else if (current != null) {
                dispatcher.unregisterOnBackInvokedCallback(current);
                this.backCallback = null;
            }
        }
    }

    /**
     * Start-level rules: full needs 20% or lower, bypass 95% or lower and charge below 99%, while
     * drain and video accept any level; e.g. a full-charge start at 21% returns false.
     */
    public final boolean isInRange(final BatteryReading reading) {
        final int level = reading.level;
        final String mode = this.mode;
        switch (mode.hashCode()) {
            default:
                break;
            case 3154575:
                if (mode.equals("full") && level > 20) {
                    return false;
                }
                break;
            case -1374130968:
                if (mode.equals("bypass") && level > 95) {
                    return false;
                }
                break;
            case -1361632588:
                if (mode.equals("charge") && level >= 99) {
                    return false;
                }
                break;
        }
        return true;
    }

    public final boolean isPlugged(final BatteryReading reading) {
        // XOR flips the requirement: charging modes need a non-zero plugged code, while drain and
        // video need 0; e.g. video with code 2 gives true ^ true, which is false.
        return this.isDrain() ^ (reading.plugged != 0);
    }

    public final BatteryReading readBattery() {
        // Registering a null receiver with this filter returns the last sticky battery broadcast,
        // or null, without keeping a registration.
        final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        final Intent intent = this.registerReceiver(null, filter);
        final BatteryManager batteryManager = getSystemService(BatteryManager.class);
        final int capacity = batteryManager.getIntProperty(4);
        Integer percent = capacity;
        // The BatteryManager percent is used only when it lies between 0 and 100. Otherwise the
        // broadcast's level and scale give it, with the scale held at least 1 so the division
        // can't hit zero; e.g. level 45 of scale 100 gives 45.
        if (capacity < 0 || capacity >= 101) {
            percent = null;
        }
        if (percent == null && intent != null) {
            final int scaled = intent.getIntExtra("level", 0) * 100;
            final int scale = intent.getIntExtra("scale", 100);
            percent = scaled / (scale < 1 ? 1 : scale);
        }
        // With neither source available the level reads 0.
        final int safeLevel = (percent != null) ? percent : 0;
        Double tempC = null;
        if (intent != null) {
            // Temperature arrives in tenths of a degree, e.g. 312 gives 31.2; a missing or
            // non-positive value leaves it null.
            final int tenths = intent.getIntExtra("temperature", Integer.MIN_VALUE);
            if (tenths != Integer.MIN_VALUE && tenths > 0) {
                tempC = tenths / 10.0;
            }
        }
        Integer voltageMv = null;
        if (intent != null) {
            final int voltage = intent.getIntExtra("voltage", -1);
            if (voltage > 0) {
                voltageMv = voltage;
            }
        }
        final long currentNow = batteryManager.getLongProperty(2);
        // A charge counter this large suggests the phone reports in micro units.
        final Boolean microUnits = batteryManager.getIntProperty(1) > 100000 ? Boolean.TRUE : null;
        // Watts need a voltage; without one they stay null, which the Power row shows as a dash.
        final Double watts = voltageMv != null ? AppUtils.powerWatts(currentNow, voltageMv.intValue(), microUnits) : null;
        // With no broadcast the plug code is 0, which reads as not plugged in.
        return new BatteryReading(safeLevel, (intent != null) ? intent.getIntExtra("plugged", 0) : 0, tempC, watts, AppUtils.currentMilliamps(currentNow, microUnits));
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Keep read access to the picked clip after a restart.
            final Uri uri;
            // Acts only on request code 7 with result code -1 and a URI. Errors from the
            // permission call are swallowed, so the URI is saved either way.
            if ((uri = data.getData()) != null && requestCode == 7 && resultCode == -1) {
                try {
                    getContentResolver().takePersistableUriPermission(uri, 1);
                }
                catch (final Throwable ex) {}

                // getVideoName reads this key back on later renders.
                this.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putString("video.uri", uri.toString()).apply();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back during a run ends the run with a note instead of leaving the screen.
        if (testing) {
            this.finishTest("Stopped before the end.");
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
        final Palette themeMode = DeviceDiagnostics.getThemeMode(this);
        this.pal = themeMode;
        this.ui = new ThemedViews(this, themeMode);
        // A missing or unknown extra falls back to charge, so after onCreate mode is one of the
        // five names.
        String requested = this.getIntent().getStringExtra("mode");
        String mode = "charge";
        if (requested != null) {
            if (!ArrayUtils.asList(new String[]{"charge", "full", "bypass", "drain", "video"}).contains(requested)) {
                requested = null;
            }
            if (requested != null) {
                mode = requested;
            }
        }
        this.mode = mode;
        // root is both the scroll page's content and the container that render clears and refills.
        final LinearLayout layout = this.root = new LinearLayout(this);
        final ScrollView makeScrollPage;
        this.page = makeScrollPage = this.ui.makeScrollPage(layout);
        this.setContentView(makeScrollPage);
        // Saved samples for this mode are restored so the last result shows on open; a null result
        // keeps the empty list.
        final ArrayList list = AppUtils.loadSamples(this, this.mode);
        if (list != null) {
            this.samples = new ArrayList<>(list);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        // Refreshes are stopped and resumed is already false before finishTest runs, so finishTest
        // does not queue a new refresh while paused.
        this.handler.removeCallbacks(this.refreshTask);
        if (this.testing) {
            // Leaving the screen ends any run, because a run needs this screen open throughout.
            this.finishTest("Stopped: the test needs this screen open the whole time.");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        // Runs refreshTask once right away on the main handler.
        this.handler.post(this.refreshTask);
    }

    public final SpannableString styledLabel(final String value, final String detail) {
        // The value keeps the TextView's own style. From value.length() on, the space and the
        // detail get size 14 with the dip flag set, the muted colour and sans-serif.
        final String text = Helpers.concatThree(value, " ", detail);
        final SpannableString styled = new SpannableString((CharSequence)text);
        (styled).setSpan((Object)new AbsoluteSizeSpan(14, true), value.length(), styled.length(), 33);
        (styled).setSpan((Object)new ForegroundColorSpan(this.pal.mutedText), value.length(), styled.length(), 33);
        (styled).setSpan((Object)new TypefaceSpan("sans-serif"), value.length(), styled.length(), 33);
        return styled;
    }

    /**
     * Adds one equal-width column (weight 1) with a muted label above a large value in tabular
     * figures, preceded by a one-pixel divider unless first is true.
     */
    public final void addStat(final LinearLayout row, final String label, final String value, final String unit, final boolean first) {
        // Thin divider between stats.
        if (!first) {
            final View separator = this.ui.makeDivider();
            final ViewGroup.MarginLayoutParams sepLp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            sepLp.setMarginEnd(this.ui.toPx(10));
            row.addView(separator, sepLp);
        }
        final LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.addView(ThemedViews.makeText(this.ui, label, this.pal.mutedText, 12.0f, 8));
        final CharSequence shown;
        // A null value shows an en dash and no unit.
        if (value == null) {
            shown = "\u2013";
        }
        else {
            // The unit follows the value directly and is shrunk to 12 and muted from
            // value.length() on, e.g. "42" and "%" give 42% with a small %.
            final SpannableString styled = new SpannableString(value.concat(unit));
            styled.setSpan(new AbsoluteSizeSpan(12, true), value.length(), styled.length(), 33);
            styled.setSpan(new ForegroundColorSpan(this.pal.mutedText), value.length(), styled.length(), 33);
            shown = styled;
        }
        final TextView v = ThemedViews.makeText(this.ui, shown, 0, 18.0f, 2);
        v.setFontFeatureSettings("tnum");
        col.addView((View) v);
        row.addView((View) col, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * Does nothing unless a run is going, so a second call, such as from onPause after a back
     * press has already stopped the run, changes nothing.
     */
    public final void finishTest(final String reason) {
        if (this.testing) {
            this.testing = false;
            this.note = reason;
            // Samples are reloaded from storage for this mode and replace the in-memory list; a
            // null result gives an empty list.
            final Collection c = AppUtils.loadSamples(this, this.mode);
            final ArrayList l = new ArrayList<>(c == null ? EmptyList.INSTANCE : c);
            this.samples = l;
            // The window is restored first, then render rebuilds root from a fresh reading with
            // the stop reason as the note.
            this.exitFullscreen();
            this.render(this.readBattery());
            if (this.resumed) {
                // Any queued refresh is removed first so only one stays pending, and the next one
                // runs 5000 ms later.
                this.handler.removeCallbacks(this.refreshTask);
                this.handler.postDelayed(this.refreshTask, 5000L);
            }
        }
    }
}
