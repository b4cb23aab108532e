/*
 * onCreate sets up the palette, the view helpers and the root, then draws the page once from the
 * saved history. Every onResume starts a worker thread with BatteryHistoryRunnable, which posts
 * refreshViews back when it finishes. refreshViews clears the root and rebuilds every section from
 * loadBatteryHistory, so it can run again and again without stacking views. mah formats the
 * capacity figures for both the facts card and the list rows.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.BatteryChartView;
import app.core.BatteryHealthEntry;
import app.core.BatteryHistoryActions;
import app.core.BatteryHistoryRunnable;
import app.core.DeviceDiagnostics;
import app.core.KeyComparator;
import app.core.Palette;
import app.core.PhoneInfoPage;
import app.core.ThemedViews;

/**
 * The "Battery health" screen: records today's fuel-gauge entry on a worker thread, then shows the
 * newest health, a chart of health over time, one row per kept entry (gauge reads and charge-test
 * estimates), and a button that opens the charge test to measure the capacity.
 */
public final class BatteryHistoryActivity extends Activity {
    public ThemedViews ui;
    public Palette pal;
    public LinearLayout root;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        this.pal = DeviceDiagnostics.getThemeMode(this);
        this.ui = new ThemedViews(this, this.pal);
        this.root = new LinearLayout(this);
        setContentView(this.ui.makeScrollPage(this.root));
        // Drawing here shows the saved history at once; the reading started in onResume replaces
        // it later through another refreshViews.
        refreshViews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The gauge read may go through the shell, so it runs off the UI thread; the runnable posts
        // refreshViews back when it is done.
        new Thread(new BatteryHistoryRunnable(this, (byte) 0)).start();
    }

    /** Rebuilds the page from the saved history. */
    public final void refreshViews() {
        // Clearing first lets refreshViews run on each resume without duplicating the toolbar and
        // cards.
        this.root.removeAllViews();
        View header = this.ui.makeToolbar(ThemedViews.makeText(this.ui, "Battery health", 0, 20.0f, 2),
                new BatteryHistoryActions(this, (byte) 0));
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop(), header.getPaddingRight(), this.ui.toPx(4));
        this.root.addView(header);

        List<BatteryHealthEntry> history = DeviceDiagnostics.loadBatteryHistory(this);
        // The chart needs a health value on every point, in day order.
        ArrayList<BatteryHealthEntry> withHealth = new ArrayList<>();
        for (BatteryHealthEntry entry : history) {
            if (entry.healthPct != null) {
                withHealth.add(entry);
            }
        }
        Collections.sort(withHealth, new KeyComparator((byte) 0));
        // After sorting, the last element is the newest entry with a health value. An empty list
        // leaves newest null, which switches the headline and intro to the no-capacity wording.
        BatteryHealthEntry newest = withHealth.isEmpty() ? null : withHealth.get(withHealth.size() - 1);

        // The headline is larger, 30 sp against 20 sp, only when it shows a figure.
        TextView headline = ThemedViews.makeText(this.ui,
                newest != null ? newest.healthPct + "% health" : "Health not known yet", 0,
                newest != null ? 30.0f : 20.0f, 2);
        // Tabular figures give every digit the same width.
        headline.setFontFeatureSettings("tnum");
        headline.setPadding(this.ui.toPx(2), this.ui.toPx(4), 0, 0);
        this.root.addView(headline);
        String intro = newest != null
                ? "How much charge the battery holds now, against what it held new. Below 80% a battery is worn."
                : "This phone doesn't report its battery capacity. Run the charging test to measure it.";
        TextView introView = ThemedViews.makeText(this.ui, intro, this.pal.bodyText, 13.0f, 8);
        introView.setPadding(this.ui.toPx(2), this.ui.toPx(2), this.ui.toPx(2), this.ui.toPx(10));
        introView.setLineSpacing(0.0f, 1.15f);
        this.root.addView(introView);

        // Facts of the newest entry of any source, with or without a health value.
        BatteryHealthEntry latest = history.isEmpty() ? null : history.get(history.size() - 1);
        // Unlike newest, latest is the last stored entry whether or not it has a health value, so
        // an entry without health can still fill the facts card.
        if (latest != null) {
            LinearLayout facts = this.ui.makePaddedCard();
            facts.addView(this.ui.makeRow("Holds now", null, mah(latest.fullMah), false, null));
            facts.addView(this.ui.makeRow("When new", null, mah(latest.designMah), true, null));
            facts.addView(this.ui.makeRow("Charge cycles", null,
                    latest.cycles != null ? String.valueOf(latest.cycles) : "\u2013", true, null));
            this.root.addView(facts);
        }

        // A line needs two points, so with zero or one health entry the chart card is left out.
        if (withHealth.size() >= 2) {
            LinearLayout chartCard = ThemedViews.makeCardLayout(this.ui);
            chartCard.addView(new BatteryChartView(this, this.pal, withHealth),
                    new LinearLayout.LayoutParams(-1, this.ui.toPx(140)));
            this.root.addView(chartCard);
        }

        if (!history.isEmpty()) {
            this.root.addView(ThemedViews.makeLabeledRow(this.ui, "History", "newest first", 4));
            LinearLayout list = this.ui.makePaddedCard();
            // Walking from the end lists the entries newest first. The fourth makeRow argument is
            // false only for the first row drawn, as it is for "Holds now" in the facts card.
            for (int i = history.size() - 1; i >= 0; i--) {
                BatteryHealthEntry entry = history.get(i);
                // Any source other than "charge" is labelled as a fuel-gauge read.
                String detail = mah(entry.fullMah) + " of " + mah(entry.designMah)
                        + (entry.cycles != null ? " \u00b7 " + entry.cycles + " cycles" : "")
                        + " \u00b7 " + ("charge".equals(entry.source) ? "charging test" : "fuel gauge");
                list.addView(this.ui.makeRow(PhoneInfoPage.formatDate(entry.day), detail,
                        entry.healthPct != null ? entry.healthPct + "%" : "\u2013", i < history.size() - 1, null));
            }
            this.root.addView(list);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = this.ui.toPx(10);
        this.root.addView(this.ui.makePrimaryButton("Measure the capacity", true,
                new BatteryHistoryActions(this, (byte) 1)), params);
    }

    public static String mah(Integer value) {
        // Locale.US fixes the grouping mark, so 4500 becomes "4,500 mAh" on any device; null gives
        // the dash.
        return value != null ? String.format(Locale.US, "%,d mAh", value) : "\u2013";
    }
}
