/*
 * Drives the battery, standby, charger, throttle, charge-alarm and battery-health screens and
 * services under Robolectric by faking the phone's battery, then checks what each one shows or
 * saves. Most scenarios first call battery() to publish a sticky BATTERY_CHANGED intent and
 * matching BatteryManager properties. They then move the main looper's fake clock with idle(), so
 * timed samplers, receivers and posted UI work run without real waiting. Starts that sit behind
 * prompts are triggered by invoking BatteryGameTask, StartListener, StandbyResultAction or
 * ButtonAction directly. Results are read back from the preference files the code writes, from
 * DeviceDiagnostics' battery history, from notifications, or from the view tree through shows().
 */
package com.bravara.fpsmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravara.fpsmeter.tools.ChargeAlarmService;
import com.bravara.fpsmeter.tools.ChargerTestActivity;
import com.bravara.fpsmeter.tools.ThrottleTestActivity;
import com.bravara.fpsmeter.ui.BatteryHistoryActivity;
import com.bravara.fpsmeter.ui.BatteryTestActivity;
import com.bravara.fpsmeter.ui.StandbyTestActivity;

import app.core.BatteryGameTask;
import app.core.BatteryHealthEntry;
import app.core.BatteryLoadView;
import app.core.ButtonAction;
import app.core.DeviceDiagnostics;
import app.core.StandbyResultAction;
import app.core.StartListener;
import app.core.VideoErrorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

/**
 * Battery, standby, charger, throttling, charge alarm and battery health, fed through the sticky
 * BATTERY_CHANGED broadcast, BatteryManager's properties and shadow time. The Pro gate stays shut
 * under Robolectric, so the gated jobs are tried behind it, through the parts it guards.
 */
@RunWith(RobolectricTestRunner.class)
public final class BatteryPowerTest {

    /**
     * The Robolectric application. Sticky broadcasts, system services and the preference files the
     * code under test writes are all reached through it, and Robolectric gives each test a fresh
     * one.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The phone's battery: level %, plugged code (0 = on battery), mA into the battery, 4000 mV, 31.5°. */
    void battery(int level, int plugged, long milliamps) {
        // Sent sticky so code that registers for this intent later still gets the latest state.
        // Scale 100 makes level a percentage. The temperature of 315 is in tenths, which is where
        // the 31.5 in saved rows comes from, and the cycle count of 120 is what the health screen
        // shows.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("temperature", 315).putExtra("voltage", 4000)
                .putExtra("android.os.extra.CYCLE_COUNT", 120));
        BatteryManager bm = app.getSystemService(BatteryManager.class);
        // The properties are set next to the broadcast so code polling BatteryManager sees the
        // same level. The charge counter of level × 50 is overwritten where a test needs a real
        // capacity reading.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, level * 50);
        // The current is passed as given: positive while charging in these tests, negative on
        // battery, as in battery(50, 0, -300).
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, milliamps);
    }

    /**
     * Advances the main looper's fake clock by d and runs every task that falls due in that span.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Depth-first search of the view tree. It returns true at the first TextView whose text
     * contains the string, and false for a leaf that is not one.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the battery test screen in the given mode, then idles one second so work posted during
     * setup, such as the Pro prompt, has run before the caller looks.
     */
    BatteryTestActivity batteryTest(String mode) {
        Intent intent = new Intent(app, BatteryTestActivity.class).putExtra("mode", mode);
        BatteryTestActivity act = Robolectric.buildActivity(BatteryTestActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(1));
        return act;
    }

    @Test
    public void batteryTestShowsItsProPromptAndFallsBackToCharge() {
        // An unknown mode is replaced by charge, and the free screen shows its prompt instead of
        // starting.
        BatteryTestActivity act = batteryTest("nonsense");
        assertEquals("charge", act.mode);
        assertTrue(shows(act.getWindow().getDecorView(), "Battery tests are in Pro."));
    }

    @Test
    public void startConditionsFollowTheModesPlugAndLevelRules() {
        // Each row is one start attempt at 500 mA. Charge starts at 98 % plugged but not at 99 %
        // or unplugged. Full starts at 20 % but not 21 %, and bypass at 95 % but not 96 % or
        // unplugged. Drain starts unplugged even at 100 % but not plugged at 50 %, and video
        // starts unplugged but not with plugged code 4.
        Object[][] cases = {
                // mode, level, plugged, may start
                {"charge", 98, 1, true}, {"charge", 99, 1, false}, {"charge", 50, 0, false},
                {"full", 20, 2, true}, {"full", 21, 2, false},
                {"bypass", 95, 1, true}, {"bypass", 96, 1, false}, {"bypass", 50, 0, false},
                {"drain", 100, 0, true}, {"drain", 50, 1, false},
                {"video", 30, 0, true}, {"video", 30, 4, false},
        };
        for (Object[] c : cases) {
            // The state is published before the screen is built, so it is already in place when
            // the start task checks it.
            battery((Integer) c[1], (Integer) c[2], 500);
            BatteryTestActivity act = batteryTest((String) c[0]);
            // Invokes the Start task directly; act.testing then tells whether the mode's rules let
            // the run begin.
            new BatteryGameTask(true, act, (byte) 0).invoke();
            // The message names the mode, level and plug code, so a failing row can be identified.
            assertEquals(c[0] + " at " + c[1] + "% plugged " + c[2], c[3], act.testing);
        }
    }

    @Test
    public void chargeRunSamplesEndsAtItsTimeAndKeepsTheCapacity() {
        // Starts at 50 % plugged with 2000 mA at 4000 mV, which is the 8.00 in the first saved
        // row.
        battery(50, 1, 2000);
        BatteryTestActivity act = batteryTest("charge");
        new BatteryGameTask(true, act, (byte) 0).invoke();
        assertTrue(act.testing);
        // Ten one-percent steps, each held for 90 s, make 900 s, or 15 minutes, of charging from
        // 51 % to 60 %.
        for (int level = 51; level <= 60; level++) {
            battery(level, 1, 2000);
            idle(Duration.ofSeconds(90));
        }
        // The extra 30 s carries the run past its end time, so it stops on its own.
        idle(Duration.ofSeconds(30));
        assertFalse(act.testing);
        SharedPreferences prefs = app.getSharedPreferences("battery", 0);
        // Rows are split by semicolons. The first row reads elapsed 0, level 50, temperature 31.5,
        // 8.00 (the product of 4 V and 2 A) and 2000 mA.
        String saved = prefs.getString("charge", null);
        assertNotNull(saved);
        // A sample at most every 10 s (ticks drift a little): about 90 rows, the first at 50%.
        int rows = saved.split(";").length;
        assertTrue(String.valueOf(rows), rows >= 85 && rows <= 91);
        assertTrue(saved.startsWith("0,50,31.5,8.00,2000;"));
        assertTrue(prefs.getLong("charge.at", 0) > 0);
        // The finished run also adds a battery-health entry. The newest one is last in the list
        // and is tagged charge.
        List<BatteryHealthEntry> health = DeviceDiagnostics.loadBatteryHistory(app);
        BatteryHealthEntry entry = health.get(health.size() - 1);
        assertEquals("charge", entry.source);
        // About 2000 mA for 15 minutes (500 mAh) gave +10%.
        assertEquals(5000, entry.fullMah.intValue(), 120);
    }

    @Test
    public void unpluggingEndsAChargeRunWithItsReason() {
        battery(50, 1, 2000);
        BatteryTestActivity act = batteryTest("charge");
        new BatteryGameTask(true, act, (byte) 0).invoke();
        // Twenty seconds into the run the charger is pulled and the current turns negative. Within
        // two seconds the run has stopped and its note gives the reason.
        idle(Duration.ofSeconds(20));
        battery(50, 0, -300);
        idle(Duration.ofSeconds(2));
        assertFalse(act.testing);
        assertEquals("Stopped: the charger came out.", act.note);
    }

    @Test
    public void drainRunsTheLoadSceneAtFullBrightness() {
        battery(80, 0, -900);
        BatteryTestActivity act = batteryTest("drain");
        new BatteryGameTask(true, act, (byte) 0).invoke();
        // The load scene fills the content view: the content's first child is a FrameLayout, whose
        // first child is the BatteryLoadView.
        FrameLayout frame = (FrameLayout) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof BatteryLoadView);
        // Drain forces window brightness to 1.0, the maximum, and a back press ends the run.
        assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0f);
        act.onBackPressed();
        assertFalse(act.testing);
    }

    @Test
    public void videoRunPlaysTheBuiltInClipAndAnErrorEndsIt() {
        battery(80, 0, -900);
        BatteryTestActivity act = batteryTest("video");
        new BatteryGameTask(true, act, (byte) 0).invoke();
        VideoView video = act.videoView;
        // The video run plays a raw resource of the app's own package through an android.resource
        // URI, at half brightness.
        assertEquals("android.resource://com.bravara.fpsmeter/2130968576", shadowOf(video).getVideoURIString());
        assertEquals(0.5f, act.getWindow().getAttributes().screenBrightness, 0f);
        // A player error (what = 1) ends the run and drops the VideoView reference.
        new VideoErrorListener(act).onError(null, 1, 0);
        assertFalse(act.testing);
        assertNull(act.videoView);
    }

    @Test
    public void standbyStartsOnlyUnpluggedAndKeepsRunsOf30MinutesOrMore() {
        battery(90, 0, -20);
        // The screen hands out its preferences, so the start and the result are checked there.
        StandbyTestActivity act = Robolectric.buildActivity(StandbyTestActivity.class).setup().get();
        SharedPreferences prefs = act.getPrefs();
        // Plugged code 1 is refused, so no start time is written. Code 0 starts the run and keeps
        // 90 as the starting level.
        new StartListener(1, act, 90).invoke();
        assertEquals(0L, prefs.getLong("standby.startAt", 0L));
        new StartListener(0, act, 90).invoke();
        assertEquals(90, prefs.getInt("standby.startPct", -1));

        // A 29-minute result is dropped and also clears the stored start. A 480-minute run from 90
        // % to 82 % is kept.
        new StandbyResultAction(29, 1, act, 90, 89, 1000L).invoke();
        assertNull(prefs.getString("standby.result", null));
        assertEquals(0L, prefs.getLong("standby.startAt", 0L));
        new StandbyResultAction(480, 8, act, 90, 82, 1000L).invoke();
        assertEquals("90,82,480,1000", prefs.getString("standby.result", null));
    }

    @Test
    public void chargerTestSavesAverageAndPeakAfter30Samples() {
        battery(40, 1, 2000);
        // setup() runs create, start and resume, which gets the charger screen sampling.
        ActivityController<ChargerTestActivity> c = Robolectric.buildActivity(ChargerTestActivity.class).setup();
        // From 5 s after plug-in one sample a second; the current alternates 2000 / 3000 mA at 4 V.
        for (int s = 0; s < 40; s++) {
            // At 4000 mV, 2000 mA gives 8 and 3000 mA gives 12, so the saved average lands near 10
            // and the peak at 12.00. Forty seconds leave more than 30 samples after the 5 s wait.
            battery(40, 1, s % 2 == 0 ? 2000 : 3000);
            idle(Duration.ofSeconds(1));
        }
        String all = app.getSharedPreferences("charger", 0).getString("all", null);
        assertNotNull(all);
        // A limit of -1 keeps trailing empty fields, so field positions stay fixed. f[3] and f[4]
        // echo level 40 and plugged code 1.
        String[] f = all.split(",", -1);
        assertEquals(10.0, Double.parseDouble(f[1]), 0.15);
        assertEquals("12.00", f[2]);
        assertEquals("40", f[3]);
        assertEquals("1", f[4]);
        c.pause();
    }

    @Test
    public void chargeAlarmRingsOncePerChargeAtTheTarget() {
        // The 80 % target is stored before the service is created, so the service has it from the
        // first battery state.
        app.getSharedPreferences("chargealarm", 0).edit().putInt("level", 80).apply();
        battery(79, 1, 1500);
        ServiceController<ChargeAlarmService> sc = Robolectric.buildService(ChargeAlarmService.class).create().startCommand(0, 1);
        // Notification 40 is the service's foreground notification. Notification 41 is the alarm,
        // and it is absent below the target.
        assertEquals(40, shadowOf(sc.get()).getLastForegroundNotificationId());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(41));
        battery(80, 1, 1500);
        idle(Duration.ofSeconds(1));
        assertNotNull(shadowOf(nm).getNotification(41));
        // After being cancelled by hand, the alarm must not return at 82 % during the same charge.
        nm.cancel(41);
        battery(82, 1, 1500);
        idle(Duration.ofSeconds(1));
        assertNull(shadowOf(nm).getNotification(41));
        // Unplugging re-arms it; a charge that starts above target + 4 does not ring.
        battery(82, 0, -300);
        battery(85, 1, 1500);
        idle(Duration.ofSeconds(1));
        assertNull(shadowOf(nm).getNotification(41));
        // 84 is not above 80 + 4, so this same charge now rings.
        battery(84, 1, 1500);
        idle(Duration.ofSeconds(1));
        assertNotNull(shadowOf(nm).getNotification(41));
        sc.destroy();
    }

    @Test
    public void throttleRunSamplesEveryTenSecondsAndSavesAtTheEnd() {
        battery(60, 0, -900);
        // Thermal status 2 is what the last field of each saved throttle row carries.
        shadowOf(app.getSystemService(PowerManager.class)).setCurrentThermalStatus(2);
        ThrottleTestActivity act = Robolectric.buildActivity(ThrottleTestActivity.class).setup().get();
        // ButtonAction codes 3 and then 5 are invoked directly. Afterwards act.cores holds one
        // entry per available processor.
        new ButtonAction(act, (byte) 3).invoke();
        new ButtonAction(act, (byte) 5).invoke();
        assertTrue(act.running);
        assertEquals(Runtime.getRuntime().availableProcessors(), act.cores.size());
        // Fifteen minutes plus one second of fake time carries the run past its 15-minute length,
        // after which it saves and stops.
        idle(Duration.ofMinutes(15).plusSeconds(1));
        assertFalse(act.running);
        SharedPreferences prefs = app.getSharedPreferences("throttle", 0);
        assertEquals(15, prefs.getInt("minutes", 0));
        // One sample per 10 s window; the one-second ticks drift a little, so about 90.
        String[] rows = prefs.getString("samples", "").split(";");
        assertTrue(String.valueOf(rows.length), rows.length >= 85 && rows.length <= 90);
        // The first row is taken at 10 s and ends with the battery temperature 31.5 and the
        // thermal status 2.
        assertTrue(rows[0].startsWith("10,"));
        assertTrue(rows[0].endsWith(",31.5,2"));
    }

    @Test
    public void batteryHealthScreenRecordsTodaysGaugeEntryAndListsIt() throws Exception {
        battery(50, 0, -300);
        // The charge counter is in µAh, so 2,500,000 left at 50 % is the 5,000 mAh the screen must
        // show.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2500000);
        BatteryHistoryActivity act = Robolectric.buildActivity(BatteryHistoryActivity.class).setup().get();
        // The gauge is read on a worker thread, which posts the refresh back to the UI thread.
        for (int i = 0; i < 250 && !shows(act.getWindow().getDecorView(), "5,000 mAh"); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(100));
        }
        assertTrue(shows(act.getWindow().getDecorView(), "5,000 mAh"));
        // The 120 cycles come from the cycle-count extra that battery() sends.
        assertTrue(shows(act.getWindow().getDecorView(), "120 cycles"));
        // An entry read from the gauge is tagged gauge.
        assertEquals("gauge", DeviceDiagnostics.loadBatteryHistory(app).get(0).source);
    }

    @Test
    public void gaugeEntryIsRecordedOnceADayUnlessForced() {
        // 2500 mAh left at 50%: a 5000 mAh battery.
        battery(50, 0, -300);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2500000);
        DeviceDiagnostics.recordGaugeEntry(app, false);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2400000);
        // Unforced, this second reading of 2,400,000 µAh is ignored because today already has an
        // entry, so 5000 stays.
        DeviceDiagnostics.recordGaugeEntry(app, false);
        assertEquals(Integer.valueOf(5000), DeviceDiagnostics.loadBatteryHistory(app).get(0).fullMah);
        // Forced, the reading replaces today's entry instead of adding one: there is still a
        // single entry, now 2400 × 100 / 50 = 4800.
        DeviceDiagnostics.recordGaugeEntry(app, true);
        List<BatteryHealthEntry> history = DeviceDiagnostics.loadBatteryHistory(app);
        assertEquals(1, history.size());
        assertEquals(Integer.valueOf(4800), history.get(0).fullMah);
    }
}
