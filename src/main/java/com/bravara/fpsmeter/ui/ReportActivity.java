/*
 * onCreate reads the Pro state once, loads the session named by extra "id" into report, and calls
 * render. render clears root and rebuilds the whole page from report and chartsEnabled. The cards
 * come in a fixed order: the time line, the FPS figures, then either the Pro cards or a one-line
 * notice, then the tag chips and the action buttons. perSecondChart builds one LineChartView with
 * a mode menu and a legend around applySeriesMode, which swaps the chart's lines and rebuilds the
 * legend on each pick. The static helpers format durations, numbers and times, and build the
 * tag-chip rows used by the tag editor.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.Action;
import app.core.AxisLabelFormatter;
import app.core.ChartBand;
import app.core.ChartMarker;
import app.core.ChartTheme;
import app.core.LineChartView;
import app.core.ClickDispatcher;
import app.core.ClickHandler;
import app.core.CompareDialog;
import app.core.DeviceDiagnostics;
import app.core.FlowLayout;
import app.core.FpsChartView;
import app.core.FpsDrop;
import app.core.IndexedDouble;
import app.core.ChartSeries;
import app.core.LicenseChecker;
import app.core.Minute;
import app.core.OverlayStyle;
import app.core.Palette;
import app.core.RegexHolder;
import app.core.ReportAction;
import app.core.ReportActionListener;
import app.core.ReportMenuClickListener;
import app.core.ReportTask;
import app.core.SessionReport;
import app.core.TagStore;
import app.core.ThemedViews;
import app.core.Transformer;
import app.core.UnitValue;
import app.core.UpdateManager;
import app.core.ViewCallback;

/**
 * One saved session report (extra "id", files/sessions/&lt;id&gt;.json): when and how long, the FPS
 * figures (average, maintained, most common, lowest, stability, drops and stutters), and with Pro
 * the temperatures, power, battery and the per-minute chart; tags, Copy, Delete, Export and
 * Compare. Export and Compare check Pro again when tapped.
 */
public final class ReportActivity extends Activity {
    /** Read by the dispatchers that act on this screen; no flags are defined. */
    public static final int ZERO_VALUE = 0;
    public static final int state = 0;
    public static final int initMarker = 0;
    public static final int defaultState = 0;

    public Palette palette;
    public ThemedViews ui;
    /** Pro: temperatures, power, battery and charts are shown, and export/compare may open. */
    public boolean chartsEnabled;
    public Typeface mediumTypeface;
    public SessionReport report;
    public LinearLayout root;
    /**
     * The formats are built once per activity. clockTimeAmPm formats the start and end times, and
     * clockTime formats the per-minute labels.
     */
    public final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public final DateFormat clockTimeAmPm = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public final DateFormat clockTime = new SimpleDateFormat("H:mm", Locale.getDefault());
    public final DateFormat clockWithSeconds = new SimpleDateFormat("H:mm:ss", Locale.getDefault());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        palette = DeviceDiagnostics.getThemeMode(this);
        DeviceDiagnostics.applyThemeBars(this, palette);
        ui = new ThemedViews(this, palette);
        // Read once here; render uses this stored flag rather than checking again.
        chartsEnabled = LicenseChecker.hasValidSignature(this);
        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(ui.makeScrollPage(root));
        // May be null when the id names no readable report, and render handles that case.
        report = OverlayStyle.loadSession(this, getIntent().getStringExtra("id"));
        render();
    }

    public final void render() {
        root.removeAllViews();
        SessionReport r = report;
        // The toggle shows a sun in dark mode and a moon otherwise.
        TextView theme = createTextView(this, palette.dark ? "\u2600" : "\u263e", 0, 18.0f, 10);
        theme.setPadding(dp(10), dp(6), dp(10), dp(6));
        theme.setOnClickListener(new ClickHandler(this, (byte) 8));
        String title = r != null ? r.label : "Report";
        root.addView(ui.makeToolbar(CompareDialog.makeText(ui, title, 0, 20.0f, 2), () -> {
            finish();
            return UnitValue.INSTANCE;
        }, theme));
        if (r == null) {
            // A deleted or unreadable report: the notification or list row outlived it.
            root.addView(CompareDialog.makeText(ui, "This report is no longer here.", palette.textSecondary, 14.0f, 8));
            return;
        }
        Date start = new Date(r.startWallMs);
        // The clock times follow the device locale, and the duration comes from formatDuration, so
        // a 90-second session ends in "1 min".
        String when = dateFormat.format(start) + " \u00b7 " + clockTimeAmPm.format(start) + " \u2013 "
                + clockTimeAmPm.format(new Date(r.endWallMs)) + " \u00b7 " + formatDuration(r.durationSeconds());
        TextView whenView = createTextView(this, when, palette.textSecondary, 13.0f, 8);
        whenView.setPadding(dp(2), 0, 0, dp(10));
        root.addView(whenView);

        LinearLayout fps = ThemedViews.makeCard(ui);
        // Only the first figure passes true, which gives the card's first row its smaller top
        // padding.
        fps.addView(figure("Average FPS", formatNumber(r.avgFps, 1), true));
        // Maintained, most common and lowest are whole numbers printed as they are, while average
        // and 1% low go through formatNumber.
        fps.addView(figure("Maintained", String.valueOf(r.maintainedFps), false));
        fps.addView(figure("Most common", String.valueOf(r.mostCommonFps), false));
        fps.addView(figure("Lowest", String.valueOf(r.minFps), false));
        fps.addView(figure("1% low", formatNumber(r.low1Fps, 0), false));
        fps.addView(figure("Stability", formatNumber(r.stabilityPct, 0) + "%", false));
        fps.addView(figure("Drops", String.valueOf(r.drops.size()), false));
        fps.addView(figure("Stutters", String.valueOf(r.stutters.size()), false));
        root.addView(fps, section());

        if (chartsEnabled) {
            LinearLayout heat = ThemedViews.makeCard(ui);
            heat.addView(figure("CPU max", formatNumber(r.cpuMaxC, 0) + "\u00b0C", true));
            heat.addView(figure("Body max", formatNumber(r.skinMaxC, 0) + "\u00b0C", false));
            heat.addView(figure("Battery max", formatNumber(r.batteryMaxC, 0) + "\u00b0C", false));
            heat.addView(figure("Power avg", formatNumber(r.avgWatts, 2) + " W", false));
            heat.addView(figure("Battery", (r.batteryStartPct != null ? r.batteryStartPct : "\u2013") + "% \u2192 "
                    + (r.batteryEndPct != null ? r.batteryEndPct : "\u2013") + "%", false));
            // The throttled row appears only when maxThermalStatus reached 3 or more.
            if (r.maxThermalStatus >= 3) heat.addView(figure("Throttled", r.throttledSeconds + "s", false));
            root.addView(heat, section());
            root.addView(perSecondChart(r), section());
            ArrayList<Minute> minutes = minutes(r, clockTime);
            // A per-minute chart needs at least two minutes with counted seconds, so shorter
            // sessions show only the per-second chart.
            if (minutes.size() >= 2) {
                FpsChartView chart = new FpsChartView(this, palette);
                chart.setPoints(minutes);
                chart.setTitle(new ViewCallback(this, r, minutes, (byte) 1));
                LinearLayout chartCard = ThemedViews.makeCard(ui);
                chartCard.addView(CompareDialog.makeText(ui, "FPS by minute", 0, 14.0f, 2));
                chartCard.addView(chart, new LinearLayout.LayoutParams(-1, dp(170)));
                root.addView(chartCard, section());
            }
        } else {
            root.addView(createTextView(this, "Temperatures, power, battery and charts are in Pro.", palette.textSecondary, 13.0f, 8), section());
        }

        // The stored tags and the charged flag give the list of labels, and these chips get no
        // click action.
        List tags = TagStore.describe(TagStore.read(this, r.sessionId), r.chargedDuring);
        FlowLayout chips = new FlowLayout(this, dp(6));
        for (Object tag : tags) chips.addView(ui.makeChipButton((String) tag, false, true, null));
        // The chip after the tags is the only one with an action, and its text changes when there
        // are no tags yet.
        chips.addView(ui.makeChipButton(tags.isEmpty() ? "+ Tags" : "Edit tags", false, false, new ReportAction(this, r, (byte) 2)));
        root.addView(chips, section());

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.addView(ui.makeButton("Copy", false, new ReportAction(this, r, (byte) 0)));
        actions.addView(ui.makeButton("Delete", false, new ReportAction(this, r, (byte) 1)));
        // Export and Compare get no listener from makeButton; ReportActionListener is set on each
        // of them afterwards.
        TextView export = ui.makeButton("Export", true, null);
        export.setOnClickListener(new ReportActionListener(this, r, (byte) 0));
        actions.addView(export);
        TextView compare = ui.makeButton("Compare", false, null);
        compare.setOnClickListener(new ReportActionListener(this, r, (byte) 1));
        actions.addView(compare);
        // The margins are set after every button is added, so each child already has LinearLayout
        // params from its parent. The last button gets the end margin too.
        for (int i = 0; i < actions.getChildCount(); i++) {
            ((LinearLayout.LayoutParams) actions.getChildAt(i).getLayoutParams()).setMarginEnd(dp(6));
        }
        root.addView(actions, section());
    }

    /**
     * The per-second chart (Pro): FPS on the left axis with the drops shaded and the lowest second
     * marked, and on the right the readings the series menu picks (heat, power or CPU use); a tap
     * on a legend entry highlights or dims its line.
     */
    public final LinearLayout perSecondChart(SessionReport r) {
        LinearLayout card = ThemedViews.makeCard(ui);
        LineChartView chart = new LineChartView(this, new ChartTheme(palette));
        chart.leftFromZero = true;
        chart.xLabel = new AxisLabelFormatter(this, r, (byte) 2);
        chart.readoutTitle = new ViewCallback(chart, this, r, (byte) 2);
        // Excluded seconds become NaN, so the lowest-second search below skips them.
        double[] fps = new double[r.fpsPerSecond.length];
        int lowest = 0;
        for (int i = 0; i < fps.length; i++) {
            fps[i] = r.excludedSeconds.contains(i) ? Double.NaN : r.fpsPerSecond[i];
            // lowest starts at 0 and moves off it if fps[0] is NaN. For {NaN, 50, 42, 55} it goes
            // 0, 1, 2, and the marker reads "lowest 42".
            if (!Double.isNaN(fps[i]) && (Double.isNaN(fps[lowest]) || fps[i] < fps[lowest])) lowest = i;
        }
        ArrayList<ChartBand> bands = new ArrayList<>();
        // The alert colour with its alpha replaced by 0x33, so 0xFFE53935 becomes 0x33E53935 and
        // the drops are shaded faintly.
        for (Object d : r.drops) bands.add(new ChartBand(((FpsDrop) d).startSec, ((FpsDrop) d).lengthSec, palette.alert & 0xffffff | 0x33000000));
        chart.bands = bands;
        // Skipped for an empty session, and for one where every second is excluded, since lowest
        // then stays on a NaN at 0.
        if (fps.length > 0 && !Double.isNaN(fps[lowest])) chart.marker = new ChartMarker(lowest, "lowest " + (int) fps[lowest]);
        // Flags: 8 left axis, 64 highlighted, 256 titled by the label.
        ChartSeries fpsLine = new ChartSeries("FPS", fps, palette.accent, "", 0, "", 8 | 64 | 256);
        ChartSeries cpu = new ChartSeries("CPU", UpdateManager.alignToFrames(r, r.cpuSeries), palette.secondaryAccent, "\u00b0", 0, "", 64 | 256);
        ChartSeries battery = new ChartSeries("Battery", UpdateManager.alignToFrames(r, r.batterySeries), palette.tertiaryAccent, "\u00b0", 1, "", 64 | 256);
        ChartSeries power = new ChartSeries("Power", UpdateManager.alignToFrames(r, r.wattsSeries), palette.tertiaryAccent, " W", 2, "", 64 | 256);
        ChartSeries cpuUse = new ChartSeries("CPU use", UpdateManager.alignToFrames(r, r.cpuUsageSeries), palette.secondaryAccent, "%", 0, "", 64 | 256);
        HashMap<String, List<ChartSeries>> byMode = new HashMap<>();
        // The keys must match the strings in modes exactly, because applySeriesMode looks the
        // picked title up here.
        byMode.put("FPS and heat", java.util.Arrays.asList(fpsLine, cpu, battery));
        byMode.put("FPS and power", java.util.Arrays.asList(fpsLine, power));
        byMode.put("FPS and CPU use", java.util.Arrays.asList(fpsLine, cpuUse));
        // The list order is the menu order, and its first entry is the mode applied when the page
        // opens.
        ArrayList<String> modes = new ArrayList<>(java.util.Arrays.asList("FPS and heat", "FPS and power", "FPS and CPU use"));
        TextView title = createTextView(this, "", 0, 14.0f, 2);
        LinearLayout legend = new LinearLayout(this);
        legend.setOrientation(LinearLayout.HORIZONTAL);
        // Holds the current mode title, which applySeriesMode writes on each pick.
        RegexHolder mode = new RegexHolder();
        ArrayList<ChartSeries> all = new ArrayList<>(java.util.Arrays.asList(fpsLine, cpu, battery, power, cpuUse));
        // The menu listener gets the same chart, title, legend and series objects, so a later pick
        // reapplies a mode to what is already on screen.
        title.setOnClickListener(new ReportMenuClickListener(this, modes, mode, all, fpsLine, chart, cpu, title, legend, byMode, battery));
        applySeriesMode(mode, all, fpsLine, chart, cpu, title, this, legend, byMode, battery, modes.get(0));
        card.addView(title);
        // The height comes from the chart's own heightDp, converted here to pixels.
        card.addView(chart, new LinearLayout.LayoutParams(-1, dp(chart.heightDp)));
        card.addView(legend);
        return card;
    }

    /** Per-minute FPS: average and lowest of the counted seconds; a drop starting in it is an alert, a stutter a warning. */
    public static ArrayList<Minute> minutes(SessionReport r, DateFormat clock) {
        ArrayList<Minute> out = new ArrayList<>();
        int[] fps = r.fpsPerSecond;
        // Windows of 60 seconds, the last one possibly short: 130 seconds gives minutes 0, 1 and 2
        // over [0,60), [60,120) and [120,130).
        for (int m = 0; m * 60 < fps.length; m++) {
            int from = m * 60, to = Math.min(fps.length, from + 60), counted = 0, low = Integer.MAX_VALUE;
            double sum = 0;
            for (int s = from; s < to; s++) {
                if (r.excludedSeconds.contains(s)) continue;
                counted++;
                sum += fps[s];
                low = Math.min(low, fps[s]);
            }
            // A minute whose seconds are all excluded is skipped, so the output can have gaps in
            // m, and low is never passed on while still at Integer.MAX_VALUE.
            if (counted == 0) continue;
            boolean alert = false, warning = false;
            // A minute is marked only when a drop starts in it; a drop that began in the previous
            // minute does not flag the next one.
            for (Object d : r.drops) alert |= ((FpsDrop) d).startSec >= from && ((FpsDrop) d).startSec < to;
            for (Object st : r.stutters) warning |= ((IndexedDouble) st).index >= from && ((IndexedDouble) st).index < to;
            // The average divides by the counted seconds, not by 60, so excluded seconds and a
            // short last minute do not pull it down.
            out.add(new Minute(m, from, sum / counted, counted, low, alert, warning, clock.format(timeAt(r, from))));
        }
        return out;
    }

    /** A label on the left and a value on the right; the first row of a card has no divider. */
    public final View figure(String label, String value, boolean first) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The first row gets 2 dp of top padding instead of 6, so the card does not open with a
        // gap.
        row.setPadding(0, dp(first ? 2 : 6), 0, dp(2));
        TextView l = createTextView(this, label, palette.textSecondary, 13.5f, 8);
        row.addView(l, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView v = createTextView(this, value, 0, 15.0f, 2);
        v.setTypeface(mediumTypeface);
        row.addView(v);
        return row;
    }

    public final LinearLayout.LayoutParams section() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        return lp;
    }

    public final int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp is 27.5
        // and becomes 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A rounded rectangle in the fill colour, with a 1 dp stroke when one is given. */
    public final Drawable roundedBackground(int fill, int radiusDp, Integer stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(radiusDp));
        if (stroke != null) d.setStroke(dp(1), stroke);
        return d;
    }

    public static TextView createTextView(ReportActivity activity, CharSequence text, int color, float sp, int flags) {
        return CompareDialog.makeText(activity.ui, text, color, sp, flags);
    }

    /** The export sheet's radio dot: a filled accent ring when selected, else a grey ring. */
    public static Drawable radioIndicator(ReportActivity activity, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // Colour 0 is transparent, so an unselected dot is only a ring in the secondary text
        // colour.
        d.setColor(selected ? activity.palette.accent : 0);
        d.setStroke(activity.dp(2), selected ? activity.palette.accent : activity.palette.textSecondary);
        return d;
    }

    /** "45 s", "12 min" or "1 h 5 min". */
    public static String formatDuration(long seconds) {
        // Negative input clamps to "0 s". Seconds past a whole minute are dropped, so 125 gives "2
        // min" and 3599 gives "59 min".
        if (seconds < 60) return Math.max(0, seconds) + " s";
        long min = seconds / 60;
        return min >= 60 ? (min / 60) + " h " + (min % 60) + " min" : min + " min";
    }

    /** The number with the given decimals (dot as the mark); "\u2013" when there is none. */
    public static String formatNumber(Double value, int decimals) {
        if (value == null || value.isNaN()) return "\u2013";
        // Locale.US keeps the dot on devices whose locale uses a comma; 59.96 with one decimal
        // gives "60.0".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** The wall time of a second of the session. */
    public static Date timeAt(SessionReport report, int second) {
        // 1000L makes the product a long, so large second values do not overflow int before the
        // addition.
        return new Date(report.startWallMs + second * 1000L);
    }

    /**
     * The series menu of the per-second chart: the picked title becomes the mode, the chart shows
     * the series stored under it, and the label names it.
     */
    public static void applySeriesMode(RegexHolder mode, ArrayList items, ChartSeries primary, LineChartView chart, ChartSeries secondary,
                                       TextView label, ReportActivity activity, LinearLayout legend, HashMap seriesByTitle, ChartSeries tertiary, String menuTitle) {
        mode.value = menuTitle;
        label.setText(menuTitle + " \u25be");
        Object lines = seriesByTitle.get(menuTitle);
        // When no list is stored under the title, the previous lines stay on the chart.
        if (lines instanceof List) chart.lines = (List) lines;
        // One legend entry per line of the mode, dimmed while its line is not highlighted.
        legend.removeAllViews();
        // The legend is built from chart.lines after the swap, so it lists what the chart will
        // draw even when the title had no entry.
        for (Object o : chart.lines) {
            ChartSeries line = (ChartSeries) o;
            TextView entry = createTextView(activity, "\u25cf " + line.label, line.color, 12.0f, 8);
            entry.setPadding(0, activity.dp(4), activity.dp(12), 0);
            // A highlighted line's entry is fully opaque and the others are at 0.4.
            // ClickDispatcher receives the line, its entry and the chart.
            entry.setAlpha(line.highlighted ? 1.0f : 0.4f);
            entry.setOnClickListener(new ClickDispatcher(line, entry, chart, (byte) 2));
            legend.addView(entry);
        }
        // The cache is cleared before invalidate so the next draw starts from the new set of
        // lines.
        chart.pathCache = null;
        chart.invalidate();
    }

    /** One chip per option; the selected one is filled. Tapping runs ReportTask, which rebuilds the chips. */
    public static void fillTagChips(FlowLayout target, List items, ThemedViews ui, Action current, Transformer onPick) {
        target.removeAllViews();
        // The current value is read once per rebuild. A chip is filled only when its text equals
        // that value, so a null current leaves none filled.
        Object selected = current.invoke();
        for (Object item : items) {
            String text = (String) item;
            target.addView(ui.makeChipButton(text, text.equals(selected), false, new ReportTask(onPick, current, text, target, items, ui)));
        }
    }

    /** A titled row of tag chips in the tag editor. */
    public static void addTagSection(LinearLayout parent, CompareDialog ui, ReportActivity activity, String title, List items, Action current, Transformer onPick) {
        // The header goes first, then a new FlowLayout with 6 dp spacing that fillTagChips fills.
        parent.addView(CompareDialog.makeHeader(ui, title, null, 6));
        FlowLayout chips = new FlowLayout(activity, activity.dp(6));
        fillTagChips(chips, items, (ThemedViews) ui, current, onPick);
        parent.addView(chips);
    }
}
