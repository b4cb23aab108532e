/*
 * Builds the whole screen for the long gaming test from scratch on every render, choosing one of
 * four views: a Pro prompt when the signature or build checks fail, a live view while
 * OverlayService has an active session, a report for a selected finished run, or the setup form.
 * onCreate picks the mode and the run to show, then onResume starts a one-second loop that calls
 * renderScreen until onPause stops it. The fields compareRun, cooler, graphics and endurance carry
 * user choices between renders, since every render clears root and rebuilds it. Helper methods add
 * charts, stat tiles, the per-game table, choice rows and the earlier-runs list to root.
 */
package com.bravara.fpsmeter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.OverlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.PhoneChecks;
import app.core.ProAccess;
import app.core.AppUtils;
import app.core.BatteryGameTask;
import app.core.ShellProvider;
import app.core.ServiceState;
import app.core.ChoiceAction;
import app.core.ChoiceHandler;
import app.core.ClickAction;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.FlowLayout;
import app.core.GameRunAction;
import app.core.GameRunRefreshTask;
import app.core.Helpers;
import app.core.LicenseChecker;
import app.core.ListUtils;
import app.core.IndexedItem;
import app.core.OverlaySession;
import app.core.OverlayStartAction;
import app.core.Pair;
import app.core.Palette;
import app.core.Run;
import app.core.RunAction;
import app.core.RunChartView;
import app.core.RunStore;
import app.core.SamplePoint;
import app.core.Segment;
import app.core.SettingClickListener;
import app.core.ThemedViews;
import app.core.ActionTask;

/**
 * Long gaming test. While a test runs, the screen follows the overlay's session: the time so far,
 * the game being recorded, charts, games, markers and a button to end it. For a finished run it is
 * the report: summary, charts, totals, games, markers, a comparison with another run and earlier runs.
 * Otherwise it is the setup screen: stop condition, setup for comparing runs, battery and permission
 * checks, and the start button.
 */
public final class GameRunActivity extends Activity
{
  /** Read by the dispatchers that act on this screen; no flags are defined. */
  public static final int DEFAULT_FLAGS = 0;

  /**
   * Theme-aware view factory built in onCreate from palette; every helper builds its views through
   * it.
   */
  public ThemedViews ui;
  public Palette palette;
  /**
   * Container inside the scroll page; renderScreen empties it and refills it each time, so nothing
   * added to it outlives one render.
   */
  public LinearLayout root;
  public Run run;
  /**
   * Fixed in onCreate as run == null; renderScreen reads it to decide between the report and the
   * setup view.
   */
  public boolean noRunSelected;
  /**
   * Run chosen for comparison; each report render checks it against the current candidates and
   * ignores it if it is no longer one.
   */
  public Run compareRun;
  /**
   * Three states: null means nothing chosen, so neither Off nor On is highlighted in the Cooler
   * row.
   */
  public Boolean cooler;
  /**
   * Null means no Graphics option is highlighted.
   */
  public String graphics;
  /**
   * Either "extreme" or "endurance"; onCreate overwrites this default from the run or the intent.
   */
  public String mode = "extreme";
  /**
   * Drives which stop option is highlighted; onCreate derives it from mode.
   */
  public boolean endurance = true;

  /**
   * Bound to the main looper so the refresher touches views on the UI thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  // Re-renders the screen while the activity is in front so the status ticker moves.
  public final Runnable refresher = new Runnable()
  {
    @Override
    public void run()
    {
      // Rebuilds the whole view tree, which is what advances the live elapsed time and picks up
      // new samples.
      renderScreen();
      // Reposts itself, giving one render per second until onPause removes it.
      handler.postDelayed(this, 1000);
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Palette must exist before ThemedViews, which is built from it.
    palette = DeviceDiagnostics.getThemeMode(this);
    ui = new ThemedViews(this, palette);
    root = new LinearLayout(this);
    setContentView(ui.makeScrollPage(root));
    // An id in the "run" extra asks for that stored run; without one the mode comes from the
    // "mode" extra.
    String id = getIntent().getStringExtra("run");
    if(id != null)
    {
      // loadRun may return null for an unknown id; the mode then falls back to the extra, and to
      // "extreme" if that is missing too.
      run = RunStore.loadRun(this, id);
      // A run carries its mode; a fresh start names it explicitly instead.
      if(run != null) { mode = run.mode; } else { mode = getIntent().getStringExtra("mode"); if(mode == null) { mode = "extreme"; } }
    }
    else { mode = getIntent().getStringExtra("mode"); if(mode == null) { mode = "extreme"; } }
    // Only the exact string "endurance" turns endurance on; any other mode, including an
    // unexpected one, leaves it false.
    endurance = "endurance".equals(mode);
    // No specific run asked for: show the first finished run of this mode.
    if(run == null)
    {
      Run last = null;
      // Takes the first match in loadRuns order and needs an endReason, so runs without one are
      // never picked here.
      for(Run r : RunStore.loadRuns(this)) { if(r.mode.equals(mode) && r.endReason != null) { last = r; break; } }
      run = last;
    }
    // Set once; renders afterwards depend on this flag rather than checking run again.
    noRunSelected = run == null;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Posted rather than called directly, so the first render happens on the next loop pass after
    // resume.
    handler.post(refresher);
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    // Without this the loop would keep rebuilding a hidden screen every second.
    handler.removeCallbacks(refresher);
  }

  public final void renderScreen()
  {
    // Clears the previous render; every branch below starts from an empty root.
    root.removeAllViews();
    final boolean live = OverlayService.running;
    // Static state of OverlayService; a non-null session decides the live branch further down,
    // whatever run this activity holds.
    final OverlaySession session = OverlayService.activeRun;

    // Header: title and a back action.
    String titleMode = session != null ? session.sessionKey : mode;
    // While live, the title follows the session's key, not this screen's mode, so it names the
    // test that is really running.
    String title = "endurance".equals(titleMode) ? "Gaming Endurance" : "Extreme Gaming Test";
    View header = ui.makeToolbar(ThemedViews.makeTextDefaults(ui, title, 0, 20f, 2), new ActionTask(session, this, (byte) 9));
    // Only the bottom padding changes, to 4dp; the other sides keep what the toolbar set.
    header.setPadding(header.getPaddingLeft(), header.getPaddingTop(), header.getPaddingRight(), ui.toPx(4));
    root.addView(header);

    // Long gaming tests need Pro.
    if(!LicenseChecker.hasValidSignature(this) || !ProAccess.isVerified(this))
    {
      TextView proTitle = ThemedViews.makeTextDefaults(ui, "Long gaming tests are in Pro.", 0, 20f, 2);
      proTitle.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(4));
      root.addView(proTitle);
      root.addView(makeNote(this, ("endurance".equals(mode)
      ? "Play from a full battery down to 20% and see how long the phone lasts gaming. Each game you play gets its own report; battery and heat are kept the whole time."
      : "Play as many games as you like, one after another. Each game gets its own report; battery and heat are kept the whole time, lobby and loading included.")));
      root.addView(ui.makePrimaryButton("Get Pro", true, new GameRunAction(this, (byte) 3)), sectionParams());
      return;
    }

    if(session != null)
    {
      // === A test is running: follow it. ===
      Run snap = OverlaySession.snapshot(session);
      IndexedItem current = session.currentSegment;
      String game = current != null ? current.item.host : null;
      // Splits the elapsed time into a main part and a second part; an empty second part leaves
      // only "so far" after the first.
      Pair<String, String> at = AppUtils.timeParts(snap);

      root.addView(makeTitle(styleHeadline(at.first, at.second.length() > 0 ? at.second + " so far" : "so far"), 30));

      // Three cases: a current segment means a game is recording; no segments yet means nothing
      // has started; otherwise the test is between games.
      String where;
      if(game != null) { where = "Recording " + game + ". Tap the overlay to mark a moment or end the test."; }
      else if(snap.segments.isEmpty()) { where = "Open a game: the test follows whatever game is on screen."; }
      else { where = "Between games. Open the next game, or end the test from the overlay."; }
      // intValue drops any fraction of the stop level for display.
      if(snap.stopAtPct != null) { where += " Ends by itself at " + snap.stopAtPct.intValue() + "%."; }
      root.addView(makeNote(this, where));

      // Fewer than two points cannot make a line, so charts wait until a second sample arrives.
      if(snap.points.size() >= 2) { addRunCharts(snap); }
      if(!snap.segments.isEmpty()) { addGameList(snap); }
      String marks = AppUtils.describeMarkers(snap.markers);
      if(marks.length() > 0)
      {
        root.addView(ThemedViews.makeLabeledRow(ui, "Marked", null, 6));
        LinearLayout marksCard = ThemedViews.makeCard(ui);
        marksCard.addView(ThemedViews.makeTextDefaults(ui, marks, 0, 14f, 10));
        root.addView(marksCard);
      }

      // Returning here keeps the report and setup views from also being drawn under the live one.
      root.addView(ui.makePrimaryButton("End the test", false, new OverlayStartAction(this, snap, (byte) 1)), sectionParams());
      return;
    }

    // noRunSelected takes priority over a loaded run, sending the screen to setup.
    final Run r = noRunSelected ? null : this.run;
    if(r != null)
    {
      Pair<String, String> at = AppUtils.timeParts(r);
      ArrayList<Segment> segs = r.segments;
      ArrayList<SamplePoint> pts = r.points;

      root.addView(makeTitle(styleHeadline(at.first, at.second), 30));

      String summary;
      // 600 seconds is the 10-minute minimum; shorter runs get a fixed message and no numbers.
      if(r.durationSeconds() < 600)
      {
        summary = "Too short to measure. Play for at least 10 minutes; an hour or more tells you much more.";
      }
      else
      {
        Double drain = AppUtils.batteryDrainPerHour(pts);
        int gamesN = segs.size();
        Double peakBat = AppUtils.maxBatteryTemp(pts);
        ArrayList<String> more = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // A null drain has two causes, told apart by mostlyOnCharger: charging during the run or
        // too little battery used.
        sb.append(drain == null
        ? (AppUtils.mostlyOnCharger(pts) ? "On the charger most of the time, so the battery rate can't be read" : "Under 2% used, too little to read the battery rate")
        : "About " + DeviceDiagnostics.roundToInt(drain) + "% an hour")
        .append(gamesN == 0 ? "" : gamesN == 1 ? " in " + segs.get(0).label : " across " + gamesN + " games");
        // Only warmth, if measured; never "not measured".
        if(peakBat != null)
        {
          sb.append(", battery ").append(String.format(Locale.US,"%.1f",peakBat.doubleValue())).append("\u00b0 at most");
          Segment hottest = null;
          // Keeps the segment with the highest batMaxC; segments without a reading are skipped,
          // and with strict > the first of equal maxima wins.
          for(Segment sgg : segs) { if(sgg.batMaxC != null && (hottest == null || sgg.batMaxC > hottest.batMaxC)) { hottest = sgg; } }
          // Naming the hottest game only helps when there was more than one to choose from.
          if(hottest != null && gamesN > 1) { sb.append(" (").append(hottest.label).append(")"); }
        }
        sb.append(".");
        more.add(sb.toString());
        // The setup the run was recorded with.
        String conditions = AppUtils.describeSettings(r);
        // describeSettings returns null when there is no setup to describe, and the sentence is
        // then left out.
        if(conditions != null) { more.add(conditions + "."); }
        if(drain != null)
        {
          Number perHour = AppUtils.batteryDrainPerHour(pts);
          // 80 percentage points over the hourly rate gives hours, times 3600 gives seconds, the
          // unit durationSeconds also passes to formatDuration. At 20% an hour: 80 / 20 × 3600 =
          // 14400 s, i.e. four hours.
          Integer fullMin = perHour != null ? DeviceDiagnostics.roundToInt(80.0 / perHour.doubleValue() * 3600) : null;
          // Project the 100%→20% time unless the run actually went from a full battery down to its stop level.
          String onTwenty;
          boolean madeIt = false;
          if(r.mode.equals("endurance"))
          {
            SamplePoint firstPt = ListUtils.firstOrNull(r.points);
            Integer startPct = firstPt != null ? firstPt.pct : null;
            // A missing first reading counts as 0, so only a start at 99% or more counts as a full
            // battery.
            if((startPct != null ? startPct : 0) >= 99)
            {
              SamplePoint lastPt = ListUtils.lastOrNull(r.points);
              Integer endPct = lastPt != null ? lastPt.pct : null;
              // A missing last reading counts as 100, never reaching the stop. Example: start 100,
              // end 20, stopAtPct null → 20 <= 20, so the measured time is reported instead of a
              // projection.
              madeIt = (endPct != null ? endPct : 100) <= (r.stopAtPct != null ? r.stopAtPct : 20);
            }
          }
          if(madeIt) { onTwenty = "From full to " + (r.stopAtPct != null ? r.stopAtPct : 20) + "% took " + AppUtils.formatDuration(r.durationSeconds()) + "."; }
          else { onTwenty = "From 100% to 20% would take about " + AppUtils.formatDuration(fullMin) + " like this."; }
          more.add(onTwenty);
        }
        // Appended only when a rate was shown, so it is not added alongside the "on the charger"
        // sentence that already explains the missing rate.
        if(AppUtils.mostlyOnCharger(pts) && drain != null) { more.add("Time on the charger is left out of the battery numbers."); }
        // The summary sentences are joined with single spaces.
        summary = ListUtils.joinToString(more, " ", null, 62);
      }
      // The stored end reason is appended after the summary so the note also says how the run
      // stopped.
      root.addView(makeNote(this, summary + (r.endReason != null ? (" " + r.endReason) : "")));

      // Charts, then the totals, then the game list.
      if(pts.size() >= 2) { addRunCharts(r); }

      // Horizontal card of three equal columns; addStat puts dividers between them.
      LinearLayout stats = ThemedViews.makeCard(ui);
      stats.setOrientation(LinearLayout.HORIZONTAL);
      Double fpsAvg = AppUtils.averageFps(segs);
      String fpsText = null;
      // A null average leaves fpsText null, which addStat shows as a dash.
      if(fpsAvg != null) { fpsText = Integer.valueOf(DeviceDiagnostics.roundToInt(fpsAvg)).toString(); }
      // first is true only for the leftmost tile, so no divider goes before it.
      addStat(stats, "Avg FPS", fpsText, "", true);
      Double drain = AppUtils.batteryDrainPerHour(pts);
      String drainText = null;
      if(drain != null) { drainText = Integer.valueOf(DeviceDiagnostics.roundToInt(drain)).toString(); }
      addStat(stats, "Per hour", drainText, "%", false);
      ArrayList<Double> cpuTemps = new ArrayList<Double>();
      for(SamplePoint sp : pts) { if(sp.cpuC != null) { cpuTemps.add(sp.cpuC); } }
      // Maximum over the CPU readings that exist; a run with none leaves cpuText null.
      Number cpuMax = ListUtils.maxValue(cpuTemps);
      String cpuText = null;
      // The maximum is shown with no decimals, while the battery maximum elsewhere keeps one.
      if(cpuMax != null) { cpuText = String.format(Locale.US,"%.0f",cpuMax.doubleValue()); }
      addStat(stats, "CPU max", cpuText, "\u00b0", false);
      root.addView(stats);

      if(!segs.isEmpty()) { addGameList(r); }
      String markerText = AppUtils.describeMarkers(r.markers);
      if(markerText.length() > 0)
      {
        root.addView(ThemedViews.makeLabeledRow(ui, "Marked", null, 6));
        LinearLayout markerCard = ThemedViews.makeCard(ui);
        markerCard.addView(ThemedViews.makeTextDefaults(ui, markerText, 0, 14f, 10));
        root.addView(markerCard);
      }

      // Compare with another finished run of at least 10 minutes.
      ArrayList<Run> others = new ArrayList<Run>();
      // Candidates leave out the run on screen, runs without an endReason and runs under 600
      // seconds, the same limit the summary uses.
      for(Run o : RunStore.loadRuns(this)) { if(!o.id.equals(r.id) && o.endReason != null && o.durationSeconds() >= 600) { others.add(o); } }
      if(!others.isEmpty())
      {
        root.addView(ThemedViews.makeLabeledRow(ui, "Compare", null, 6));
        // Keep the chosen run only while it is still one of the candidates.
        Run picked = compareRun;
        if(picked != null)
        {
          boolean listed = false;
          // Compares by id, since the lists are reloaded from RunStore and may hold different
          // objects for the same run.
          for(Run o : others) { if(o.id.equals(picked.id)) { listed = true; break; } }
          if(!listed) { picked = null; }
        }
        LinearLayout cmp = ui.makePaddedCard();
        if(picked != null)
        {
          ArrayList<String> diffs = new ArrayList<String>();
          // Each difference is the current run minus the other run; a difference below its
          // threshold is left out, so close results read "about the same".
          Double bt = AppUtils.maxBatteryTemp(pts), ot = AppUtils.maxBatteryTemp(picked.points);
          // Example: 41.2° here and 43.0° there differ by 1.8, over the 0.5 limit, giving "battery
          // 1.8° cooler at most".
          if(bt != null && ot != null && Math.abs(bt - ot) >= 0.5) { diffs.add("battery " + String.format(Locale.US,"%.1f",Math.abs(bt - ot)) + "\u00b0 " + (bt < ot ? "cooler" : "hotter") + " at most"); }
          Double oa = AppUtils.averageFps(segs), ob = AppUtils.averageFps(picked.segments);
          // Example: averages 58.4 and 55.0 differ by 3.4, at least 1, and oa is larger, so the
          // line says "more".
          if(oa != null && ob != null && Math.abs(oa - ob) >= 1) { diffs.add(DeviceDiagnostics.roundToInt(Math.abs(oa - ob)) + " FPS " + (oa > ob ? "more" : "fewer") + " on average"); }
          Double pa = AppUtils.batteryDrainPerHour(pts), pb = AppUtils.batteryDrainPerHour(picked.points);
          // Less drain per hour here reads as "less battery"; both runs need a measurable rate.
          if(pa != null && pb != null && Math.abs(pa - pb) >= 1) { diffs.add(DeviceDiagnostics.roundToInt(Math.abs(pa - pb)) + "% an hour " + (pa < pb ? "less" : "more") + " battery"); }
          String cond = AppUtils.describeSettings(r);
          String lead = cond != null ? (cond + ", compared with the other run") : "Compared with the other run";
          TextView ct = ThemedViews.makeTextDefaults(ui, diffs.isEmpty() ? lead + ": about the same." : lead + ": " + ListUtils.joinToString(diffs, ", ", null, 62) + ".", 0, 13.5f, 10);
          ct.setPadding(0, ui.toPx(10), 0, ui.toPx(8));
          ct.setLineSpacing(0, 1.15f);
          cmp.addView(ct);
          // The Change row gives the refresh task the current run and the candidate list so
          // another run can be picked.
          cmp.addView(ui.makeRow("Other run", describeRun(picked), "Change", true, new GameRunRefreshTask(this, r, others, (byte) 0)));
        }
        else
        {
          // Shown when no valid run is picked; the same task with a different code handles the
          // first pick.
          cmp.addView(ui.makeRow("Compare with another run", "Cooler off vs on, High vs Medium\u2026", "Pick", false, new GameRunRefreshTask(this, r, others, (byte) 1)));
        }
        root.addView(cmp);
      }

      root.addView(ui.makePrimaryButton("Test again", true, new GameRunAction(this, (byte) 2)), sectionParams());
      // The report's own run is skipped in the earlier-runs list.
      addEarlierRuns(r.id);
      return;
    }

    // === No run yet: setup ===
    root.addView(makeTitle(run == null ? "Not tested yet" : "New run", 20));
    String intro = "endurance".equals(mode)
    ? "Play from a full battery down to 20% and see how long the phone lasts gaming. Each game you play gets its own report; battery and heat are kept the whole time."
    : "Play as many games as you like, one after another. Each game gets its own report; battery and heat are kept the whole time, lobby and loading included.";
    root.addView(makeNote(this, intro));

    // Registering a null receiver returns the last sticky battery broadcast without subscribing;
    // it can be null.
    Intent bat = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    BatteryManager bm = getSystemService(BatteryManager.class);
    // Clamped into 0–100, so an out-of-range read shows as 0 or 100.
    int batPct = PhoneChecks.clampInt(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), 0, 100);
    // Any non-zero plugged value counts as on the charger, whatever the power source.
    boolean onUsb = (bat != null ? bat.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0) != 0;
    // The reader must report READY to count as connected.
    boolean connected = ShellProvider.NULL_CALLBACK.getStats(this).getState() == ServiceState.READY;
    boolean canDraw = Settings.canDrawOverlays(this);
    // --- Stop condition: where the test ends on its own ---
    root.addView(ThemedViews.makeLabeledRow(ui, "Stop when", null, 6));
    // List order matters: the position in this list is the index RunAction hands to the stop
    // listener, battery first at 0 and manual stop at 1.
    List<Pair<String, Boolean>> stopOrder = CollectionUtilsKt.listOf(new Pair[] { new Pair<String, Boolean>("Battery reaches 20%", endurance), new Pair<String, Boolean>("I stop it", !endurance) });
    SettingClickListener chooseStop = new SettingClickListener(this, (byte) 0);
    FlowLayout fm = new FlowLayout(this, ui.toPx(6));
    int ix = 0;
    // ix is incremented after each button so each RunAction keeps its own position.
    for(Pair<String, Boolean> p : stopOrder) { fm.addView(ThemedViews.makeButton(ui, p.first, p.second, new RunAction(chooseStop, ix, this), 4)); ix++; }
    fm.setPadding(0, 0, 0, ui.toPx(10));
    root.addView(fm);

    root.addView(ThemedViews.makeLabeledRow(ui, "Setup, for comparing runs", null, 6));
    LinearLayout setup = ui.makePaddedCard();
    List<String> coolerOptions = CollectionUtilsKt.listOf(new String[] {"Off", "On"});
    // With cooler null, selected is null and no option matches it, so both buttons show
    // unselected.
    addChoiceRow(setup, this, "Cooler", coolerOptions, cooler == null ? null : (cooler ? "On" : "Off"), false, new SettingClickListener(this, (byte) 1));
    // The divider separates this row from the Cooler row above it; the first row takes none.
    addChoiceRow(setup, this, "Graphics", CollectionUtilsKt.listOf(new String[] {"Low", "Medium", "High", "Ultra"}), graphics, true, new SettingClickListener(this, (byte) 2));
    LinearLayout batWrap = new LinearLayout(setup.getContext()); batWrap.setOrientation(LinearLayout.VERTICAL);
    batWrap.addView(ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    LinearLayout batRow = new LinearLayout(batWrap.getContext()); batRow.setOrientation(LinearLayout.HORIZONTAL); batRow.setGravity(Gravity.CENTER_VERTICAL);
    batRow.setMinimumHeight(ui.toPx(48));
    Helpers.addLayoutView(0, -2, 1f, batRow, ThemedViews.makeTextDefaults(ui, "Battery now", 0, 14f, 10));
    // Endurance cannot start on the charger; extreme can, so only the endurance case says it.
    if("endurance".equals(mode) && onUsb) { batRow.addView(ui.makePill("Unplug to start")); }
    else { batRow.addView(ThemedViews.makeTextDefaults(ui, batPct + "%" + (onUsb ? " \u00b7 on the charger" : ""), palette.primary, 13.5f, 8)); }

    batWrap.addView(batRow); setup.addView(batWrap);

    // Each missing requirement adds a row with its own action; both rows can appear together.
    if(!connected) { setup.addView(ui.makeRow("Connection", "Needed for FPS in each game", "Set up", true, new GameRunAction(this, (byte) 0))); }
    if(!canDraw) { setup.addView(ui.makeRow("Display over other apps", "The overlay runs the test", "Allow", true, new GameRunAction(this, (byte) 1))); }
    root.addView(setup);

    root.addView(ThemedViews.makeLabeledRow(ui, "While it runs", null, 6));
    LinearLayout howItWorks = ThemedViews.makeCard(ui);
    TextView howText = ThemedViews.makeTextDefaults(ui, "Tap the overlay to mark a moment: Fight, Loading or Stutter. Switching games starts the next part by itself. End stops the test (tap it twice).", palette.muted, 13f, 8);
    howText.setLineSpacing(0, 1.15f);
    howItWorks.addView(howText);
    root.addView(howItWorks);

    // Endurance also needs the phone unplugged; extreme ignores the charger.
    boolean ready = connected && canDraw && (!"endurance".equals(mode) || !onUsb);
    String startLabel = "Start, then open a game";
    // Derive the button state AND the reason shown together: a blocked button must say why.
    root.addView(ui.makePrimaryButton(startLabel, ready, new BatteryGameTask(ready, this, (byte) 1)), sectionParams());
    // Shown only when a start is possible but the battery is below 90%, where the result must be
    // projected.
    if("endurance".equals(mode) && !onUsb && batPct < 90 && ready)
    {
      // Say the start level: the result is extrapolated to 100% to 20%.
      TextView startNote = ThemedViews.makeTextDefaults(ui, "Starting at " + batPct + "%: the answer is worked out for 100% to 20%. A full battery gives the truest number.", palette.primary, 12.5f, 8);
      startNote.setGravity(Gravity.CENTER);
      startNote.setPadding(0, 0, 0, ui.toPx(8));
      root.addView(startNote);
    }
    if(!ready)
    {
      String why;
      // Reasons follow the order of the checks, connection first; the last case can only be
      // endurance on the charger, the only other thing that clears ready.
      if(!connected) { why = "Set up the connection first: it reads each game's FPS."; }
      else if(!canDraw) { why = "Allow the overlay first: it runs the test over your games."; }
      else { why = "Unplug the charger, then tap Start."; }
      TextView hint = ThemedViews.makeTextDefaults(ui, why, palette.primary, 12.5f, 8);
      hint.setGravity(Gravity.CENTER);
      hint.setPadding(0, 0, 0, ui.toPx(8));
      root.addView(hint);
    }

    // Null skips nothing, since no stored id equals null.
    addEarlierRuns(null);
  }

  // The run's chart, then, when any temperature was read, a temperature chart with its legend under it.
  public final void addRunCharts(Run r)
  {
    // First chart, 150dp high and full width.
    LinearLayout chartRow = ThemedViews.makeCard(ui);
    chartRow.addView(new RunChartView(chartRow.getContext(), palette, r, 0), new LinearLayout.LayoutParams(-1, ui.toPx(150)));
    // Relies on makeCard having set LinearLayout.LayoutParams; the margin is set before addView so
    // root lays the card out with it.
    LinearLayout.LayoutParams chartRowLp = (LinearLayout.LayoutParams)chartRow.getLayoutParams();
    chartRowLp.bottomMargin = ui.toPx(8); root.addView(chartRow);

    boolean any = false;
    // One battery or CPU reading anywhere is enough to draw the second chart; with none the method
    // ends after the first chart.
    for(SamplePoint pt : r.points) { if(pt.batC != null || pt.cpuC != null) { any = true; break; } }
    if(!any) { return; }

    LinearLayout card = ThemedViews.makeCard(ui);
    // Second chart, mode 1, shorter at 120dp, with the legend under it in the same card.
    card.addView(new RunChartView(card.getContext(), palette, r, 1), new LinearLayout.LayoutParams(-1, ui.toPx(120)));
    LinearLayout legend = new LinearLayout(card.getContext()); legend.setOrientation(LinearLayout.HORIZONTAL);
    legend.setPadding(0, ui.toPx(6), 0, 0);
    ArrayList<Double> batTemps = new ArrayList<Double>();
    for(SamplePoint sp : r.points) { if(sp.batC != null) { batTemps.add(sp.batC); } }
    // Each legend entry appears only when its sensor gave at least one reading.
    if(!batTemps.isEmpty())
    {
      Number batMax = ListUtils.maxValue(batTemps);
      String batText = batMax != null ? String.format(Locale.US,"%.1f\u00b0",batMax.doubleValue()) : "";
      // Fixed ARGB color for the battery entry; the CPU entry below uses its own.
      addLegendItem(legend, this, -13006875, "Battery " + batText + " max");
    }
    ArrayList<Double> cpuTemps = new ArrayList<Double>();
    for(SamplePoint sp : r.points) { if(sp.cpuC != null) { cpuTemps.add(sp.cpuC); } }
    if(!cpuTemps.isEmpty())
    {
      Number cpuMax = ListUtils.maxValue(cpuTemps);
      String cpuText = cpuMax != null ? String.format(Locale.US,"%.0f\u00b0",cpuMax.doubleValue()) : "";
      addLegendItem(legend, this, -2533082, "CPU " + cpuText + " max");
    }
    card.addView(legend);
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)card.getLayoutParams();
    lp.bottomMargin = ui.toPx(8); root.addView(card);
  }

  // One legend entry: a small colored square before the label.
  public static void addLegendItem(LinearLayout legend, GameRunActivity activity, int color, String text)
  {
    TextView item = ThemedViews.makeTextDefaults(activity.ui, text, activity.palette.primary, 11.5f, 8);
    // The drawable's size is set to 8dp so the intrinsic-bounds call draws a small square before
    // the text.
    GradientDrawable d = ThemedViews.makeRoundedBackground(activity.ui, color, 4, null, 12);
    d.setSize(activity.ui.toPx(8), activity.ui.toPx(8));
    item.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
    item.setCompoundDrawablePadding(activity.ui.toPx(5));
    // End padding spaces this entry from the next one in the row.
    item.setPadding(0, 0, activity.ui.toPx(14), 0);
    legend.addView(item);
  }

  // Up to five finished runs, skipping the one on screen.
  public final void addEarlierRuns(String skipId)
  {
    ArrayList<Run> all = new ArrayList<Run>();
    for(Run r : RunStore.loadRuns(this)) { if(!r.id.equals(skipId) && r.endReason != null) { all.add(r); } }
    // Keeps the first five in loadRuns order after filtering, not the five most recent by date.
    List<Run> recent = ListUtils.take(all, 5);
    if(recent.isEmpty()) { return; }
    root.addView(ThemedViews.makeLabeledRow(ui, "Earlier runs", null, 6));
    LinearLayout wrap = ui.makePaddedCard();
    int i = 0;
    for(Run r : recent)
    {
      Pair<String, String> at = AppUtils.timeParts(r);
      String title = "endurance".equals(r.mode) ? "Gaming Endurance" : "Extreme Gaming Test";
      String subtitle = describeRun(r);
      // Drop the trailing separator when the second part is empty.
      String badge = at.first + " \u00b7 " + at.second;
      int end = badge.length();
      // Trims trailing spaces and middle dots; "12:04 · " with an empty second part becomes
      // "12:04". Dots or spaces ending the second part are trimmed too.
      while(end > 0 && (badge.charAt(end - 1) == ' ' || badge.charAt(end - 1) == '\u00b7')) { end--; }
      badge = badge.substring(0, end);
      // The boolean is false only for the first row, since i is tested before it increments.
      wrap.addView(ui.makeRow(title, subtitle, badge, i++ > 0, new OverlayStartAction(this, r, (byte) 0)));
    }
    root.addView(wrap);
  }

  // One past run on one line: when, how long and, if known, the setup.
  public static String describeRun(Run r)
  {
    // Default-locale month, day and 12-hour time, with AM/PM, of the run's start.
    String when = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date(r.startWallMs));
    String duration = AppUtils.formatDuration(r.durationSeconds());
    String settings = AppUtils.describeSettings(r);
    // Parts joined by " · "; the settings part and its separator are left out when
    // describeSettings returns null.
    return when + " \u00b7 " + duration + (settings != null ? (" \u00b7 " + settings) : "");
  }

  public final TextView makeTitle(CharSequence text, float size)
  {
    TextView title = ThemedViews.makeTextDefaults(ui, text, 0, size, 2);
    // Tabular figures keep every digit the same width, so the headline does not shift as the time
    // changes each second.
    title.setFontFeatureSettings("tnum");
    title.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
    return title;
  }

  public static TextView makeNote(GameRunActivity activity, String text)
  {
    TextView note = ThemedViews.makeTextDefaults(activity.ui, text, activity.palette.muted, 13f, 8);
    // The larger bottom padding separates the note from the next section.
    note.setPadding(activity.ui.toPx(2), activity.ui.toPx(2), activity.ui.toPx(2), activity.ui.toPx(10));
    note.setLineSpacing(0, 1.15f);
    return note;
  }

  // The first part at full size, the rest smaller and in the palette's primary color.
  public final SpannableString styleHeadline(String first, String second)
  {
    // The span range starts at first.length(), so the joining space is styled with the second
    // part. Example: "42" and "min so far" give "42" at title size and " min so far" at 14dp.
    SpannableString ss = new SpannableString(first + " " + second);
    // 0x21 is SPAN_EXCLUSIVE_EXCLUSIVE; true makes 14 a dp size.
    ss.setSpan(new AbsoluteSizeSpan(14, true), first.length(), ss.length(), 0x21);
    ss.setSpan(new ForegroundColorSpan(palette.primary), first.length(), ss.length(), 0x21);
    ss.setSpan(new TypefaceSpan("sans-serif"), first.length(), ss.length(), 0x21);
    return ss;
  }

  public final void addStat(LinearLayout row, String label, String value, String unit, boolean first)
  {
    if(!first)
    {
      // Each later tile starts with a 1px full-height divider and a 10dp gap before its column.
      View div = ui.makeDivider(); LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
      dp.setMarginEnd(ui.toPx(10)); row.addView(div, dp);
    }
    LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
    col.addView(ThemedViews.makeTextDefaults(ui, label, palette.primary, 12f, 8));
    CharSequence shown;
    // No value shows an en dash, and the unit is dropped with it.
    if(value == null) { shown = "\u2013"; }
    else
    {
      SpannableString ss = new SpannableString(value + unit);
      // Only the unit is styled. Example: "45" + "°" shows 45 at 18sp and the degree sign at 12dp
      // in the primary color.
      ss.setSpan(new AbsoluteSizeSpan(12, true), value.length(), ss.length(), 0x21); ss.setSpan(new ForegroundColorSpan(palette.primary), value.length(), ss.length(), 0x21);
      shown = ss;
    }
    TextView val = ThemedViews.makeTextDefaults(ui, shown, 0, 18f, 2); val.setFontFeatureSettings("tnum");
    col.addView(val);
    // Zero width with weight 1 gives every tile an equal share of the row.
    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f); row.addView(col, cp);
  }

  // One row per game: time played, average and 1% low FPS, battery used. Tap a row for that game's report.
  public final void addGameList(Run run)
  {
    root.addView(ThemedViews.makeLabeledRow(ui, "By game", "Tap one for its report", 4));
    LinearLayout card = ThemedViews.makeCard(ui);
    card.setPadding(ui.toPx(14), ui.toPx(10), ui.toPx(14), ui.toPx(6));
    // Flags 16 means no 8 bit, so this is the header, and no click action.
    addColumnRow(card, this, new Pair[] { new Pair<String, Integer>("Game", palette.primary), new Pair<String, Integer>("Time", palette.primary), new Pair<String, Integer>("Avg", palette.primary), new Pair<String, Integer>("1% low", palette.primary), new Pair<String, Integer>("Used", palette.primary) }, null, 16);
    for(final Segment g : run.segments)
    {
      card.addView(ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
      // Adding 30 before dividing rounds to the nearest minute: 89 s → 119 / 60 = 1, 90 s → 120 /
      // 60 = 2. From 60 minutes on the format changes, so 65 shows as "1 h 5 m".
      int mins = (g.endSec - g.startSec + 30) / 60;
      // Flag 8 makes it a body row with the click kept, so tapping opens that game through the
      // ActionTask.
      addColumnRow(card, this, new Pair[] { new Pair<String, Integer>(g.label, palette.secondary), new Pair<String, Integer>(mins >= 60 ? (mins / 60 + " h " + mins % 60 + " m") : (mins + " min"), palette.primary), new Pair<String, Integer>(String.valueOf(DeviceDiagnostics.roundToInt(g.avgFps)), palette.secondary), new Pair<String, Integer>(String.valueOf(DeviceDiagnostics.roundToInt(g.low1Fps)), palette.primary), new Pair<String, Integer>(g.usedPct != null ? (g.usedPct.intValue() + "%") : "\u2013", palette.primary) }, new ActionTask(this, g, (byte) 10), 8);
    }
    root.addView(card);
  }

  // A table row. Without flag 8 it is the header row (small, no top padding); flag 16 drops the click action.
  public static void addColumnRow(LinearLayout card, GameRunActivity activity, Pair[] cells, ActionTask onClick, int flags)
  {
    // Example: 16 → header without click; 8 → body with click; 24 → body without click.
    boolean header = (flags & 8) == 0;
    ActionTask click = (flags & 16) != 0 ? null : onClick;
    LinearLayout row = new LinearLayout(card.getContext());
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    // Headers get no top padding and 6dp below; body rows get 9dp on both sides.
    int top = header ? 0 : activity.ui.toPx(9);
    row.setPadding(0, top, 0, activity.ui.toPx(header ? 6 : 9));
    int col = 0;
    for(Pair cell : cells)
    {
      // Header cells use 11.5 and body cells 13; the last argument is true only for body cells in
      // the third column, Avg in addGameList.
      TextView text = activity.ui.makeText((CharSequence) cell.first, ((Number) cell.second).intValue(), header ? 11.5f : 13f, !header && col == 2);
      text.setGravity(col == 0 ? Gravity.START : Gravity.END);
      text.setMaxLines(1);
      text.setEllipsize(TextUtils.TruncateAt.END);
      text.setFontFeatureSettings("tnum");
      // First column weight 2.2, each other 1; with five columns the game name takes 2.2 of 6.2,
      // about 35% of the width.
      row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, col == 0 ? 2.2f : 1f));
      col++;
    }
    if(click != null)
    {
      row.setClickable(true);
      // The row is made clickable and given a listener only when a task survives the flag check.
      row.setOnClickListener(new ClickAction(click, (byte) 0));
    }
    card.addView(row);
  }

  // A setting row: label on the left, one button per option, the selected one highlighted.
  public static void addChoiceRow(LinearLayout card, GameRunActivity activity, String label, List<String> options, String selected, boolean divider, ChoiceHandler handler)
  {
    LinearLayout wrap = new LinearLayout(card.getContext());
    wrap.setOrientation(LinearLayout.VERTICAL);
    // The divider is added first, so it sits above the row.
    if(divider) { wrap.addView(activity.ui.makeDivider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)); }
    LinearLayout row = new LinearLayout(wrap.getContext());
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setMinimumHeight(activity.ui.toPx(48));
    // The label takes weight 1 and pushes the option buttons to the row's end.
    Helpers.addLayoutView(0, -2, 1f, row, ThemedViews.makeTextDefaults(activity.ui, label, 0, 14f, 10));
    for(String option : options)
    {
      // An option is highlighted only on an exact string match with selected; the action gets both
      // the option and the current selection.
      TextView button = ThemedViews.makeButton(activity.ui, option, option.equals(selected), new ChoiceAction(handler, option, selected, activity, (byte) 2), 4);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.setMarginStart(activity.ui.toPx(6));
      row.addView(button, lp);
    }
    wrap.addView(row);
    card.addView(wrap);
  }

  public final LinearLayout.LayoutParams sectionParams()
  {
    // Full width and wrapped height, with a 10dp gap below the section.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); lp.bottomMargin = ui.toPx(10); return lp;
  }

}
