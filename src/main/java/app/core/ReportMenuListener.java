/*
 * Popup menu click handler for the report screen. It captures the chart, its series, the labels
 * and the containers it works on, and hands them, with the clicked item's title, to
 * ReportActivity.applySeriesMode.
 */
package app.core;

import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReportMenuListener implements PopupMenu.OnMenuItemClickListener {
   public final RegexHolder options;
   public final ArrayList items;
   public final ChartSeries primarySeries;
   public final LineChartView chart;
   public final ChartSeries secondarySeries;
   public final TextView label;
   public final ReportActivity activity;
   public final LinearLayout container;
   public final HashMap seriesMap;
   public final ChartSeries tertiarySeries;

   /**
    * All references are stored as given; the listener holds no other state.
    */
   public ReportMenuListener(RegexHolder options, ArrayList items, ChartSeries primarySeries, LineChartView chart, ChartSeries secondarySeries, TextView label, ReportActivity activity, LinearLayout container, HashMap seriesMap, ChartSeries tertiarySeries) {
      this.options = options;
      this.items = items;
      this.primarySeries = primarySeries;
      this.chart = chart;
      this.secondarySeries = secondarySeries;
      this.label = label;
      this.activity = activity;
      this.container = container;
      this.seriesMap = seriesMap;
      this.tertiarySeries = tertiarySeries;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      int zeroValue = ReportActivity.ZERO_VALUE;
      String title = String.valueOf(item.getTitle());
      // The title picks the series mode; String.valueOf turns a null title into "null" rather than
      // throwing.
      ReportActivity.applySeriesMode(this.options, this.items, this.primarySeries, this.chart, this.secondarySeries, this.label, this.activity, this.container, this.seriesMap, this.tertiarySeries, title);
      // Returning true tells PopupMenu the click was handled.
      return true;
   }
}
