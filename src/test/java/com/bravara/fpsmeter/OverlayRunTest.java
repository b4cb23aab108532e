/*
 * Exercises OverlayService with no shell bridge in four areas. It checks the overlay window, its
 * foreground notification, its not-connected reading and the style refresh. It checks saving or
 * dropping a free-play recording through showControlBar(), and a long run started from the gaming
 * screen that records battery points and stops at its level. Each service built through
 * startOverlay() is kept in started so the @After step can destroy it and clear the static run
 * flags, and noBridge() resets the bridge singletons before and after every test. Real sleeps wait
 * for the overlay's worker threads and file writes, while shadow idling runs main-looper work such
 * as toasts and refreshes.
 */
package com.bravara.fpsmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravara.fpsmeter.ui.GameRunActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.core.AdbBridge;
import app.core.BatteryGameTask;
import app.core.FpsOverlayView;
import app.core.OverlaySession;
import app.core.Run;
import app.core.RunStore;
import app.core.SampleCollector;
import app.core.ServiceBinding;
import app.core.ShellProvider;
import app.core.ShizukuManager;

/**
 * The overlay service without a bridge, free-play recording (too short, then saved with its
 * notification), and a long run started from the Gaming screen behind its Pro gate, recording
 * battery points and stopping at its battery level.
 */
@RunWith(RobolectricTestRunner.class)
public final class OverlayRunTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noBridge() {
        // No shell source from an earlier test: neither Shizuku nor the built-in bridge is there.
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
    }

    /**
     * Services built during a test, kept so stopOverlays() can call onDestroy on each one.
     */
    final ArrayList<OverlayService> started = new ArrayList<>();

    @After
    public void stopOverlays() {
        // The sampler threads and the static run state must not reach the next test.
        for (OverlayService s : started) s.onDestroy();
        OverlayService.activeRun = null;
        OverlayService.running = false;
        noBridge();
    }

    void battery(int level, int plugged) {
        // Temperature 352 reads as 35.2 and scale 100 keeps level a percentage; the capacity
        // property is set to the same level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("temperature", 352).putExtra("voltage", 4000));
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
    }

    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    OverlayService startOverlay(Intent intent) {
        // Created and started with start id 1; the intent is null for a plain overlay start in
        // these tests.
        OverlayService service = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1).get();
        started.add(service);
        return service;
    }

    @Test
    public void theOverlayShowsOverGamesAndSaysNotConnectedWithoutABridge() throws Exception {
        battery(70, 0);
        OverlayService service = startOverlay(null);
        assertTrue(OverlayService.running);
        // The overlay window sits over other apps and takes no focus.
        assertTrue(service.view.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.lp.type);
        Notification fg = shadowOf(service).getLastForegroundNotification();
        assertEquals("overlay", fg.getChannelId());
        // The info thread reports the missing bridge; the next refresh blanks the FPS.
        for (int i = 0; i < 50 && service.fgPkg == null; i++) Thread.sleep(100);
        idle(Duration.ofSeconds(2));
        FpsOverlayView view = service.view;
        assertEquals("--", view.fpsText);
        assertEquals("Not connected", view.label);
        // A style saved by the style screen reaches the overlay on its next refresh; free, it
        // keeps only the size and the Hz switch.
        app.getSharedPreferences("overlay_style", 0).edit().putFloat("scale", 1.4f).putBoolean("cpu", true).commit();
        idle(Duration.ofSeconds(1));
        assertEquals(1.4f, view.getStyle().scale, 0.001f);
        assertFalse(view.getStyle().showCpu);
        // A tap records nothing without a game in front.
        service.showControlBar();
        assertEquals("Open a game first (and connect TrueTrace)", ShadowToast.getTextOfLatestToast());
        assertNull(service.collector);
    }

    @Test
    public void aRecordingUnder15sIsDroppedALongerOneIsSavedAndOpensItsReport() throws Exception {
        OverlayService service = startOverlay(null);
        long now = System.currentTimeMillis();
        // Started 5 s ago with no samples, which is under the 15 s floor, so nothing is written to
        // the sessions folder.
        service.collector = new SampleCollector("20260102_100000", "com.game", "Game", now - 5_000);
        service.showControlBar();
        assertEquals("Too short (under 15 s), not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "sessions/20260102_100000.json").exists());

        SampleCollector rec = new SampleCollector("20260102_100100", "com.game", "Game", now - 20_000);
        ArrayList<Long> frames = new ArrayList<>();
        // 1200 timestamps 1/60 s apart (i × 1e9 / 60 ns from a 5 s offset) make 20 s of steady 60
        // FPS, which the toast reports as avg 60.
        for (int i = 0; i < 20 * 60; i++) frames.add(5_000_000_000L + Math.round(i * 1e9 / 60));
        rec.addSamples(frames, false, now);
        service.collector = rec;
        // Stopping clears collector at once. The JSON file appears later from a background write,
        // so its existence is polled, and then a shadow idle delivers the toast.
        service.showControlBar();
        assertNull(service.collector);
        File saved = new File(app.getFilesDir(), "sessions/20260102_100100.json");
        for (int i = 0; i < 50 && !saved.exists(); i++) Thread.sleep(100);
        assertTrue(saved.exists());
        idle(Duration.ofMillis(100));
        assertEquals("Report saved: Game, avg 60 FPS", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The ready notification's id is the session id's hashCode, and its content intent opens
        // ReportActivity with the id extra.
        Notification ready = shadowOf(nm).getNotification("20260102_100100".hashCode());
        assertEquals("Report ready: Game", ready.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals("com.bravara.fpsmeter.ui.ReportActivity", open.getComponent().getClassName());
        assertEquals("20260102_100100", open.getStringExtra("id"));

        // A game name with a percent sign is shown as it is.
        SampleCollector juice = new SampleCollector("20260102_100200", "com.juice", "100% Orange Juice", now - 20_000);
        juice.addSamples(frames, false, now);
        // The same 20 s of frames under another id, so only the label differs from the run above.
        service.collector = juice;
        service.showControlBar();
        File savedJuice = new File(app.getFilesDir(), "sessions/20260102_100200.json");
        for (int i = 0; i < 50 && !savedJuice.exists(); i++) Thread.sleep(100);
        idle(Duration.ofMillis(100));
        assertEquals("Report saved: 100% Orange Juice, avg 60 FPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamingScreenStartsARunTheServiceAcceptsAndItStopsAtItsBatteryLevel() {
        battery(22, 0);
        Intent screen = new Intent(app, GameRunActivity.class).putExtra("mode", "endurance");
        GameRunActivity act = Robolectric.buildActivity(GameRunActivity.class, screen).setup().get();
        idle(Duration.ofSeconds(1));
        assertTrue(shows(act.getWindow().getDecorView(), "Long gaming tests are in Pro."));

        // Behind the gate: the Start button's task sends the run-start intent to the overlay.
        act.cooler = Boolean.TRUE;
        new BatteryGameTask(true, act, (byte) 1).invoke();
        // The task only sends a service intent. Robolectric records it without starting anything,
        // so the test starts the overlay with that intent itself.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("com.bravara.fpsmeter.RUN_START", sent.getAction());
        OverlayService service = startOverlay(sent);
        OverlaySession run = OverlayService.activeRun;
        assertNotNull(run);
        assertEquals("endurance", run.sessionKey);
        // With the phone at 22 %, the run's batteryStart is 20, the level at which the run later
        // ends.
        assertEquals(Integer.valueOf(20), run.batteryStart);
        assertEquals(Boolean.TRUE, run.charging);

        // The first tick records a battery point; at 20 % the run ends and is saved with its reason.
        idle(Duration.ofSeconds(2));
        assertEquals(22, run.samples.get(0).pct);
        assertFalse(run.samples.get(0).plugged);
        // Dropping to 20 % ends the run on the next tick: activeRun is cleared and the run is
        // stored under its sessionId.
        battery(20, 0);
        idle(Duration.ofSeconds(2));
        assertNull(OverlayService.activeRun);
        Run saved = RunStore.loadRun(app, run.sessionId);
        assertNotNull(saved);
        assertEquals("Reached 20%.", saved.endReason);
        assertEquals(Boolean.TRUE, saved.cooler);
        // The finish notification is keyed by the session id's hashCode, like the report
        // notification.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(run.sessionId.hashCode());
        assertEquals("Gaming Endurance finished", done.extras.getString(Notification.EXTRA_TITLE));
    }
}
