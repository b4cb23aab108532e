/*
 * Robolectric tests that build the app's start, main, settings, licence and compatibility screens,
 * drive them through their views and check the results. A test finds a TextView by its text,
 * clicks the nearest ancestor that has a click listener, then checks what is shown, which activity
 * was started, or what landed in shared preferences or the clipboard. Before each test the shell
 * connection singletons are reset. After each test the system properties that feed fake phone
 * input are cleared. Tests that depend on the background sampler alternate real sleeps with idling
 * the paused main looper, because readings are taken on another thread and posted back.
 */
package com.bravara.fpsmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravara.fpsmeter.compat.CompatActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.LicensesActivity;
import com.bravara.fpsmeter.ui.SettingsActivity;

import app.core.AdbBridge;
import app.core.ConnectionDispatch;
import app.core.CrashLogger;
import app.core.DeviceStats;
import app.core.Feature;
import app.core.LicenseChecker;
import app.core.OverlayStyle;
import app.core.SessionReport;
import app.core.ServiceBinding;
import app.core.ServiceState;
import app.core.SettingsLayoutTask;
import app.core.ShellProvider;
import app.core.ShizukuManager;
import app.core.Status;
import app.stubs.PhoneTools;
import app.stubs.ShizukuStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start and the main screen: the crash logger, the home tab (not connected, live meters),
 * the tests and phone info tabs, Settings, the licences and the compatibility check.
 */
@RunWith(RobolectricTestRunner.class)
public final class StartMainSettingsTest {

    static {
        // Activities get display-bound contexts, as on a phone, so Activity.getDisplay() answers.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /**
     * The Robolectric application that every test and helper shares; screens built here read and
     * write its preferences, assets and system services, so setup done through it is visible to
     * them.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** No shell connection is left over from another test: the providers are made afresh. */
    @Before
    public void freshShell() {
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
    }

    /**
     * The properties set by the shell test are cleared here, so a later test in the same JVM does
     * not read the phone tools or the temperature list.
     */
    @After
    public void noPhoneInput() {
        System.clearProperty("perf.shell.tools");
        System.clearProperty("phone.temps");
    }

    /** The phone's battery through the sticky broadcast and BatteryManager: level %, 31.5 °C, unplugged. */
    void battery(int level) {
        // A sticky broadcast stays delivered, so a receiver that registers later still gets it
        // right away. Temperature is given in tenths of a degree (315 becomes 31.5 °C), voltage is
        // in millivolts, and status 3 is BatteryManager.BATTERY_STATUS_DISCHARGING.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra("temperature", 315).putExtra("voltage", 4000)
                .putExtra("status", 3));
        // The capacity property is set to the same level, so code that reads
        // BatteryManager.getIntProperty agrees with code that reads the broadcast.
        shadowOf(app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
    }

    /**
     * The main looper is paused under Robolectric, so runnables posted from worker threads only
     * run when this advances its clock by d.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    static TextView find(View v, String text) {
        return find(v, text, false);
    }

    /** The first TextView under v whose text contains (or, exact, equals) text. */
    static TextView find(View v, String text, boolean exact) {
        // Only TextViews and their subclasses, such as buttons, can match; other views give null
        // here. The search is depth-first in child order and returns the first hit, or null when
        // nothing under v matches.
        String shown = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A substring match, so a label with extra words around the text still counts as shown.
     */
    static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    /** Clicks the nearest clickable view holding the text. */
    static void tap(View root, String text) {
        tap(root, text, false);
    }

    static void tap(View root, String text, boolean exact) {
        // The lookup text is the assertion message, so a failed tap names the label that was not
        // found.
        View v = find(root, text, exact);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The climb above stops at the first ancestor with a click listener, because many rows
        // keep the listener on their container rather than on the label itself.
        v.performClick();
    }

    @Test
    public void appStartInstallsCrashLoggerWhichWritesCrashTxtAndHandsOn() throws Exception {
        // Starting the app has already installed the logger as the default handler. A second
        // logger is built below with a lambda as its next handler, so the hand-off can be
        // captured.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        Throwable[] handed = new Throwable[1];
        CrashLogger logger = new CrashLogger((App) app, (t, e) -> handed[0] = e);
        RuntimeException boom = new RuntimeException("boom");
        logger.uncaughtException(new Thread("worker-7"), boom);
        String text = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.txt").toPath()),
                StandardCharsets.UTF_8);
        // (?s) lets the dot span newlines. The file starts with digits, " on " and the thread
        // name, and the stack trace further down holds the exception class and its message.
        assertTrue(text, text.matches("(?s)\\d+ on worker-7\n.*RuntimeException: boom.*"));
        assertSame(boom, handed[0]);
    }

    @Test
    public void homeShowsTheNotConnectedStateAndSetUpOpensTheConnectScreen() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "Connect to read FPS. It's free"));
        assertTrue(shows(root, "FREE"));
        assertTrue(shows(root, "Needs setup"));
        assertTrue(shows(root, "No reports yet."));
        tap(root, "Set up");
        // getNextStartedActivity removes and returns the intent that the shadow recorded for the
        // Set up tap.
        assertEquals(ConnectActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheUpdateCardWhenANewerVersionWasSeen() {
        // The update state is written with commit, which is synchronous, before the activity is
        // built, because the home screen reads it while laying out. The required flag brings up
        // the no-longer-supported line.
        app.getSharedPreferences("updates", 0).edit().putBoolean("auto", false).putInt("seen_code", 40)
                .putString("seen_name", "1.1.0").putBoolean("seen_required", true).commit();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "TrueTrace 1.1.0 is out"));
        assertTrue(shows(root, "This version is no longer supported."));
        // An exact match, so a longer label that merely contains the word is not the one clicked.
        tap(root, "Update", true);
        assertEquals("com.bravara.fpsmeter.update.UpdateActivity",
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSamplerShowsTheBatteryFromTheShadows() throws Exception {
        // The battery is set before the build, so the sticky broadcast is already there when the
        // sampler first reads.
        battery(57);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sampler thread reads once a second and posts to the main looper.
        for (int i = 0; i < 30 && act.stats == null; i++) {
            // The real sleep lets the sampler thread run, and the idle then runs what it posted.
            // At most 30 rounds are made, about 3 s in all.
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertNotNull(act.stats);
        assertEquals(Integer.valueOf(57), act.stats.batteryPercent);
        assertEquals("57%", act.batVal.getText().toString());
        // The 315 tenths from battery() show as "31.5°".
        assertEquals("31.5°", act.batSub.getText().toString());
        // With no shell connection the CPU meter shows a prompt instead of load.
        assertEquals("Connect to see this", act.cpuSub.getText().toString());
        // Pausing stops the live sampler, which the running flag then shows.
        act.onPause();
        assertTrue(!act.live.running);
    }

    /** The value at the right end of a settings-style row (ThemedViews.makeRow), without its chevron. */
    static String rowValue(View root, String title) {
        // The title TextView's grandparent is taken as the row, and its last child as the value.
        // The chevron (U+203A) and the spaces around it are stripped, so "Auto ›" reads "Auto".
        ViewGroup row = (ViewGroup) find(root, title, true).getParent().getParent();
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString().replace("\u203a", "").trim();
    }

    @Test
    public void lightMeasuringChoiceIsSavedAndShownOnHome() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        // "Auto" is the row's value before any choice is made.
        assertEquals("Auto", rowValue(root, "Light measuring"));
        tap(root, "Light measuring");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking "Most detail" is stored as mode "OFF", and the row then reads "Off".
        tap(dialog.getWindow().getDecorView(), "Most detail");
        // Idling runs whatever the dialog posted after the click, before the preference and the
        // row are checked.
        idle(Duration.ofMillis(100));
        assertEquals("OFF", app.getSharedPreferences("measuring", 0).getString("mode", null));
        assertEquals("Off", rowValue(act.getWindow().getDecorView(), "Light measuring"));
    }

    static SessionReport report(String id, long start) {
        // Each report has the same game and a 125 s span from start; almost every other field is
        // zero, empty or null. Only the id and the start time differ between reports, so sort
        // order can be checked.
        return new SessionReport(id, "com.example.game", "Racing: Neon-City", start, start + 125_000L, start, 7500, 60.0,
                60, 61, 40, 45.0, 50.0, 20.0, 1, 0, 95.0, 100.0, 0, new int[]{60, 60}, new ArrayList(),
                null, null, null, null, null, null, null, null, null, 0.0, 0, null, null, false, 0, 0, start,
                new double[0], new double[0], new double[0], new double[0], null, null, new double[0],
                new ArrayList(), new ArrayList(), new ArrayList(), new double[0], new ArrayList(), new ArrayList(),
                60, 60, new double[0], null, null, new ArrayList());
    }

    @Test
    public void homeListsFiveReportsThenAllAndOpensOneById() {
        // Seven reports one minute apart are saved, so s7 is the newest. The home list then offers
        // "Show all 7".
        for (int i = 1; i <= 7; i++) OverlayStyle.saveSession(app, report("s" + i, 1_700_000_000_000L + i * 60_000L));
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "Show all 7"));
        tap(root, "Show all 7");
        // Once the list is expanded, the "Show all" link is gone.
        assertTrue(!shows(act.getWindow().getDecorView(), "Show all"));
        assertTrue(act.showAll);
        // The newest report is first; its row opens the report screen with its id.
        tap(act.getWindow().getDecorView(), "Racing: Neon-City");
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals("com.bravara.fpsmeter.ui.ReportActivity", opened.getComponent().getClassName());
        assertEquals("s7", opened.getStringExtra("id"));
    }

    @Test
    public void homeAndCompatReadThroughTheShellOnceShizukuIsReady() throws Exception {
        // The shell tools are pointed at PhoneTools, and the temperature list gives cpu0 47.5 and
        // skin 36.0; the later assertions read these back.
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        System.setProperty("phone.temps", "cpu0=47.5,skin=36.0");
        PackageInfo shizukuApp = new PackageInfo();
        shizukuApp.packageName = ShizukuStandIn.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(shizukuApp);
        // The provider listens for Shizuku's binder, so it exists before Shizuku starts.
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(app);
        ShizukuStandIn shizuku = new ShizukuStandIn();
        // Permission is allowed and granted before start, so the provider can move straight to
        // READY.
        shizuku.allow = true;
        shizuku.granted = true;
        shizuku.start(app);
        // One second of idling runs the binder callbacks posted to the main looper.
        idle(Duration.ofSeconds(1));
        assertEquals(ServiceState.READY, shell.getState());

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "Ready. Start the overlay, then open your game."));
        assertEquals("Connected", rowValue(root, "Connection"));
        // CPU load needs two readings of /proc/stat, a second apart.
        for (int i = 0; i < 60 && (act.stats == null || act.stats.cpuLoad == null); i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        // The cpu0 value of 47.5 from the property is shown as "47.5°".
        assertEquals("47.5°", act.cpuTemp.getText().toString());
        assertTrue(act.cpuSub.getText().toString(), act.cpuSub.getText().toString().matches("\\d+% load  ·  \\d+ cores"));
        act.onPause();

        CompatActivity compat = Robolectric.buildActivity(CompatActivity.class).create().get();
        // Running the dispatch directly performs the compatibility scan, which writes its rows
        // into the "compat" preferences read below.
        new ConnectionDispatch(compat, (byte) 2).run();
        String items = app.getSharedPreferences("compat", 0).getString("items", "");
        assertTrue(items, items.contains("SHIZUKU\tOK\tShizuku"));
        // Rows are separated by newlines, with tab-separated feature, status, value and unit. 47.5
        // is saved rounded to 48, and 36.0 is saved as 36.
        assertTrue(items, items.contains("CPU_TEMP\tOK\t48\t°C") && items.contains("BODY_TEMP\tOK\t36\t°C"));
        assertTrue(items, items.contains("CPU_LOAD\tOK\t"));
        // The summary counts out of the twelve features the scan covers.
        assertTrue(shows(compat.getWindow().getDecorView(), "of 12 work on this phone"));
    }

    @Test
    public void cpuLoadIsTheBusyShareBetweenTwoStatReadings() {
        // The "cpu " total line is found even after another line, and the per-core cpu0 line is
        // ignored. From a to b, user rises by 100 and system by 100, while idle rises by 600 and
        // iowait by 0. That gives busy 200 of 800 ticks, which is 25%.
        long[] a = DeviceStats.parseCpuTimes("@stat\ncpu  100 0 100 700 100 0 0 0 0 0\ncpu0 1 2 3 4\n");
        long[] b = DeviceStats.parseCpuTimes("cpu  200 0 200 1300 100 0 0 0 0 0");
        assertEquals(25.0, DeviceStats.loadBetween(a, b), 1e-9);
        // Without an earlier reading there is no load, so the result is null rather than 0.
        assertNull(DeviceStats.loadBetween(null, b));
        // Text with no cpu line does not parse, and null is returned.
        assertNull(DeviceStats.parseCpuTimes("no stat here"));
    }

    @Test
    public void testsTabShowsTheSavedCompatStatusAndOpensTheCheck() {
        // The saved rows are Shizuku not connected and battery temperature OK, with the shell flag
        // off and a timestamp of 1.
        app.getSharedPreferences("compat", 0).edit()
                .putString("items", "SHIZUKU\tNOT_CONNECTED\t\t\nBATTERY_TEMP\tOK\t31.5\t°C").putBoolean("shell", false)
                .putLong("at", 1L).commit();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to the tests tab makes its scroll view the visible page.
        act.showTab("tests");
        View tests = act.testsScroll;
        assertEquals(View.VISIBLE, tests.getVisibility());
        assertTrue(shows(tests, "Phone checker"));
        assertTrue(shows(tests, "Needs setup"));
        // With only saved compat rows present, Copy results is refused with a toast.
        tap(tests, "Copy results");
        assertEquals("Run a test first", ShadowToast.getTextOfLatestToast());
        tap(tests, "Compatibility check");
        assertEquals(CompatActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneInfoTabReadsThePhoneAndShowsTheStreamingCard() throws Exception {
        battery(80);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.showTab("info");
        // The phone info is read off the main thread; the loop waits up to 50 rounds, about 5 s,
        // for it to arrive.
        for (int i = 0; i < 50 && act.infoPage.deviceInfo == null; i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertNotNull(act.infoPage.deviceInfo);
        View info = act.infoScroll;
        assertTrue(shows(info, "Streaming"));
        assertTrue(shows(info, "No Widevine"));
        assertTrue(shows(info, "YouTube"));
        // The Netflix row opens its help panel; the answer is saved and shown on the row.
        tap(info, "Netflix", true);
        // An exact match, so only the plain "HD" answer is picked and not a label that merely
        // contains it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "HD", true);
        assertEquals("HD", app.getSharedPreferences("streaming", 0).getString("netflix", null));
        assertTrue(shows(act.infoScroll, "You checked in Netflix: HD"));
        // The copied phone info includes the Netflix answer saved just before.
        tap(act.infoScroll, "Copy phone info");
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Widevine none") && copied.contains("Netflix (checked in the app): HD"));
    }

    @Test
    public void settingsShowsTheFreePlanAndCopiesTheDeviceCode() {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        // The device code is computed the same way the screen computes it; the row shows the code,
        // two spaces and "Copy".
        String code = LicenseChecker.deviceCode(act);
        assertTrue(shows(root, "FPS only"));
        assertTrue(shows(root, code + "  Copy"));
        tap(root, code + "  Copy");
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()
                .toString());
        // The battery changes after the screen is built. The copied text still shows 42%, so the
        // bug-report info is read when it is tapped.
        battery(42);
        tap(root, "For bug reports");
        String info = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(info, info.startsWith("Phone: ") && info.contains("Battery level: 42%"));
    }

    @Test
    public void settingsPhoneInfoRowSendsTheInfoTabToTheMainScreen() {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Invoking the layout task does what the phone info row does: it starts the main screen
        // with a "tab" extra.
        new SettingsLayoutTask(act.root, act).invoke();
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals("info", sent.getStringExtra("tab"));
        // Relaunching the main screen with the sent intent selects the info tab from its extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, sent).setup().get();
        assertEquals("info", main.tab);
        assertEquals(View.VISIBLE, main.infoScroll.getVisibility());
    }

    @Test
    public void licencesShowTheCreditsAndTheAssetTexts() throws Exception {
        LicensesActivity act = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "Bouncy Castle"));
        // For each licence asset, its first non-blank line must appear on screen, so the texts are
        // shown from the assets themselves.
        for (String file : new String[]{"apache-2.0.txt", "bouncycastle.txt", "shizuku-api-mit.txt", "conscrypt-notice.txt"}) {
            String first;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("licenses/" + file),
                    StandardCharsets.UTF_8))) {
                // Lines are trimmed, and blank lines are skipped until text appears.
                first = in.readLine().trim();
                while (first.isEmpty()) first = in.readLine().trim();
            }
            assertTrue(file, shows(root, first));
        }
    }

    @Test
    public void compatScanSavesTwelveRowsToThePrefsAndShowsTheSetupButton() {
        battery(64);
        CompatActivity act = Robolectric.buildActivity(CompatActivity.class).create().get();
        // The scanning flag is set before the run and must be cleared once the scan ends.
        act.scanning = true;
        new ConnectionDispatch(act, (byte) 2).run();
        SharedPreferences prefs = app.getSharedPreferences("compat", 0);
        String items = prefs.getString("items", "");
        // One newline-separated row is saved for each of the twelve features.
        assertEquals(12, items.split("\n").length);
        assertTrue(items, items.contains("SHIZUKU\tNOT_CONNECTED"));
        assertTrue(items, items.contains("BATTERY_TEMP\tOK\t31.5\t°C"));
        assertTrue(items, items.contains("CPU_TEMP\tNEEDS_CONNECTION"));
        // A default of true makes a missing key fail the check as well.
        assertTrue(!prefs.getBoolean("shell", true));
        View root = act.getWindow().getDecorView();
        assertTrue(shows(root, "Connect TrueTrace first"));
        assertTrue(shows(root, "Set up connection"));
        assertTrue(!act.scanning);
    }

    @Test
    public void savedCompatRowsThatDontParseAreDroppedOnRestore() {
        app.getSharedPreferences("compat", 0).edit()
                .putString("items", "BATTERY_TEMP\tOK\t31.5\t°C\nNO_SUCH\tOK\t1\t\nOVERLAY\tALLOW\t\t")
                .putBoolean("shell", true).putLong("at", 5L).commit();
        CompatActivity act = Robolectric.buildActivity(CompatActivity.class).create().get();
        // The NO_SUCH row names no known feature, so only two of the three rows survive.
        assertEquals(2, act.result.items.size());
        assertEquals(Status.ALLOW, act.result.findItem(Feature.OVERLAY).state);
        assertEquals("°C", act.result.findItem(Feature.BATTERY_TEMP).unit);
        // The saved "at" value comes back as the result's timestamp.
        assertEquals(5L, act.result.timestamp);
    }
}
