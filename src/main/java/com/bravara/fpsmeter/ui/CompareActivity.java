/*
 * onCreate loads both sessions from the ids in extras "a" and "b". If either is missing, it stops
 * after a short message. Otherwise it adds a chart card, a figures table and a summary sentence,
 * in that order. The first session is drawn in the accent colour and the second in the secondary
 * accent, and row uses the same two colours for its column headers so the table matches the chart.
 * whatChanged builds the sentence from the two reports alone, and section supplies the shared gap
 * below each card.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.core.CompareDialog;
import app.core.DeviceDiagnostics;
import app.core.GraphView;
import app.core.OverlayStyle;
import app.core.Palette;
import app.core.SessionReport;
import app.core.SwitchCallable;
import app.core.TagStore;
import app.core.ThemedViews;

/**
 * Two saved sessions side by side (extras "a" and "b"): their FPS over time in one chart, the
 * main figures in two columns, and a sentence of what changed. The Pro check is made by the
 * report screen before this opens.
 */
public final class CompareActivity extends Activity {
    /** Read by the dispatchers that act on this screen; no flags are defined. */
    public static final int state = 0;

    public Palette palette;
    public ThemedViews ui;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        palette = DeviceDiagnostics.getThemeMode(this);
        DeviceDiagnostics.applyThemeBars(this, palette);
        ui = new ThemedViews(this, palette);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(ui.makeScrollPage(root));
        root.addView(ui.makeToolbar(CompareDialog.makeText(ui, "Compare", 0, 20.0f, 2), new SwitchCallable(this, (byte) 5)));
        SessionReport a = OverlayStyle.loadSession(this, getIntent().getStringExtra("a"));
        SessionReport b = OverlayStyle.loadSession(this, getIntent().getStringExtra("b"));
        // Either id may point to a report deleted since it was picked; the page then holds only
        // the toolbar and this message.
        if (a == null || b == null) {
            root.addView(CompareDialog.makeText(ui, "One of these reports is no longer here.", palette.textSecondary, 14.0f, 8));
            return;
        }
        int colorA = palette.accent, colorB = palette.secondaryAccent;
        LinearLayout chart = ThemedViews.makeCard(ui);
        // Both per-second FPS arrays go into one GraphView, with their colours in the same order
        // as the table columns.
        chart.addView(new GraphView(this, palette, a.fpsPerSecond, b.fpsPerSecond, colorA, colorB), new LinearLayout.LayoutParams(-1, ui.toPx(180)));
        root.addView(chart, section());

        LinearLayout table = ThemedViews.makeCard(ui);
        // The header row leaves the label column empty and names the columns in the chart's
        // colours.
        table.addView(row("", "First", "Second", true));
        table.addView(row("Game", a.label, b.label, false));
        // Medium date style in the device's locale; only the day is shown, not the time.
        DateFormat date = DateFormat.getDateInstance(DateFormat.MEDIUM);
        table.addView(row("Date", date.format(new Date(a.startWallMs)), date.format(new Date(b.startWallMs)), false));
        table.addView(row("Length", ReportActivity.formatDuration(a.durationSeconds()), ReportActivity.formatDuration(b.durationSeconds()), false));
        table.addView(row("Average FPS", ReportActivity.formatNumber(a.avgFps, 1), ReportActivity.formatNumber(b.avgFps, 1), false));
        table.addView(row("1% low", ReportActivity.formatNumber(a.low1Fps, 0), ReportActivity.formatNumber(b.low1Fps, 0), false));
        table.addView(row("Stability", ReportActivity.formatNumber(a.stabilityPct, 0) + "%", ReportActivity.formatNumber(b.stabilityPct, 0) + "%", false));
        table.addView(row("Drops", String.valueOf(a.drops.size()), String.valueOf(b.drops.size()), false));
        table.addView(row("Stutters", String.valueOf(a.stutters.size()), String.valueOf(b.stutters.size()), false));
        table.addView(row("CPU max", ReportActivity.formatNumber(a.cpuMaxC, 0) + "\u00b0", ReportActivity.formatNumber(b.cpuMaxC, 0) + "\u00b0", false));
        table.addView(row("Battery max", ReportActivity.formatNumber(a.batteryMaxC, 1) + "\u00b0", ReportActivity.formatNumber(b.batteryMaxC, 1) + "\u00b0", false));
        table.addView(row("Power avg", ReportActivity.formatNumber(a.avgWatts, 2) + " W", ReportActivity.formatNumber(b.avgWatts, 2) + " W", false));
        // Each column reads the tags stored for its session id and passes that session's charged
        // flag along for formatting.
        table.addView(row("Tags", TagStore.format(TagStore.read(this, a.sessionId), a.chargedDuring), TagStore.format(TagStore.read(this, b.sessionId), b.chargedDuring), false));
        root.addView(table, section());

        TextView what = CompareDialog.makeText(ui, whatChanged(a, b), 0, 14.0f, 10);
        what.setPadding(ui.toPx(4), 0, ui.toPx(4), 0);
        root.addView(what);
    }

    /**
     * The second session against the first: FPS (a change of 1 or more), 1 % low, stutters, CPU
     * heat (0.5° or more) and power (0.1 W or more); "About the same." when nothing moved.
     */
    public static String whatChanged(SessionReport a, SessionReport b) {
        ArrayList<String> parts = new ArrayList<>();
        // Each difference is second minus first, so a positive value means the second session is
        // higher.
        double fps = b.avgFps - a.avgFps;
        // Example: 58.2 against 61.7 gives 3.5, which passes the threshold and prints as "4 FPS
        // more on average"; a change of 0.6 is left out.
        if (Math.abs(fps) >= 1) parts.add(String.format(Locale.US, "%.0f FPS %s on average", Math.abs(fps), fps > 0 ? "more" : "fewer"));
        double low = b.low1Fps - a.low1Fps;
        // "%%" prints a literal percent sign.
        if (Math.abs(low) >= 1) parts.add(String.format(Locale.US, "1%% low %s by %.0f", low > 0 ? "up" : "down", Math.abs(low)));
        int st = b.stutters.size() - a.stutters.size();
        // Stutters are counts, so any difference at all is reported.
        if (st != 0) parts.add(Math.abs(st) + (st > 0 ? " more" : " fewer") + " stutters");
        // Temperature and power can be null; when either session lacks the value, that comparison
        // is skipped rather than reported.
        if (a.cpuMaxC != null && b.cpuMaxC != null && Math.abs(b.cpuMaxC - a.cpuMaxC) >= 0.5) {
            parts.add(String.format(Locale.US, "CPU %.1f\u00b0 %s at most", Math.abs(b.cpuMaxC - a.cpuMaxC), b.cpuMaxC < a.cpuMaxC ? "cooler" : "hotter"));
        }
        if (a.avgWatts != null && b.avgWatts != null && Math.abs(b.avgWatts - a.avgWatts) >= 0.1) {
            parts.add(String.format(Locale.US, "%.1f W %s power", Math.abs(b.avgWatts - a.avgWatts), b.avgWatts < a.avgWatts ? "less" : "more"));
        }
        // Parts keep the order above, for example "The second session: 4 FPS more on average, 2
        // fewer stutters."
        return parts.isEmpty() ? "About the same." : "The second session: " + String.join(", ", parts) + ".";
    }

    public final LinearLayout row(String label, String first, String second, boolean header) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Header rows get no top padding and smaller 12 sp text, so they sit close above the first
        // data row.
        row.setPadding(0, ui.toPx(header ? 0 : 5), 0, ui.toPx(5));
        float sp = header ? 12.0f : 13.5f;
        // Weights of 1.2, 1 and 1 give the label column a little more width than each value
        // column.
        row.addView(CompareDialog.makeText(ui, label, palette.textSecondary, sp, 8), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f));
        row.addView(CompareDialog.makeText(ui, first, header ? palette.accent : 0, sp, header ? 8 : 10), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        row.addView(CompareDialog.makeText(ui, second, header ? palette.secondaryAccent : 0, sp, header ? 8 : 10), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return row;
    }

    public final LinearLayout.LayoutParams section() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shared by the chart and table cards for a 10 dp gap below each.
        lp.bottomMargin = ui.toPx(10);
        return lp;
    }
}
