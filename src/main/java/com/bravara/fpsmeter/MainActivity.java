/*
 * Builds the app's main screen: a home dashboard, a tests page and a phone info page stacked in
 * one FrameLayout, with a bottom tab bar that switches which page is visible. onCreate builds this
 * frame once and picks the starting tab. Each onResume clears and rebuilds the home page, posts
 * the periodic refresh task, re-applies the tab and starts background checks. showTab shows or
 * hides the pages, starts or stops the live sampler thread, reads phone info on each visit
 * and registers the predictive back callback. rebuild creates the dashboard TextViews and meters,
 * and showStats later writes each new DeviceStats reading into them.
 */
package com.bravara.fpsmeter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.OverlayStyle;
import app.core.PollRunnable;
import app.core.TextTransform;
import app.core.DeviceDiagnostics;
import app.core.DispatchFunction;
import app.core.PhoneChecks;
import app.core.ReadOnlyIterator;
import app.core.ListUtils;
import app.core.MainAction;
import app.core.CollectionUtilsKt;
import app.core.InfoClickListener;
import app.core.Helpers;
import app.core.MainActivityTask;
import app.core.OpenScreenAction;
import app.core.SessionReport;
import app.core.InsetsListener;
import app.core.ClickDispatcher;
import app.core.ActionClickListener;
import app.core.PhoneInfo;
import app.core.Pair;
import app.core.DeviceStats;
import app.core.PhoneInfoPage;
import app.core.FrameSampler;
import app.core.LightMode;
import app.core.StringUtils;
import app.core.TaskRunnable;
import app.core.Palette;
import app.core.BaseFileEntry;
import app.core.FractionBar;
import app.core.AndroidCompat;
import app.core.TestsPage;
import app.core.ShellProvider;
import app.core.ChartView;
import app.core.BackInvokeCallback;
import app.core.ServiceState;
import app.core.ThemedViews;
import app.core.IconKind;
import app.core.ConnectionDispatch;
import app.core.LicenseChecker;
import app.core.IconView;
import app.core.Failure;
import app.core.LayoutMode;

/** Main screen: the home dashboard plus the tests and phone info tabs. */
public final class MainActivity extends Activity {
    /** Read (and ignored) by the actions before they touch this screen; it carries no state. */
    public static final int unsetTab = 0;
    /**
     * View factory built from pal in onCreate and used by every page, so it always matches pal; a
     * theme change is handled by recreating the activity rather than by swapping this field.
     */
    public ThemedViews ui;
    /**
     * Read once in onCreate; onResume compares a fresh value to it by reference to detect a theme
     * change.
     */
    public Palette pal;
    /**
     * Attached and connected in onCreate; rebuild and updateShizukuLine treat ServiceState.READY
     * as connected and any other state as not connected.
     */
    public ShellProvider bridge;
    /**
     * Home page column inside homeScroll; rebuild clears it and fills it again on every resume.
     */
    public LinearLayout root;
    /**
     * The three scroll views are siblings in one FrameLayout, and showTab keeps exactly one of
     * them VISIBLE.
     */
    public ScrollView homeScroll;
    public ScrollView testsScroll;
    public ScrollView infoScroll;
    public TestsPage testsPage;
    public PhoneInfoPage infoPage;
    /** Current tab, restored across recreation. */
    public String tab = "home";
    /**
     * Maps each tab key to a Pair of its IconView and label TextView; filled once in onCreate and
     * recolored by showTab.
     */
    public final HashMap tabButtons = new HashMap<>();

    /**
     * Overwritten by rebuild with the license check result, so this initial value only holds until
     * the first rebuild.
     */
    public boolean isPro = true;
    /**
     * Snapshot of whether the bridge was READY when the home page was last built; the status line,
     * setup card and rows all follow it.
     */
    public boolean ready;
    /**
     * Snapshot of OverlayService.running taken at the start of rebuild.
     */
    public boolean overlayOn;
    /**
     * When false, buildReports lists at most five reports and adds a "Show all" button; when true,
     * it lists every report.
     */
    public boolean showAll;

    /**
     * Volatile so a value written from another thread is seen by the main thread; rebuild and
     * showStats fall back to Build fields and availableProcessors while it is null.
     */
    public volatile PhoneInfo phoneInfo;
    /**
     * Non-null exactly while showTab has a predictive back callback registered; the null check
     * there stops a second registration.
     */
    public BackInvokeCallback backCallback;

    /**
     * Bound to the main looper, so posted runnables may touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Live sampler for the home page. */
    public FrameSampler live;

    /**
     * Latest readings passed to showStats; rebuild replays them so a freshly built page does not
     * keep showing dashes.
     */
    public DeviceStats stats;
    /**
     * These dashboard views are recreated by every rebuild and stay null until the first one;
     * showStats writes into whichever set is current.
     */
    public TextView dashName, dashSpecs;
    public TextView cpuTemp, cpuSub, gpuVal, gpuSub;
    public ChartView cpuSpark;
    public TextView ramVal, ramSub;
    public FractionBar ramMeter;
    public TextView batVal, batSub;
    public TextView storVal, storSub;
    public FractionBar storMeter;

    /**
     * One shared instance, so the removeCallbacks call in onPause finds the same runnable that
     * onResume posted.
     */
    public final PollRunnable refreshTask = new PollRunnable(this, (byte) 5);

    /**
     * Taken from the connection row built in rebuild; updateShizukuLine returns early while either
     * is null.
     */
    public TextView shizukuLine, shizukuValue;

    /**
     * Joins OS label, SoC and memory with "  ·  ", dropping null parts; the memory part becomes
     * null when storageGb is 0 or less. Example: soc null, ramGb 8, storageGb 256 gives the OS
     * label, then "  ·  ", then "8 + 256 GB".
     */
    public static String phoneSummary(PhoneInfo info) {
        String memory = info.ramGb + " + " + info.storageGb + " GB";
        return ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{info.osLabel, info.soc,
            info.storageGb <= 0 ? null : memory}), "  ·  ", null, 62);
    }

    /**
     * Makes a page column vertical and pads it 14 left and right, 8 top and 24 bottom, converted
     * through ui.toPx, so ui must exist before this is called.
     */
    public static final void applyPagePadding(MainActivity activity, LinearLayout layout) {
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(activity.ui.toPx(14), activity.ui.toPx(8), activity.ui.toPx(14), activity.ui.toPx(24));
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The bridge is attached and asked to connect before any views exist, so its state may
        // already be READY by the time the first rebuild reads it.
        bridge = ShellProvider.NULL_CALLBACK.attach(this);
        bridge.connect();
        // ui is created from pal.
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);

        homeScroll = new ScrollView(this);
        // root gets the same page padding as the tests and info columns.
        applyPagePadding(this, root);
        homeScroll.addView(root);

        LinearLayout testsRoot = new LinearLayout(this);
        applyPagePadding(this, testsRoot);
        testsScroll = new ScrollView(this);
        testsScroll.addView(testsRoot);
        // Both non-home pages start hidden; onResume calls showTab, which picks the visible page
        // from tab.
        testsScroll.setVisibility(View.GONE);
        // TestsPage is given testsRoot to fill; this activity only shows it and calls refresh.
        testsPage = new TestsPage(this, ui, testsRoot);

        LinearLayout infoRoot = new LinearLayout(this);
        applyPagePadding(this, infoRoot);
        infoScroll = new ScrollView(this);
        infoScroll.addView(infoRoot);
        infoScroll.setVisibility(View.GONE);
        infoPage = new PhoneInfoPage(this, ui, infoRoot);

        // All three pages overlap here, so visibility alone decides which one is seen.
        FrameLayout content = new FrameLayout(this);
        content.addView(homeScroll);
        content.addView(testsScroll);
        content.addView(infoScroll);

        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundColor(pal.surface);
        // Each row holds tab key, icon and label; the keys are the same strings showTab compares
        // against and that tab stores.
        Object[][] spec = new Object[][]{
            new Object[]{"home", IconKind.HOME, "Home"},
            new Object[]{"tests", IconKind.TESTS, "Tests"},
            new Object[]{"info", IconKind.PHONE, "Phone info"},
        };
        for (Object[] entry : spec) {
            String key = (String) entry[0];
            IconKind icon = (IconKind) entry[1];
            String label = (String) entry[2];
            // Decorative: the cell carries the name for accessibility.
            IconView iconView = new IconView(tabBar.getContext(), icon, pal.textMuted);
            iconView.setClickable(false);
            iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Every label starts muted; showTab switches the selected one to the accent color and
            // ui.typeface.
            TextView labelView = ThemedViews.makeText(ui, label, pal.textMuted, 12.0F, 8);
            labelView.setGravity(Gravity.CENTER);
            // Keeping both views lets showTab recolor the icon and the label together.
            tabButtons.put(key, new Pair(iconView, labelView));
            LinearLayout cell = new LinearLayout(tabBar.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, ui.toPx(8), 0, ui.toPx(8));
            cell.setClickable(true);
            cell.setContentDescription(label);
            // The click listener carries the tab key of its cell.
            cell.setOnClickListener(new ActionClickListener(this, key, (byte) 1));
            cell.addView(iconView, new LinearLayout.LayoutParams(ui.toPx(26), ui.toPx(26)));
            cell.addView(labelView);
            // Width 0 with weight 1 on each of the three cells splits the bar into equal thirds.
            tabBar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        LinearLayout shell = new LinearLayout(this);
        shell.setOrientation(LinearLayout.VERTICAL);
        shell.setBackgroundColor(pal.background);
        // Height 0 with weight 1 lets the page area take all the height left after the divider and
        // tab bar.
        shell.addView(content, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        shell.addView(ui.makeDivider(), new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1));
        shell.addView(tabBar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window insets listener is handed the tab bar.
        shell.setOnApplyWindowInsetsListener(new InsetsListener(tabBar, (byte) 0));

        DeviceDiagnostics.applyThemeBars(this, pal);
        setContentView(shell);

        Intent launchIntent = getIntent();
        String openTab = null;
        // The starting tab is chosen in order: saved state, then the launch intent's "tab" extra,
        // then "home". After a theme recreate, the saved tab wins over the original intent.
        if (saved != null) openTab = saved.getString("tab");
        if (openTab == null) openTab = launchIntent.getStringExtra("tab");
        tab = openTab != null ? openTab : "home";

        // The sampler is created idle here; showTab starts its thread only while home is shown.
        live = new FrameSampler(this, new DispatchFunction(this, (byte) 1));

        // Started on its own thread, so its work runs off the main thread.
        new Thread(new MainActivityTask(this, (byte) 3)).start();

        // Notification permission is asked for on every create while it is not granted, using
        // request code 1.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the same tab after recreation.
        outState.putString("tab", tab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Compared by reference to the palette this activity was built with.
        final Palette current = DeviceDiagnostics.getThemeMode(this);
        if (current != pal) {
            // Theme changed: rebuild the screen.
            recreate();
            // Returning skips the rebuild and the background work on an activity that is about to
            // be recreated.
            return;
        }
        // The home page is rebuilt before showTab so the page and the sampler it starts both
        // belong to this resume.
        rebuild();
        // Posted rather than run, so the first refresh happens after onResume returns; onPause
        // removes it.
        mainHandler.post(refreshTask);
        showTab(tab);
        // Another background task, started on its own thread on every resume.
        new Thread(new MainActivityTask(this, (byte) 0)).start();
        maybeAutoUpdate();
        DeviceDiagnostics.scheduleUpdateCheck(this);
    }

    /** Runs the update check at most once a day when automatic checks are on. */
    private void maybeAutoUpdate() {
        // Built even when the check is skipped below.
        MainAction onUpdateFound = new MainAction(this, (byte) 1);
        Context app = getApplicationContext();
        // Automatic checks default to on, and a missing "last" time counts as 0, so the first run
        // always qualifies. 86400000 ms is 24 hours: a check last done 23 h 59 min ago gives
        // 86,340,000, which is below the limit, so nothing starts.
        if (app.getSharedPreferences("updates", Context.MODE_PRIVATE).getBoolean("auto", true)
            && System.currentTimeMillis() - app.getSharedPreferences("updates", Context.MODE_PRIVATE).getLong("last", 0L) >= 86400000L) {
            new Thread(new TaskRunnable(onUpdateFound, app, (byte) 23)).start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the refresh loop while the screen is not in front.
        mainHandler.removeCallbacks(refreshTask);
        // Clearing running and interrupting the thread stops the sampler; the next showTab("home")
        // sees running false and starts a new thread.
        live.running = false;
        Thread thread = live.thread;
        if (thread != null) thread.interrupt();
        live.thread = null;
    }

    public final void showTab(String name) {
        // Any name other than "tests" or "info" becomes "home", so an unknown value from an intent
        // or saved state still shows a page.
        if (!PhoneChecks.objectsEqual(name, "tests") && !PhoneChecks.objectsEqual(name, "info")) name = "home";
        tab = name;
        homeScroll.setVisibility(PhoneChecks.objectsEqual(name, "home") ? View.VISIBLE : View.GONE);
        testsScroll.setVisibility(PhoneChecks.objectsEqual(tab, "tests") ? View.VISIBLE : View.GONE);
        infoScroll.setVisibility(PhoneChecks.objectsEqual(tab, "info") ? View.VISIBLE : View.GONE);
        // Every tab button is recolored, not only the old and new ones, so the bar matches tab
        // whatever state it was in.
        for (Map.Entry entry : (Set<Map.Entry>) tabButtons.entrySet()) {
            String key = (String) entry.getKey();
            Pair views = (Pair) entry.getValue();
            boolean selected = PhoneChecks.objectsEqual(key, tab);
            ((IconView) views.first).setColor(selected ? pal.accent : pal.textMuted);
            ((TextView) views.second).setTextColor(selected ? pal.accent : pal.textMuted);
            TextView label = (TextView) views.second;
            // Only the selected label uses ui.typeface; the others go back to Typeface.DEFAULT.
            label.setTypeface(selected ? ui.typeface : Typeface.DEFAULT);
        }
        // The live sampler only runs while the home page is shown.
        if (PhoneChecks.objectsEqual(tab, "home")) {
            // The running check stops a second sampler thread when showTab("home") runs while home
            // is already shown, for example after onResume.
            if (!live.running) {
                live.running = true;
                Thread thread = new Thread(new ConnectionDispatch(live, (byte) 5), "home-live");
                // A daemon thread does not keep the process alive by itself.
                thread.setDaemon(true);
                thread.start();
                // Kept so onPause or a switch away from home can interrupt it.
                live.thread = thread;
            }
        } else {
            // Leaving home stops the sampler the same way onPause does.
            live.running = false;
            Thread thread = live.thread;
            if (thread != null) thread.interrupt();
            live.thread = null;
        }
        if (PhoneChecks.objectsEqual(tab, "info")) {
            PhoneInfoPage page = infoPage;
            ThemedViews pageUi = page.ui;
            ViewGroup pageRoot = page.container;
            // Starts a read unless one is running (TaskRunnable 14 clears the flag when it ends),
            // so each visit refreshes the page; a placeholder shows until the first read is in.
            if (!page.refreshing) {
                page.refreshing = true;
                // The placeholder is shown only when the page has no info yet; otherwise the
                // existing content stays while the read runs.
                if (page.deviceInfo == null) {
                    pageRoot.removeAllViews();
                    ThemedViews toolbarUi = page.ui;
                    pageRoot.addView(toolbarUi.makeToolbar(ThemedViews.makeText(toolbarUi, "Phone info", 0, 19.0F, 2), null));
                    TextView loading = ThemedViews.makeText(page.ui, "Reading this phone…", page.theme.textMuted, 13.0F, 8);
                    loading.setPadding(pageUi.toPx(4), pageUi.toPx(8), 0, 0);
                    pageRoot.addView(loading);
                }
                // The display is taken on the main thread and handed to the worker that reads the
                // phone.
                Display display = page.activity.getDisplay();
                new Thread(new TaskRunnable(page, display, (byte) 13)).start();
            }
        }
        // The tests page is refreshed on every visit, not only the first.
        if (PhoneChecks.objectsEqual(tab, "tests")) testsPage.refresh();
        // Predictive back, API 33+.
        boolean atHome = PhoneChecks.objectsEqual(tab, "home");
        // On API 33 and above a callback is registered only while a non-home tab is shown and
        // removed on the way back home, so back from home still leaves the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
            BackInvokeCallback callback = backCallback;
            if (!atHome) {
                if (callback == null) {
                    BackInvokeCallback cb = new BackInvokeCallback(this, (byte) 1);
                    AndroidCompat.registerBackCallback(dispatcher, cb);
                    backCallback = cb;
                }
            } else if (callback != null) {
                dispatcher.unregisterOnBackInvokedCallback(callback);
                backCallback = null;
            }
        }
    }

    /** Back from another tab returns to home instead of leaving the app. */
    @Override
    public final void onBackPressed() {
        // Same rule as the predictive callback: any other tab goes home first, and a second back
        // leaves.
        if (!PhoneChecks.objectsEqual(tab, "home")) showTab("home");
        else super.onBackPressed();
    }

    /** A requested tab is applied on the next resume. */
    @Override
    public final void onNewIntent(Intent openIntent) {
        super.onNewIntent(openIntent);
        String target = openIntent.getStringExtra("tab");
        // Only the field changes here; the matching page appears when onResume calls showTab. With
        // no extra, the current tab is kept.
        if (target != null) tab = target;
    }

    /** Builds the home page. */
    public final void rebuild() {
        // License, bridge state and overlay state are read once at the top, so the whole page
        // reflects one moment.
        boolean pro = LicenseChecker.hasValidSignature(this);
        isPro = pro;
        ready = bridge.getState() == ServiceState.READY;
        overlayOn = OverlayService.running;
        // rebuild runs on every resume, so the old views are cleared first to avoid duplicate
        // sections.
        root.removeAllViews();

        // Toolbar.
        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.addView(ThemedViews.makeText(ui, "TrueTrace", 0, 20.0F, 2));
        String tier = pro ? "PRO" : "FREE";
        TextView editionBadge = ui.makeCaption(tier);
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeLp.setMarginStart(ui.toPx(8));
        topBar.addView(editionBadge, badgeLp);
        // The toggle shows the look it will switch to: a sun in the dark theme, a moon in the
        // light one.
        IconKind toggleIcon = pal.dark ? IconKind.SUN : IconKind.MOON;
        String toggleDesc = pal.dark ? "Switch to the light look" : "Switch to the dark look";
        IconView themeToggle = ThemedViews.makeIconButton(ui, toggleIcon, toggleDesc, new MainAction(this, (byte) 10));
        IconView settingsButton = ThemedViews.makeIconButton(ui, IconKind.GEAR, "Settings", new MainAction(this, (byte) 0));
        View bar = ui.makeToolbar(topBar, null, themeToggle, settingsButton);
        // Only the bottom padding is changed; the others keep the toolbar's own values.
        bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop(), bar.getPaddingRight(), ui.toPx(2));
        root.addView(bar);

        // Cases are checked in order, so a missing connection wins even while the overlay runs,
        // and a running test wins over the plain overlay message.
        String status;
        if (!ready) status = "Connect to read FPS. It's free and takes about two minutes, once.";
        else if (overlayOn && OverlayService.activeRun != null)
            status = "A long gaming test is running. Tap the overlay in a game to mark a moment.";
        else if (overlayOn) status = "Overlay is on. In your game, tap it to record.";
        else status = "Ready. Start the overlay, then open your game.";
        TextView lead = ThemedViews.makeText(ui, status, pal.textBody, 13.0F, 8);
        lead.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(10));
        lead.setLineSpacing(0, 1.15f);
        root.addView(lead);

        // Update hint, shown when a newer version than this build has been seen.
        SharedPreferences updates = getSharedPreferences("updates", Context.MODE_PRIVATE);
        String seenName;
        Pair seen;
        // The hint needs both a stored "seen_code" above 38 and a stored "seen_name"; if either is
        // missing, no card is shown.
        if (updates.getInt("seen_code", 0) > 38
            && (seenName = updates.getString("seen_name", null)) != null) {
            // first holds the name and second holds the "required" flag, which picks the wording
            // below.
            seen = new Pair(seenName, updates.getBoolean("seen_required", false));
        } else {
            seen = null;
        }
        if (seen != null) {
            String hintName = (String) seen.first;
            boolean hintRequired = (Boolean) seen.second;
            LinearLayout hintCard = ThemedViews.makeCard(ui);
            LinearLayout hintRow = new LinearLayout(hintCard.getContext());
            hintRow.setOrientation(LinearLayout.HORIZONTAL);
            hintRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout hintText = new LinearLayout(hintRow.getContext());
            hintText.setOrientation(LinearLayout.VERTICAL);
            hintText.addView(ThemedViews.makeText(ui, Helpers.concatThree("TrueTrace ", hintName, " is out"), 0, 14.5F, 2));
            String hintLine = hintRequired
                ? "This version is no longer supported. Update to keep everything working."
                : "See what's new and update.";
            TextView hintSub = ThemedViews.makeText(ui, hintLine, pal.textMuted, 12.5F, 8);
            hintSub.setPadding(0, ui.toPx(2), ui.toPx(8), 0);
            hintText.addView(hintSub);
            hintRow.addView(hintText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            hintRow.addView(ui.makeButton("Update", true, new OpenScreenAction(this, hintRow, (byte) 1)));
            hintCard.addView(hintRow);
            root.addView(hintCard);
        }

        LinearLayout dashboard = new LinearLayout(this);
        dashboard.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dashboardLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dashboardLp.bottomMargin = ui.toPx(4);
        dashboard.setLayoutParams(dashboardLp);
        // One spacing value, in pixels, used between every card on the dashboard.
        int gap = ui.toPx(8);
        // Read once into a local, because the volatile field can change while the page is being
        // built.
        PhoneInfo pi = phoneInfo;

        // Device card, opens the phone info page.
        LinearLayout dev = newCard();
        dev.setOrientation(LinearLayout.HORIZONTAL);
        dev.setGravity(Gravity.CENTER_VERTICAL);
        dev.setClickable(true);
        dev.setContentDescription("Phone info");
        dev.setOnClickListener(new InfoClickListener(this, (byte) 1));
        LinearLayout devText = new LinearLayout(dev.getContext());
        devText.setOrientation(LinearLayout.VERTICAL);
        // Without phone info the card shows the build's brand and model.
        dashName = ThemedViews.makeText(ui, pi != null ? pi.name : Build.BRAND + " " + Build.MODEL,
            0, 16.0F, 2);
        String specs;
        // The full summary needs PhoneInfo; until then only the Android release is shown.
        if (pi != null) specs = phoneSummary(pi);
        else specs = Helpers.concatTwo("Android ", Build.VERSION.RELEASE);
        dashSpecs = ThemedViews.makeText(ui, specs, pal.textMuted, 12.5F, 8);
        devText.addView(dashName);
        devText.addView(dashSpecs);
        dev.addView(devText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        dev.addView(ThemedViews.makeText(ui, "›", pal.textMuted, 20.0F, 8));
        LinearLayout.LayoutParams devLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        devLp.bottomMargin = gap;
        dashboard.addView(dev, devLp);

        // CPU | GPU + RAM.
        LinearLayout socRow = new LinearLayout(dashboard.getContext());
        socRow.setOrientation(LinearLayout.HORIZONTAL);
        // With baseline alignment off, the two columns line up at the top rather than by their
        // text baselines.
        socRow.setBaselineAligned(false);
        LinearLayout cpuCard = newCard();
        cpuCard.addView(makeLabel("CPU"));
        cpuTemp = ThemedViews.makeText(ui, "–", 0, 28.0F, 2);
        cpuTemp.setPadding(0, ui.toPx(2), 0, 0);
        cpuTemp.setFontFeatureSettings("tnum");
        cpuSub = ThemedViews.makeText(ui, "", pal.textMuted, 12.0F, 8);
        cpuSpark = new ChartView(cpuCard.getContext(), pal.chartLine, pal.border);
        cpuCard.addView(cpuTemp);
        cpuCard.addView(cpuSub);
        // Height 0 with weight 1 makes the chart fill the CPU card's spare height, and that card
        // matches the row, whose height comes from the GPU and RAM column.
        LinearLayout.LayoutParams cpuSparkLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        cpuSparkLp.topMargin = ui.toPx(8);
        cpuCard.addView(cpuSpark, cpuSparkLp);
        TextView cpuSparkLabel = ThemedViews.makeText(ui, "CPU load, last minute",
            pal.textMuted, 11.0F, 8);
        cpuSparkLabel.setPadding(0, ui.toPx(4), 0, 0);
        cpuCard.addView(cpuSparkLabel);
        LinearLayout.LayoutParams cpuCardLp = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        cpuCardLp.setMarginEnd(gap);
        socRow.addView(cpuCard, cpuCardLp);
        LinearLayout gpuColumn = new LinearLayout(socRow.getContext());
        gpuColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout gpuCard = newCard();
        gpuCard.addView(makeLabel("GPU"));
        gpuVal = ThemedViews.makeText(ui, "–", 0, 20.0F, 2);
        gpuVal.setFontFeatureSettings("tnum");
        String socName;
        // With no phone info or no SoC name, the GPU caption reads "load".
        if (pi == null || (socName = pi.soc) == null) socName = "load";
        gpuSub = ThemedViews.makeText(ui, socName, pal.textMuted, 12.0F, 8);
        gpuSub.setMaxLines(1);
        gpuSub.setEllipsize(TextUtils.TruncateAt.END);
        gpuCard.addView(gpuVal);
        gpuCard.addView(gpuSub);
        LinearLayout.LayoutParams gpuCardLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gpuCardLp.bottomMargin = gap;
        gpuColumn.addView(gpuCard, gpuCardLp);
        LinearLayout ramCard = newCard();
        ramCard.addView(makeLabel("RAM"));
        ramVal = ThemedViews.makeText(ui, "–", 0, 20.0F, 2);
        ramVal.setFontFeatureSettings("tnum");
        ramSub = ThemedViews.makeText(ui, "", pal.textMuted, 12.0F, 8);
        // The RAM bar uses the palette's meter colors; showStats sets its fill.
        ramMeter = new FractionBar(ramCard.getContext(), pal.meterFill, pal.meterTrack);
        ramCard.addView(ramVal);
        ramCard.addView(ramSub);
        LinearLayout.LayoutParams ramMeterLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(6));
        ramMeterLp.topMargin = ui.toPx(6);
        ramCard.addView(ramMeter, ramMeterLp);
        gpuColumn.addView(ramCard, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        socRow.addView(gpuColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams socLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        socLp.bottomMargin = gap;
        dashboard.addView(socRow, socLp);

        // Battery | Storage.
        LinearLayout systemRow = new LinearLayout(dashboard.getContext());
        systemRow.setOrientation(LinearLayout.HORIZONTAL);
        systemRow.setBaselineAligned(false);
        LinearLayout batteryCard = newCard();
        batteryCard.addView(makeLabel("Battery"));
        batVal = ThemedViews.makeText(ui, "–", 0, 20.0F, 2);
        batVal.setFontFeatureSettings("tnum");
        batSub = ThemedViews.makeText(ui, "", pal.textMuted, 12.0F, 8);
        batteryCard.addView(batVal);
        batteryCard.addView(batSub);
        LinearLayout.LayoutParams batLp = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        batLp.setMarginEnd(gap);
        systemRow.addView(batteryCard, batLp);
        LinearLayout storageCard = newCard();
        storageCard.addView(makeLabel("Storage"));
        storVal = ThemedViews.makeText(ui, "–", 0, 20.0F, 2);
        storVal.setFontFeatureSettings("tnum");
        storSub = ThemedViews.makeText(ui, "", pal.textMuted, 12.0F, 8);
        // Same fill color in every theme.
        storMeter = new FractionBar(storageCard.getContext(), 0xFF3987E5, pal.meterTrack);
        storageCard.addView(storVal);
        storageCard.addView(storSub);
        LinearLayout.LayoutParams storMeterLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ui.toPx(6));
        storMeterLp.topMargin = ui.toPx(6);
        storageCard.addView(storMeter, storMeterLp);
        systemRow.addView(storageCard, new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        LinearLayout.LayoutParams sysLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sysLp.bottomMargin = gap;
        dashboard.addView(systemRow, sysLp);
        root.addView(dashboard);

        // Getting-started card, shown only until the backend is connected.
        if (!ready) {
            LinearLayout howTo = ThemedViews.makeCard(ui);
            howTo.addView(ThemedViews.makeText(ui, "Connect to read FPS", 0, 15.0F, 2));
            TextView why = ThemedViews.makeText(ui,
                "Android lets an app read another game's frames only through Wireless debugging. "
                    + "TrueTrace pairs with it once, no other app needed.",
                pal.textBody, 13.0F, 8);
            why.setPadding(0, ui.toPx(4), 0, ui.toPx(12));
            why.setLineSpacing(0, 1.15f);
            howTo.addView(why);
            howTo.addView(ui.makeButton("Set up", true, new MainAction(this, (byte) 4)),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(howTo);
        }

        // Read again here; both this and overlayOn come from the same field during one rebuild.
        boolean running = OverlayService.running;
        ViewGroup controlCard = ThemedViews.makeLabeledRow(ui, "FPS overlay", null, 6);
        String state;
        // "On" wins over a missing connection, so a running overlay never shows "Needs setup".
        if (running) state = "On";
        else if (!ready) state = "Needs setup";
        else state = "Off";
        controlCard.addView(ui.createTextView(state, running ? pal.onColor : pal.textMuted,
            12.0F, running));
        root.addView(controlCard);
        // The start or stop card also shows when the overlay runs without a connection, so it can
        // still be stopped.
        if (ready || running) {
            LinearLayout ctl = ThemedViews.makeCard(ui);
            // The button is primary only when it offers to start the overlay.
            ctl.addView(ui.makeButton(running ? "Stop overlay" : "Start overlay", !running,
                new MainAction(this, (byte) 2)), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView record = ThemedViews.makeText(ui,
                "In a game, tap the overlay to record. Tap again to save. Drag it to move it.",
                pal.textMuted, 12.5F, 8);
            record.setGravity(Gravity.CENTER);
            record.setPadding(0, ui.toPx(10), 0, 0);
            record.setLineSpacing(0, 1.15f);
            ctl.addView(record);
            root.addView(ctl);
        }

        // Settings rows.
        LinearLayout knobsCard = ui.makePaddedCard();
        // The connection row exists only when ready, so it is the only place shizukuLine and
        // shizukuValue are set.
        if (ready) {
            ViewGroup connRow = ui.makeRow("Connection", null, "", false, new MainAction(this, (byte) 9));
            // These casts follow the layout makeRow builds: child 0 is a column whose first child
            // holds the title text, and that column's child 1 is the value text. A change to
            // makeRow breaks them.
            LinearLayout connInfo = (LinearLayout) connRow.getChildAt(0);
            shizukuLine = (TextView) ((LinearLayout) connInfo.getChildAt(0)).getChildAt(0);
            shizukuValue = (TextView) connInfo.getChildAt(1);
            knobsCard.addView(connRow);
        }

        String overlayStyle;
        // Only LayoutMode.PILL reads "Pill"; every other mode reads "Column".
        if (OverlayStyle.readStyle(knobsCard.getContext()).layout == LayoutMode.PILL) overlayStyle = "Pill";
        else overlayStyle = "Column";
        // The row is passed ready, so its enabled state follows the connection.
        knobsCard.addView(ui.makeRow("Overlay style", null, overlayStyle, ready,
            new OpenScreenAction(this, knobsCard, (byte) 0)));
        // Saved mode by name; older installs only stored a "light" flag.
        SharedPreferences measuring = knobsCard.getContext().getSharedPreferences("measuring", Context.MODE_PRIVATE);
        String savedMode = measuring.getString("mode", null);
        LightMode lightMode = null;
        if (savedMode != null) {
            // A saved name matches an entry only if it equals mode.name() exactly; an unknown name
            // leaves lightMode null.
            ReadOnlyIterator modes = new ReadOnlyIterator(LightMode.ENTRIES, (byte) 0);
            while (modes.hasNext()) {
                LightMode mode = (LightMode) modes.next();
                if (PhoneChecks.objectsEqual(mode.name(), savedMode)) {
                    lightMode = mode;
                    break;
                }
            }
        }
        // Fallback order: the legacy "light" boolean if present, else AUTO. A saved mode that
        // matches no entry also lands here.
        if (lightMode == null) {
            if (measuring.contains("light")) {
                lightMode = measuring.getBoolean("light", false) ? LightMode.ON : LightMode.OFF;
            } else {
                lightMode = LightMode.AUTO;
            }
        }
        knobsCard.addView(ui.makeRow("Light measuring", "Lighter on low-end phones", lightMode.label,
            true, new MainAction(this, (byte) 3)));
        root.addView(knobsCard);

        // The Pro list and the buy buttons appear only in the free edition.
        if (!pro) {
            root.addView(ThemedViews.makeLabeledRow(ui, "Pro", "One payment, yours to keep", 4));
            LinearLayout proList = ThemedViews.makeCard(ui);
            String[] items = new String[]{
                "Temperatures and CPU on the graph",
                "Battery used, drain per hour, watts",
                "Export PDF, image and CSV",
                "Full reports, no blur",
            };
            int i = 0;
            for (String line : items) {
                // Dividers go between items, never before the first.
                if (i > 0) {
                    LinearLayout.LayoutParams div = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    proList.addView(ui.makeDivider(), div);
                }
                LinearLayout row = new LinearLayout(proList.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, ui.toPx(9), 0, ui.toPx(9));
                row.addView(ThemedViews.makeText(ui, line, 0, 13.5F, 10),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                IconView check = new IconView(row.getContext(), IconKind.CHECK, pal.highlight);
                check.setClickable(false);
                check.setContentDescription("Included");
                row.addView(check, new LinearLayout.LayoutParams(ui.toPx(20), ui.toPx(20)));
                proList.addView(row);
                i++;
            }
            LinearLayout buyRow = new LinearLayout(proList.getContext());
            buyRow.setOrientation(LinearLayout.HORIZONTAL);
            buyRow.setPadding(0, ui.toPx(10), 0, 0);
            TextView keyChip = ui.makeButton("Enter key", false, new MainAction(this, (byte) 5));
            LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            keyLp.setMarginEnd(ui.toPx(10));
            buyRow.addView(keyChip, keyLp);
            Helpers.addLayoutView(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, buyRow,
                ui.makeButton("Get Pro", false, new MainAction(this, (byte) 6)));
            proList.addView(buyRow);
            root.addView(proList);
        }

        // Reports come after the settings rows and before the footer.
        buildReports();

        // Footer: model, Android version, refresh rate and app version; opens phone info.
        String hzExtra;
        Display mainDisplay = getDisplay();
        // The refresh rate is rounded to a whole number, so 59.94 Hz shows as " · 60 Hz"; with no
        // display the part is left out.
        if (mainDisplay != null) hzExtra = Helpers.concatStringIntString(" · ", Math.round(mainDisplay.getRefreshRate()), " Hz");
        else hzExtra = "";
        // The app version in the footer is fixed text in this line.
        String footerText = Build.MODEL + " · Android " + Build.VERSION.RELEASE + hzExtra + " · v1.0.0" + "  ›";
        TextView info = ThemedViews.makeText(ui, footerText,
            pal.textMuted, 11.5F, 8);
        info.setGravity(Gravity.CENTER);
        info.setPadding(0, ui.toPx(6), 0, ui.toPx(8));
        info.setContentDescription("Phone info");
        info.setOnClickListener(new InfoClickListener(this, (byte) 0));
        root.addView(info);

        // Called after the connection row exists, so it can color the dot from the current bridge
        // state.
        updateShizukuLine();
        DeviceStats current = stats;
        // Replays the last readings into the new views; on the very first build stats is still
        // null.
        if (current != null) showStats(current);
    }

    /** Updates the connection row's status text and dot. */
    public final void updateShizukuLine() {
        // Both views exist only after a rebuild that ran while connected.
        if (shizukuLine == null || shizukuValue == null) return;
        boolean connected = bridge.getState() == ServiceState.READY;
        // Connected shows the palette's on color; otherwise the divider color.
        int dot = connected ? pal.onColor : ui.getDividerColor();
        shizukuValue.setText(connected ? "Connected  ›" : "Set up  ›");
        // A new 7-by-7 oval is made each call; setSize gives it the intrinsic bounds the drawable
        // setter uses.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(dot);
        shape.setSize(ui.toPx(7), ui.toPx(7));
        shizukuLine.setCompoundDrawablesRelativeWithIntrinsicBounds(shape, null, null, null);
        shizukuLine.setCompoundDrawablePadding(ui.toPx(6));
    }

    /**
     * Card with a radius-14 rounded background in the surface color; the border color is passed
     * only in the light theme and null in the dark one.
     */
    public final LinearLayout newCard() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(ThemedViews.makeRoundedBackground(ui, pal.surface, 14,
            pal.dark ? null : Integer.valueOf(pal.border), 8));
        card.setPadding(ui.toPx(13), ui.toPx(12), ui.toPx(13), ui.toPx(12));
        return card;
    }

    public final TextView makeLabel(String label) {
        return ThemedViews.makeText(ui, label, pal.textMuted, 12.0F, 8);
    }

    /** Adds the "Your reports" section: the newest five, or all of them after "Show all". */
    public final void buildReports() {
        List reports = OverlayStyle.loadSessions(this);
        // The count appears beside the heading only when there is at least one report.
        root.addView(ThemedViews.makeLabeledRow(ui, "Your reports", !reports.isEmpty() ? String.valueOf(reports.size()) : null, 4));
        LinearLayout reportsCard = ui.makePaddedCard();
        root.addView(reportsCard);
        // With no reports the card holds only the hint text, and the method ends before any
        // formatter or button is made.
        if (reports.isEmpty()) {
            TextView empty = ThemedViews.makeText(ui, "No reports yet. Start the overlay, open a game, and tap the overlay to record.",
                pal.textMuted, 13.0F, 8);
            empty.setPadding(0, ui.toPx(12), 0, ui.toPx(12));
            empty.setLineSpacing(0, 1.15f);
            reportsCard.addView(empty);
            return;
        }
        // The button is added to root after the card, so it sits below the list. Example: 7
        // reports with showAll false shows five rows and "Show all 7".
        if (reports.size() > 5 && !showAll) {
            TextView toggleBtn = ui.makeButton(Helpers.concatStringInt("Show all ", reports.size()), false, new MainAction(this, (byte) 7));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = ui.toPx(12);
            root.addView(toggleBtn, lp);
        }
        // Formatters are made once per build and use the device's default locale.
        DateFormat dateFmt = new SimpleDateFormat("MMM d", Locale.getDefault());
        DateFormat timeFmt = new SimpleDateFormat("h:mm a", Locale.getDefault());
        Iterable shown = !showAll ? ListUtils.take(reports, 5) : reports;
        int index = 0;
        for (Object item : shown) {
            SessionReport report = (SessionReport) item;
            // index++ > 0 puts a divider before every row except the first.
            if (index++ > 0) reportsCard.addView(ui.makeDivider(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Row: icon | game + date, time, duration | avg fps.
            LinearLayout outcome = new LinearLayout(reportsCard.getContext());
            outcome.setOrientation(LinearLayout.HORIZONTAL);
            outcome.setGravity(Gravity.CENTER_VERTICAL);
            outcome.setPadding(0, ui.toPx(10), 0, ui.toPx(10));
            outcome.setClickable(true);
            outcome.setOnClickListener(new ClickDispatcher(this, outcome, report, (byte) 0));
            String packageName = report.packageName;
            String label = report.label;
            long startedAt = report.startWallMs;
            Palette iconPal = ui.palette;
            Context iconContext = ui.context;
            // App icon from the package manager, or initials when it is not installed.
            Object appIcon;
            // getApplicationIcon throws when the package is not installed; any Throwable is
            // wrapped and then turned into null, which selects the initials tile.
            try {
                appIcon = iconContext.getPackageManager().getApplicationIcon(packageName);
            } catch (Throwable e) {
                appIcon = new Failure(e);
            }
            if (appIcon instanceof Failure) appIcon = null;
            Drawable drawable = (Drawable) appIcon;
            View icon;
            if (drawable != null) {
                ImageView image = new ImageView(iconContext);
                icon = image;
                image.setImageDrawable(drawable);
                icon.setContentDescription(null);
            } else {
                ArrayList words = new ArrayList<>();
                // The label is split on spaces, colons and hyphens, and blank pieces are dropped.
                // Example: "Racing: Neon-City" gives Racing, Neon and City; only the first two go
                // on, through the transform, joined with no separator.
                for (Object part : StringUtils.split(label, new char[]{' ', ':', '-'}, 0, 6)) {
                    if (!StringUtils.isBlank((String) part)) words.add(part);
                }
                TextView initials = ui.createTextView(
                    ListUtils.joinToString(ListUtils.take(words, 2), "", new TextTransform((byte) 6), 30),
                    iconPal.accent, 13.0F, true);
                initials.setGravity(Gravity.CENTER);
                initials.setBackground(ThemedViews.makeRoundedBackground(ui, iconPal.meterTrack, 10, null, 12));
                icon = initials;
            }
            LinearLayout.LayoutParams gutter = new LinearLayout.LayoutParams(
                ui.toPx(40), ui.toPx(40));
            gutter.setMarginEnd(ui.toPx(12));
            outcome.addView(icon, gutter);
            LinearLayout detailCol = new LinearLayout(outcome.getContext());
            detailCol.setOrientation(LinearLayout.VERTICAL);
            TextView nameLabel = ThemedViews.makeText(ui, label, 0, 14.0F, 10);
            nameLabel.setMaxLines(1);
            nameLabel.setEllipsize(TextUtils.TruncateAt.END);
            detailCol.addView(nameLabel);
            // Example line for a report started at 9:05 PM that ran 125 seconds: the date, "9:05
            // PM" and "2m 05s", separated by "  ·  ".
            String when = dateFmt.format(new Date(startedAt))
                + "  ·  " + timeFmt.format(new Date(startedAt))
                + "  ·  " + durationLabel(report.durationSeconds());
            detailCol.addView(ThemedViews.makeText(ui, when, pal.textMuted, 12.0F, 8));
            outcome.addView(detailCol, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout metrics = new LinearLayout(outcome.getContext());
            metrics.setOrientation(LinearLayout.VERTICAL);
            metrics.setGravity(Gravity.END);
            metrics.setPadding(ui.toPx(8), 0, 0, 0);
            TextView avgFps = ui.createTextView(
                String.format("%.0f", report.avgFps), pal.highlight, 17.0F, true);
            avgFps.setGravity(Gravity.END);
            metrics.addView(avgFps);
            TextView avgLabel = ThemedViews.makeText(ui, "avg FPS", pal.textMuted, 11.0F, 8);
            avgLabel.setGravity(Gravity.END);
            metrics.addView(avgLabel);
            outcome.addView(metrics);
            reportsCard.addView(outcome);
        }
    }

    /**
     * Picks the largest unit that applies. Example: 3725 gives "1h 02m", with leftover seconds
     * dropped; 125 gives "2m 05s"; 45 gives "45s".
     */
    private static String durationLabel(long duration) {
        if (duration >= 3600) return String.format("%dh %02dm", duration / 3600, (duration % 3600) / 60);
        if (duration >= 60) return String.format("%dm %02ds", duration / 60, duration % 60);
        return duration + "s";
    }

    /** Shows the latest device readings; does nothing before the home page is built. */
    public final void showStats(DeviceStats next) {
        // Stored before the guard so a later rebuild can replay readings that came in before any
        // view existed.
        stats = next;
        // cpuTemp is null until the first rebuild, which means the home views do not exist yet.
        if (cpuTemp == null) return;
        PhoneInfo component = phoneInfo;
        int cores;
        // The core count comes from PhoneInfo when known, else from the JVM's processor count.
        if (component != null) cores = component.cores;
        else cores = Runtime.getRuntime().availableProcessors();
        cpuTemp.setText(next.cpuTempC != null ? String.format("%.1f°", next.cpuTempC.doubleValue()) : "–");
        String loadLine;
        // Without a connection this message replaces the load text and the core count.
        if (!next.connected) loadLine = "Connect to see this";
        else {
            String loadPart;
            if (next.cpuLoad != null) loadPart = String.format("%.0f%% load", next.cpuLoad.doubleValue());
            else loadPart = "Reading…";
            loadLine = loadPart + "  ·  " + cores + " cores";
        }
        cpuSub.setText(loadLine);
        cpuSpark.set(next.cpuSamples);
        gpuVal.setText(next.gpuLoad != null ? Helpers.concatIntString(next.gpuLoad.intValue(), "%") : "–");
        ramVal.setText(next.ramPercent + "%");
        // ramUsedGb is formatted with one decimal and ramTotalGb with %d, so ramTotalGb must be an
        // integer type or String.format throws.
        ramSub.setText(String.format("%.1f of %d GB used", next.ramUsedGb, next.ramTotalGb));
        // A percent of 63 becomes a fill of 0.63.
        ramMeter.setFraction(next.ramPercent / 100f);
        batVal.setText(next.batteryPercent != null ? Helpers.concatIntString(next.batteryPercent.intValue(), "%") : "–");
        // Each missing part is dropped, so the line can be only the temperature, only "charging",
        // or empty.
        String batLine = ListUtils.joinToString(
                CollectionUtilsKt.listOfNotNull(new String[]{
                    next.batteryTemp != null ? String.format("%.1f°", next.batteryTemp.doubleValue()) : null,
                    next.charging ? "charging" : null}),
                "  ·  ", null, 62);
        batSub.setText(batLine);
        // With no storage total the storage card keeps its previous text, a dash on a fresh page.
        // Sizes use 1e9 bytes per GB. Example: 45.6e9 free of 128e9 shows "46 GB", "free of 128
        // GB" and a fill of about 0.64.
        if (next.storageTotal > 0L) {
            storVal.setText(Math.round(next.storageFree / 1e9) + " GB");
            storSub.setText("free of " + Math.round(next.storageTotal / 1e9) + " GB");
            long total = next.storageTotal;
            storMeter.setFraction((float) (total - next.storageFree) / total);
        }
    }
}
