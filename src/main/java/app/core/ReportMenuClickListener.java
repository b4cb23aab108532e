/*
 * Click handler that shows a popup menu anchored to the clicked view, listing the strings in
 * menuItems in their list order. It keeps the report screen's chart, the three ChartSeries
 * options, the title view, the container, the extras map and the regex holder only to hand them to
 * a new ReportMenuListener, which handles the chosen item. A new menu and listener are built on
 * every click, so the current contents of menuItems are read at each tap.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ReportMenuClickListener implements View.OnClickListener {
   public final ReportActivity activity;
   public final ArrayList menuItems;
   public final RegexHolder regexHolder;
   public final ArrayList items;
   public final ChartSeries labelOptions;
   public final LineChartView chart;
   public final ChartSeries secondLabelOptions;
   public final TextView titleView;
   public final LinearLayout container;
   public final HashMap extras;
   public final ChartSeries thirdLabelOptions;

   public ReportMenuClickListener(ReportActivity activity, ArrayList menuItems, RegexHolder regexHolder, ArrayList items, ChartSeries labelOptions, LineChartView chart, ChartSeries secondLabelOptions, TextView titleView, LinearLayout container, HashMap extras, ChartSeries thirdLabelOptions) {
      this.activity = activity;
      this.menuItems = menuItems;
      this.regexHolder = regexHolder;
      this.items = items;
      this.labelOptions = labelOptions;
      this.chart = chart;
      this.secondLabelOptions = secondLabelOptions;
      this.titleView = titleView;
      this.container = container;
      this.extras = extras;
      this.thirdLabelOptions = thirdLabelOptions;
   }

   @Override
   public final void onClick(View v) {
      ReportActivity activity = this.activity;
      PopupMenu menu = new PopupMenu(activity, v);
      Iterator iterator = this.menuItems.iterator();

      while(iterator.hasNext()) {
         // Each entry is cast to String and added as a title only, so every item gets id 0 and can
         // be told apart only by its title.
         menu.getMenu().add((String)iterator.next());
      }

      menu.setOnMenuItemClickListener(new ReportMenuListener(this.regexHolder, this.items, this.labelOptions, this.chart, this.secondLabelOptions, this.titleView, activity, this.container, this.extras, this.thirdLabelOptions));
      menu.show();
   }
}
