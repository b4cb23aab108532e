/*
 * Runs and displays a whole-device throttling test screen by rebuilding every view under root from
 * a few state fields: running, samples, stopReason and durationMinutes. onCreate restores saved
 * samples and the chosen duration, then calls buildContent. stopTest ends a run by clearing the
 * flags, removing tickTask from the handler and dropping keep-screen-on, then reloads the saved
 * samples and rebuilds. onPause calls stopTest whenever a run is active, so a run never continues
 * in the background. Buttons hand their clicks to ButtonAction objects, each created with its own
 * byte code.
 */
package com.bravara.fpsmeter.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import app.core.ButtonAction;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.EmptyList;
import app.core.LicenseChecker;
import app.core.ListUtils;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.PollRunnable;
import app.core.BatteryChart;
import app.core.Helpers;
import app.core.Triple;
import app.core.ThemedViews;
import app.core.ThermalSample;
import app.core.Pair;

public final class ThrottleTestActivity extends Activity {
   public static final int DEFAULT_MODE;
   public ThemedViews ui;
   public Palette pal;
   public LinearLayout root;
   public boolean running;
   /**
    * Measured on the SystemClock.elapsedRealtime base, because buildContent subtracts it from that
    * clock to get the elapsed time.
    */
   public long startTimeMs;
   /**
    * Volatile so that once the main thread sets it, any other thread reading the flag sees the
    * change; stopTest and onDestroy set it.
    */
   public volatile boolean stopped;
   public long lastTickMs;
   /**
    * tickCount at the last sample, so each sample's rate covers only its own window.
    */
   public long lastCount;
   public long lastSampleMs;
   public String stopReason;
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Only the duration buttons in buildContent set this, to 15 or 30. It drives the headline
    * target and the chart's x span of durationMinutes * 60 seconds.
    */
   public int durationMinutes = 15;
   public final AtomicLong tickCount = new AtomicLong();
   /**
    * Its size is shown in the running description, as in "All 8 cores at work".
    */
   public List cores = EmptyList.INSTANCE;
   /**
    * stopTest and onCreate replace this with a new list copied from the saved samples, instead of
    * editing it in place.
    */
   public ArrayList<ThermalSample> samples = new ArrayList<>();
   public final PollRunnable tickTask = new PollRunnable(this, (byte) 10);

   static {
      DEFAULT_MODE = 0;
   }

   /**
    * Clears root first, so each call replaces the previous screen instead of adding to it. That
    * lets every state change simply call this again.
    */
   public final void buildContent() {
      root.removeAllViews();
      View title = ui.makeTitleRow(ThemedViews.makeText$default(ui, "Throttling test", 0, 20.0F, 2),
            new ButtonAction(this, (byte) 0));
      title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), title.getPaddingRight(), ui.toPx(4));
      root.addView(title);
      String description = "Every CPU core works flat out for 15 or 30 minutes. The line shows how much of its top speed the phone keeps as it heats up: near 100% is a phone that stays cool, a drop is throttling.";
      // The test itself is only available with Pro on a genuine build
      if (LicenseChecker.hasValidSignature(this) && PhoneChecks.isGenuineBuild(this)) {
         int elapsedSec;
         if (running) {
            // Whole seconds since the start; for example, 125,400 ms elapsed becomes 125 s, and
            // the headline reads "2:05 of 15:00".
            elapsedSec = (int) ((SystemClock.elapsedRealtime() - startTimeMs) / 1000L);
         } else {
            elapsedSec = 0;
         }
         Integer recentScore = DeviceDiagnostics.recentScore(samples);
         // The headline shows the running clock during a run, otherwise the last score, otherwise
         // a placeholder.
         String headline = running
               ? elapsedSec / 60 + ":" + String.format("%02d", elapsedSec % 60) + " of " + durationMinutes + ":00"
               : recentScore != null ? recentScore + "% kept" : "Not tested yet";
         TextView headlineView = ThemedViews.makeText$default(ui, headline, 0,
               !running && recentScore == null ? 22.0F : 30.0F, 2);
         // Tabular figures give every digit the same width, so the clock text does not shift
         // sideways as it ticks.
         headlineView.setFontFeatureSettings("tnum");
         headlineView.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
         root.addView(headlineView);

         // A stop reason takes priority over the running text, which takes priority over the
         // result summary. If the test is idle with fewer than three samples, the generic
         // description stays.
         if (stopReason != null) {
            description = stopReason;
         } else if (running) {
            description = Helpers.concatStringIntString("All ", cores.size(),
                  " cores at work. Keep this screen open; the phone will get warm.");
         } else if (samples.size() >= 3) {
            Integer finalScore = DeviceDiagnostics.recentScore(samples);
            if (finalScore != null) {
               int kept = finalScore;
               Integer minScore = DeviceDiagnostics.minPercentage(samples);
               // If no minimum is available, the lowest value falls back to the final score.
               int lowest = minScore != null ? minScore.intValue() : kept;
               // Index of the first reading below 85%, or -1 if none
               Iterator iterator = DeviceDiagnostics.toPercentages(samples).iterator();
               int firstDrop = 0;
               while (true) {
                  if (!iterator.hasNext()) {
                     firstDrop = -1;
                     break;
                  }
                  if (((Number) iterator.next()).intValue() < 85) {
                     break;
                  }
                  firstDrop++;
               }
               // Converts the first low reading's sec field to whole minutes. A drop at 50 s gives
               // 0 minutes, and Math.max below then shows it as 1.
               Integer dropMinute = firstDrop >= 0 ? samples.get(firstDrop).sec / 60 : null;
               String dropText = dropMinute != null
                     ? Helpers.concatStringIntString(" It first dropped below 85% after about ", Math.max(1, dropMinute.intValue()), " min.")
                     : "";
               List<Double> temps = new ArrayList<>();
               for (ThermalSample sample : samples) {
                  Double tempC = sample.tempC;
                  if (tempC != null) {
                     temps.add(tempC);
                  }
               }
               Double maxTemp = ListUtils.maxOrNull(temps);
               String tempText = "";
               if (maxTemp != null) {
                  // Locale.US keeps the decimal point a dot whatever the device language is.
                  tempText = String.format(Locale.US, " Battery reached %.1f\u00b0.", maxTemp.doubleValue());
               }
               String verdict;
               // Puts the final score into one of four bands. For example, kept 82 fails the 90
               // check, passes the 75 check and gives "Throttles a little".
               if (kept >= 90) {
                  verdict = "Hardly throttles";
               } else if (kept >= 75) {
                  verdict = "Throttles a little";
               } else if (kept >= 60) {
                  verdict = "Throttles";
               } else {
                  verdict = "Throttles a lot";
               }
               description = verdict + ": it kept " + kept + "% of its top speed at the end (lowest " + lowest + "%)."
                     + dropText + tempText;
            } else {
               description = "Too short to tell. Let it run the whole time.";
            }
         }

         TextView descriptionView = ThemedViews.makeText$default(ui, description, pal.mutedText, 13.0F, 8);
         descriptionView.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(12));
         descriptionView.setLineSpacing(0.0F, 1.15F);
         root.addView(descriptionView);

         // The chart appears only from two samples on. Its x span is the full planned run in
         // seconds, not just the elapsed time.
         if (samples.size() >= 2) {
            LinearLayout chartCard = ThemedViews.makeCardLayout(ui);
            Context context = chartCard.getContext();
            BatteryChart chart = new BatteryChart(context, pal, samples, durationMinutes * 60, (byte) 1);
            chartCard.addView(chart, new LinearLayout.LayoutParams(-1, ui.toPx(150)));
            root.addView(chartCard);
         }

         if (!samples.isEmpty()) {
            LinearLayout statsCard = ThemedViews.makeCardLayout(ui);
            statsCard.setOrientation(LinearLayout.HORIZONTAL);
            Integer minScore = DeviceDiagnostics.minPercentage(samples);
            // An en dash stands in when no minimum can be computed.
            String lowestText = minScore != null ? String.valueOf(minScore.intValue()) : "\u2013";
            Triple lowestCell = new Triple("Lowest", lowestText, "% of top");

            List<Double> temps = new ArrayList<>();
            for (ThermalSample sample : samples) {
               Double tempC = sample.tempC;
               if (tempC != null) {
                  temps.add(tempC);
               }
            }
            Double maxTemp = ListUtils.maxOrNull(temps);
            String maxTempText = "\u2013";
            if (maxTemp != null) {
               maxTempText = String.format(Locale.US, "%.1f", maxTemp.doubleValue());
            }
            Triple tempCell = new Triple("Temp max", maxTempText, "\u00b0 battery");

            Double hotMinutes;
            if (samples.isEmpty()) {
               hotMinutes = null;
            } else {
               int hotCount = 0;
               for (ThermalSample sample : samples) {
                  if (sample.thermal >= 2) {
                     hotCount++;
                  }
               }
               // Each reading covers 10 seconds
               hotMinutes = hotCount * 10 / 60.0;
            }
            String hotText;
            if (hotMinutes != null) {
               hotText = String.format(Locale.US, "%.1f", hotMinutes.doubleValue());
            } else {
               hotText = "0";
            }

            statsCard.addView(ThemedViews.makeStatsRow$default(ui,
                  CollectionUtilsKt.listOf(new Triple[]{lowestCell, tempCell, new Triple("Hot", hotText, "min throttled")}),
                  0.0F, 6), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(statsCard);
         }

         // During a run only the Stop button is added. The early return skips the duration choice,
         // the start button and the hint.
         if (running) {
            root.addView(ui.makePrimaryButton("Stop", false, new ButtonAction(this, (byte) 2)), bottomParams());
            return;
         }

         LinearLayout durationRow = new LinearLayout(this);
         durationRow.setOrientation(LinearLayout.HORIZONTAL);
         durationRow.setPadding(0, 0, 0, ui.toPx(10));
         // Each duration button is shown as selected when it matches durationMinutes.
         durationRow.addView(ThemedViews.makeButton$default(ui, "15 minutes", durationMinutes == 15,
               new ButtonAction(this, (byte) 3), 4));
         TextView thirtyButton = ThemedViews.makeButton$default(ui, "30 minutes", durationMinutes == 30,
               new ButtonAction(this, (byte) 4), 4);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         params.setMarginStart(ui.toPx(8));
         durationRow.addView(thirtyButton, params);
         root.addView(durationRow);

         // The label switches to "Test again" once any samples exist.
         root.addView(ui.makePrimaryButton(samples.isEmpty() ? "Start the test" : "Test again", true,
               new ButtonAction(this, (byte) 5)), bottomParams());

         TextView hint = ThemedViews.makeText$default(ui,
               "For a fair comparison: same room, no case, not on the charger, and let the phone cool first.",
               pal.hintText, 12.5F, 8);
         hint.setPadding(ui.toPx(4), 0, ui.toPx(4), ui.toPx(8));
         root.addView(hint);
         return;
      }

      // Reached only when the signature or genuine-build check fails. It shows the upsell instead
      // of the test.
      TextView proTitle = ThemedViews.makeText$default(ui, "The throttling test is in Pro.", 0, 20.0F, 2);
      proTitle.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(4));
      root.addView(proTitle);

      TextView proDescription = ThemedViews.makeText$default(ui,
            "Every CPU core works flat out for 15 or 30 minutes. The line shows how much of its top speed the phone keeps as it heats up: near 100% is a phone that stays cool, a drop is throttling.",
            pal.mutedText, 13.0F, 8);
      proDescription.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
      proDescription.setLineSpacing(0.0F, 1.15F);
      root.addView(proDescription);

      root.addView(ui.makePrimaryButton("Get Pro", true, new ButtonAction(this, (byte) 1)), bottomParams());
   }

   /**
    * Builds a new full-width, wrap-height params object with a bottom margin of ui.toPx(10) for
    * each bottom button, so no two views share one instance.
    */
   public final LinearLayout.LayoutParams bottomParams() {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = ui.toPx(10);
      return params;
   }

   /**
    * Does nothing when no run is active, so a second call, for example from onPause after Stop,
    * has no effect.
    */
   public final void stopTest(String reason) {
      if (!running) {
         return;
      }
      stopped = true;
      running = false;
      handler.removeCallbacks(tickTask);
      // The screen is kept on only for the run.
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      stopReason = reason;
      // Replaces the in-memory samples with what was saved. A missing pair or a null sample list
      // gives an empty list.
      Pair saved = PhoneChecks.loadThrottleSamples(this);
      List savedSamples;
      if (saved == null || (savedSamples = (List) saved.second) == null) {
         savedSamples = EmptyList.INSTANCE;
      }
      samples = new ArrayList<>(savedSamples);
      // The rebuild shows stopReason as the description in place of the result summary.
      buildContent();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      pal = DeviceDiagnostics.getThemeMode(this);
      ui = new ThemedViews(this, pal);
      root = new LinearLayout(this);
      setContentView(ui.makeScrollPage(root));
      Pair saved = PhoneChecks.loadThrottleSamples(this);
      if (saved != null) {
         // Restores the saved readings and the duration they were taken with. This way the last
         // result and chart reappear when the screen is opened.
         samples = new ArrayList<>((Collection) saved.second);
         durationMinutes = ((Number) saved.first).intValue();
      }
      buildContent();
   }

   @Override
   public final void onDestroy() {
      stopped = true;
      super.onDestroy();
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Leaving the screen ends the run. The reason given here becomes the description on the
      // rebuilt screen.
      if (running) {
         stopTest("Stopped: the test needs this screen open the whole time.");
      }
   }
}
