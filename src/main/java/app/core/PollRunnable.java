/*
 * Runs a set of self-rescheduling polling loops, one for each screen or service, from a single
 * Runnable. The run method switches on the kind byte and casts target to the class that kind
 * expects. Each branch reads fresh state, updates fields on its target and then posts this same
 * instance back to the target's Handler or View with its own delay, so a loop goes on only while
 * its branch keeps reposting. Kind 0 skips the switch and runs the battery test loop at the end of
 * the method, kinds 1 to 9 have their own cases, and every other value runs the throttle test
 * branch.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.check.StorageTestActivity;
import com.bravara.fpsmeter.tools.ChargerTestActivity;
import com.bravara.fpsmeter.tools.SignalActivity;
import com.bravara.fpsmeter.tools.ThrottleTestActivity;
import com.bravara.fpsmeter.ui.BatteryTestActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Repeating task shared by several screens and the overlay service; {@code kind} selects which one it drives.
 */
public final class PollRunnable implements Runnable {
    /**
     * Selects the branch of run; it is fixed at construction, so one instance always drives the
     * same loop.
     */
    public final byte kind;
    /**
     * The screen, view or service the loop works on; it must be an instance of the class that kind
     * casts it to, or run throws ClassCastException on its first tick.
     */
    public final Object target;

    /**
     * Because run reposts this very object, the pairing of target and kind given here lasts for
     * the life of the loop.
     */
    public PollRunnable(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    /**
     * Performs one tick of the selected loop and, in most branches, schedules the next one; a
     * branch that returns without posting ends its loop until something posts the runnable again.
     */
    @Override
    public final void run() {
        // Only the kind 0 battery branch at the end of the method uses this; every case in the
        // switch returns before reaching it.
        long delay;
        byte b = this.kind;
        if (b != 0) {
            // Stays null unless the throttle test branch finds a positive battery temperature in
            // the sticky battery broadcast.
            Double temperature = null;
            switch (b) {
                case 1:
                    ChargerTestActivity chargerTestActivity = (ChargerTestActivity) this.target;
                    ArrayList wattSamples = chargerTestActivity.samples;
                    ChargerReading chargerReading = chargerTestActivity.readBatteryStatus();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The loop samples only while a charger is attached; an unplugged reading goes
                    // to the reset branch, so each plug-in starts a fresh measurement.
                    if (chargerReading.plugged != 0) {
                        long lastTime = chargerTestActivity.lastTime;
                        // A zero lastTime marks the first plugged tick, which becomes the start of
                        // the 5 second settling window.
                        if (lastTime == 0L) {
                            chargerTestActivity.lastTime = elapsedRealtime;
                            lastTime = elapsedRealtime;
                        }
                        // Once 5 seconds have passed since plug-in, every tick adds one sample
                        // until the average is shown, because lastTime is not moved forward. At
                        // one tick per second, the 30th sample arrives about 34 seconds after
                        // plug-in.
                        if (elapsedRealtime - lastTime >= 5000 && !chargerTestActivity.showAverage) {
                            Number wattsNow = chargerReading.watts;
                            // A reading with no wattage adds nothing, so the 30 sample target can
                            // take longer than 30 ticks.
                            if (wattsNow != null) {
                                wattSamples.add(Double.valueOf(wattsNow.doubleValue()));
                            }
                        }
                        // Runs once per plug-in: setting showAverage stops both further sampling
                        // and this block until an unplug clears it.
                        if (!chargerTestActivity.showAverage && wattSamples.size() >= 30) {
                            chargerTestActivity.showAverage = true;
                            long currentTimeMillis = System.currentTimeMillis();
                            double average = ListUtils.average(wattSamples);
                            // The peak is the highest sample; the screen calls it "at most".
                            double peak = ((Double) java.util.Collections.max(wattSamples)).doubleValue();
                            PowerResult powerResult = new PowerResult(currentTimeMillis, average, peak, chargerReading.percent, chargerReading.plugged, chargerTestActivity.ratedWatts);
                            // Appends the new result to the stored history, keeps only the last 8
                            // entries and saves them as newline-separated text under the "all" key
                            // of the "charger" preferences.
                            chargerTestActivity.getSharedPreferences("charger", Context.MODE_PRIVATE).edit().putString("all", ListUtils.joinToString(ListUtils.takeLast(ListUtils.plus(PhoneChecks.loadChargerSamples(chargerTestActivity), powerResult), 8), "\n", new TypedFormatter((byte) 2), 30)).apply();
                        }
                    } else {
                        // Unplugging clears the start time, the samples and the shown flag, so the
                        // next plug-in waits through the 5 second window again.
                        chargerTestActivity.lastTime = 0L;
                        wattSamples.clear();
                        chargerTestActivity.showAverage = false;
                    }
                    // Renders on every tick, plugged or not, then repeats after one second.
                    chargerTestActivity.render(chargerReading);
                    chargerTestActivity.handler.postDelayed(this, 1000L);
                    return;
                case 2:
                    ConnectActivity connectActivity = (ConnectActivity) this.target;
                    // The UI is rebuilt only when the freshly built status text differs from the
                    // stored one; unchanged text costs one string build and comparison per second.
                    if (!connectActivity.buildStatusText().equals(connectActivity.statusText)) {
                        connectActivity.refreshUi();
                    }
                    connectActivity.handler.postDelayed(this, 1000L);
                    return;
                case 3:
                    ((GameRunActivity) this.target).renderScreen();
                    ((GameRunActivity) this.target).handler.postDelayed(this, OverlayService.activeRun == null ? 5000L : 2000L);
                    return;
                case 4:
                    GhostTouchView ghostTouchView = (GhostTouchView) this.target;
                    // A finished view neither redraws nor reposts, so the loop ends for good.
                    if (!ghostTouchView.finished) {
                        // A start time of zero or less means the test has not started, so the view
                        // keeps redrawing every 50 ms without counting down; after durationMillis
                        // of uptime the test ends.
                        if (ghostTouchView.startTimeMillis <= 0 || SystemClock.uptimeMillis() - ghostTouchView.startTimeMillis < ghostTouchView.durationMillis) {
                            ghostTouchView.invalidate();
                            ghostTouchView.postDelayed(this, 50L);
                            return;
                        }
                        // Set before the final redraw so that draw sees the finished state; the
                        // loop then stops and the callback receives a Ghost built from the number
                        // of recorded touch points and the finish time.
                        ghostTouchView.finished = true;
                        ghostTouchView.invalidate();
                        UiCallback uiCallback = ghostTouchView.callback;
                        int size = ghostTouchView.touchPoints.size();
                        long finishedAt = System.currentTimeMillis();
                        uiCallback.apply2(new Ghost(size, 30, finishedAt));
                        return;
                    }
                    return;
                case 5:
                    ShellProvider shellProvider = ((MainActivity) this.target).bridge;
                    // With no bridge, the helper reports the missing field, throw null raises a
                    // NullPointerException if the helper returns, and the loop is not reposted.
                    if (shellProvider != null) {
                        boolean isReady = shellProvider.getState() == ServiceState.READY;
                        MainActivity mainActivity = (MainActivity) this.target;
                        // A full rebuild happens only when shell readiness, overlay running state
                        // or the signature check result differs from what the screen last showed;
                        // otherwise only the status line is refreshed, once a second.
                        if (isReady != mainActivity.ready || OverlayService.running != mainActivity.overlayOn) {
                            mainActivity.rebuild();
                        } else {
                            boolean hasValidSignature = LicenseChecker.hasValidSignature(mainActivity);
                            if (hasValidSignature != mainActivity.isPro) {
                                mainActivity.rebuild();
                            } else {
                                mainActivity.updateShizukuLine();
                            }
                        }
                        ((MainActivity) this.target).mainHandler.postDelayed(this, 1000L);
                        return;
                    }
                    PhoneChecks.throwNotInitialized("bridge");
                    throw null;
                case 6:
                    MultiTouchView multiTouchView = (MultiTouchView) this.target;
                    // Runs only while a hold is in progress and not yet accepted; otherwise the
                    // tick does nothing and the loop ends until the view posts it again.
                    if (multiTouchView.holdStartTime != 0 && !multiTouchView.clawHeld) {
                        // The hold is accepted after 2000 ms of uptime; until then the view
                        // redraws and rechecks every 50 ms, and once accepted it redraws one last
                        // time without reposting.
                        if (SystemClock.uptimeMillis() - multiTouchView.holdStartTime >= 2000) {
                            multiTouchView.clawHeld = true;
                        } else {
                            multiTouchView.postDelayed(this, 50L);
                        }
                        multiTouchView.invalidate();
                        return;
                    }
                    return;
                case 7:
                    OverlayService service = (OverlayService) this.target;
                    PowerManager powerManager = (PowerManager) service.secondaryLazy.get();
                    // With no PowerManager the screen is treated as on, so sampling is never
                    // paused for that reason.
                    boolean isInteractive = powerManager != null ? powerManager.isInteractive() : true;
                    if (isInteractive) {
                        // Only transitions do work: screen on refreshes the FPS button once, and
                        // screen off updates the sampling state once, tracked by the screenOff
                        // flag.
                        if (service.screenOff) {
                            service.screenOff = false;
                            service.refreshFpsButton();
                        }
                    } else if (!service.screenOff) {
                        service.screenOff = true;
                        service.updateSamplingState();
                    }
                    DeviceStatusReader deviceStatusReader = service.frameHelper;
                    if (deviceStatusReader == null) {
                        PhoneChecks.throwNotInitialized("stats");
                        throw null;
                    }
                    // One snapshot per tick supplies battery level, temperature, charging state,
                    // watts and thermal status to the run sampling, per-app recording and overlay
                    // text below.
                    PowerSnapshot snapshot = deviceStatusReader.sample();
                    Reading appSnapshot = service.fgPkg;
                    Double drainWatts = null;
                    // drainWatts stays null while charging, so any drain figure recorded below
                    // only ever describes an unplugged battery.
                    if (!snapshot.charging) {
                        DeviceStatusReader deviceStatusReader2 = service.frameHelper;
                        if (deviceStatusReader2 == null) {
                            PhoneChecks.throwNotInitialized("stats");
                            throw null;
                        }
                        // Drain power only counts once the charger has been out for a while
                        if (SystemClock.elapsedRealtime() - deviceStatusReader2.chargingSinceMillis >= 5000) {
                            Double shellWatts;
                            // The shell-side wattage is preferred; the snapshot's own watts are
                            // used when there is no app reading or it has no watts.
                            if (appSnapshot == null || (shellWatts = appSnapshot.shellWatts) == null) {
                                shellWatts = snapshot.watts;
                            }
                            drainWatts = shellWatts;
                        }
                    }
                    OverlaySession session = OverlayService.activeRun;
                    if (session != null) {
                        long now = System.currentTimeMillis();
                        Integer level = snapshot.levelPct;
                        Float batteryTemp = snapshot.batteryTempC;
                        Double batteryTempValue = batteryTemp != null ? Double.valueOf(batteryTemp.floatValue()) : null;
                        Double cpuTemp = appSnapshot != null ? appSnapshot.cpuC : null;
                        boolean charging = snapshot.charging;
                        FpsSampler fpsSampler = service.fpsSampler;
                        String packageName = fpsSampler != null ? fpsSampler.foregroundPackage : null;
                        // Whole seconds since the run started, truncated; for example, 25,999 ms
                        // gives 25.
                        int seconds = (int) ((now - session.startedAt) / 1000);
                        synchronized (session) {
                            // Adds at most one point per 10 seconds of run time and skips ticks
                            // with an unknown battery level; the lock keeps this check and add in
                            // step with other code that locks the session.
                            if ((session.samples.isEmpty() || seconds - ListUtils.last(session.samples).sec >= 10) && level != null) {
                                session.samples.add(new SamplePoint(seconds, level.intValue(), batteryTempValue, cpuTemp, charging ? null : drainWatts, charging));
                            }
                        }
                        // Persists the run at most once a minute, which bounds how much is lost if
                        // the service dies.
                        if (now - session.lastSaved >= 60000) {
                            session.lastSaved = now;
                            session.save();
                        }
                        IndexedItem currentSegment = session.currentSegment;
                        if (packageName != null) {
                            // Seeing the current segment's app again clears the idle timer and any
                            // pending switch.
                            if (currentSegment != null && packageName.equals(currentSegment.item.label)) {
                                session.lastSample = 0L;
                                session.lastLabel = null;
                            } else if (!((Set) service.primaryLazy.get()).contains(packageName) && !StringUtils.startsWith(packageName, "launcher", true)) {
                                // The pending clock restarts only when the candidate package
                                // changes, so flicking between apps never builds up 10 seconds.
                                if (!PhoneChecks.objectsEqual(session.lastLabel, packageName)) {
                                    session.lastLabel = packageName;
                                    session.pendingSince = now;
                                }
                                // A new app has stayed in front long enough to get its own segment
                                if (now - session.pendingSince >= 10000) {
                                    // Closes the running segment before opening one for the new
                                    // app, so segments never overlap.
                                    session.endSegment(now, false);
                                    String appLabel;
                                    try {
                                        // Uses the app's display label, falling back to the
                                        // package name when lookup fails, for example for an
                                        // uninstalled package.
                                        appLabel = service.getPackageManager().getApplicationLabel(service.getPackageManager().getApplicationInfo(packageName, 0)).toString();
                                    } catch (Exception unused) {
                                        appLabel = packageName;
                                    }
                                    // The timestamp becomes the segment's identifier, formatted in
                                    // Locale.US so digits stay ASCII; for example, 3:04:05 pm on a
                                    // given day gives yyyyMMdd_150405.
                                    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(now));
                                    SampleCollector sampleCollector = new SampleCollector(stamp, packageName, appLabel, now);
                                    // The segment keeps its start offset in whole seconds from the
                                    // run start.
                                    session.currentSegment = new IndexedItem(sampleCollector, (int) ((now - session.startedAt) / 1000));
                                    session.lastSample = 0L;
                                    session.lastLabel = null;
                                    // Records the app and a frame callback for the new collector
                                    // on the session's store.
                                    session.store.lastApp = packageName;
                                    session.store.lastFrame = new ListCallback(sampleCollector, (byte) 1);
                                }
                            } else if (currentSegment != null) {
                                session.lastLabel = null;
                                long lastSample = session.lastSample;
                                if (lastSample == 0) {
                                    session.lastSample = now;
                                    lastSample = now;
                                }
                                // After more than 180,000 ms (3 minutes) away from the segment's
                                // app, the segment is closed; coming back sooner resets the clock
                                // through the branch above.
                                if (now - lastSample > 180000) {
                                    session.endSegment(now, false);
                                }
                            }
                        }
                        String stopReason;
                        // Checks are tried in order and the first match gives the reason; for
                        // example, an endurance run stops as soon as charging is seen, even if the
                        // level rule would also apply.
                        if (session.sessionKey.equals("endurance") && charging) {
                            stopReason = "Stopped: the charger went in.";
                        } else if (session.batteryStart != null && level != null && !charging && level.intValue() <= session.batteryStart.intValue()) {
                            stopReason = "Reached " + session.batteryStart + "%.";
                        } else {
                            // 36,000,000 ms is 10 hours, so a run lasting that long ends.
                            stopReason = now - session.startedAt >= 36000000 ? "Ran for 10 hours, the most one run keeps." : null;
                        }
                        if (stopReason != null) {
                            // finishRun gets the first matching reason; null means the run
                            // continues.
                            service.finishRun(false, stopReason);
                        }
                    }
                    // A directly started recording takes priority; otherwise the active run's
                    // current segment, if any, receives the sample.
                    SampleCollector collector = service.collector;
                    if (collector == null) {
                        OverlaySession run = OverlayService.activeRun;
                        if (run == null) {
                            collector = null;
                        } else {
                            IndexedItem runSegment = run.currentSegment;
                            collector = runSegment != null ? runSegment.item : null;
                        }
                    }
                    if (collector != null) {
                        long sampleTime = System.currentTimeMillis();
                        Double cpuC = appSnapshot != null ? appSnapshot.cpuC : null;
                        Double gpuC = appSnapshot != null ? appSnapshot.gpuC : null;
                        Double skinC = appSnapshot != null ? appSnapshot.skinC : null;
                        Float batteryTempC = snapshot.batteryTempC;
                        Double batteryC = batteryTempC != null ? Double.valueOf(batteryTempC.floatValue()) : null;
                        FpsSampler fpsSampler2 = service.fpsSampler;
                        boolean paused = fpsSampler2 != null && fpsSampler2.paused;
                        CpuUsage cpuStats = appSnapshot != null ? appSnapshot.cpu : null;
                        Double cpuTotal = cpuStats != null ? cpuStats.totalPct : null;
                        ArrayList groupPct = cpuStats != null ? cpuStats.groupPct : null;
                        ArrayList groupMhz = cpuStats != null ? cpuStats.groupMhz : null;
                        ArrayList groupLabels = cpuStats != null ? cpuStats.groupLabels : null;
                        PerfSample perfSample = new PerfSample(sampleTime, cpuC, gpuC, skinC, batteryC, drainWatts, snapshot.levelPct, snapshot.charging, snapshot.thermalStatus, paused, cpuTotal, groupPct, groupMhz, groupLabels);
                        // Locked on the collector so the add is in step with other code that locks
                        // it, such as the timer text below.
                        synchronized (collector) {
                            collector.records.add(perfSample);
                        }
                    }
                    OverlayStyle defaultStyle = OverlayStyle.readStyle(service);
                    OverlayStyle style;
                    // The saved style is used as is only when both checks pass; otherwise a style
                    // is built from the saved scale and showHz with 29 as its other argument.
                    if (LicenseChecker.hasValidSignature(service) && PhoneChecks.isGenuineBuild(service)) {
                        style = defaultStyle;
                    } else {
                        style = new OverlayStyle(defaultStyle.scale, 29, defaultStyle.showHz);
                    }
                    FpsOverlayView fpsOverlayView = service.view;
                    if (fpsOverlayView == null) {
                        PhoneChecks.throwNotInitialized("view");
                        throw null;
                    }
                    // Pushes the style to the view only when it differs by equals, avoiding a
                    // style reset on every tick.
                    if (!style.equals(fpsOverlayView.getStyle())) {
                        FpsOverlayView fpsOverlayView2 = service.view;
                        if (fpsOverlayView2 == null) {
                            PhoneChecks.throwNotInitialized("view");
                            throw null;
                        }
                        fpsOverlayView2.setStyle(style);
                    }
                    Object activeRecording = service.collector;
                    if (activeRecording == null) {
                        activeRecording = OverlayService.activeRun;
                    }
                    FpsSampler fpsSampler3 = service.fpsSampler;
                    if (fpsSampler3 != null) {
                        // CPU data is needed whenever anything is recording or the overlay shows
                        // CPU temperature; both recording flags follow whether a recording or run
                        // exists.
                        boolean needCpu = activeRecording != null || style.showCpu;
                        boolean recordingOn = activeRecording != null;
                        SharedPreferences sharedPreferences = service.getSharedPreferences("measuring", Context.MODE_PRIVATE);
                        // The "mode" preference is matched against the enum names; an unknown or
                        // missing name falls through to the older "light" setting.
                        String modeName = sharedPreferences.getString("mode", null);
                        LightMode lightMode = null;
                        if (modeName != null) {
                            ReadOnlyIterator iterator = new ReadOnlyIterator(LightMode.entries, (byte) 0);
                            while (iterator.hasNext()) {
                                Object entry = iterator.next();
                                if (PhoneChecks.objectsEqual(((LightMode) entry).name(), modeName)) {
                                    lightMode = (LightMode) entry;
                                    break;
                                }
                            }
                        }
                        if (lightMode == null) {
                            // Older boolean setting: stored true selects ON, stored false selects
                            // OFF, and no stored value selects AUTO.
                            lightMode = sharedPreferences.contains("light") ? sharedPreferences.getBoolean("light", false) ? LightMode.ON : LightMode.OFF : LightMode.AUTO;
                        }
                        boolean lightMeasuring = false;
                        int ordinal = lightMode.ordinal();
                        // The first constant turns light measuring on for low-RAM devices or those
                        // reporting under 7,500,000,000 bytes of total memory, the second always
                        // turns it on, and the third leaves it off.
                        if (ordinal == 0) {
                            ActivityManager activityManager = service.getSystemService(ActivityManager.class);
                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            activityManager.getMemoryInfo(memoryInfo);
                            if (activityManager.isLowRamDevice() || memoryInfo.totalMem < 7500000000L) {
                                lightMeasuring = true;
                            }
                        } else if (ordinal == 1) {
                            lightMeasuring = true;
                        } else if (ordinal != 2) {
                            throw new UnexpectedStateException();
                        }
                        fpsSampler3.config = new Needs(needCpu, recordingOn, recordingOn, lightMeasuring);
                    }
                    // notReady is true only when an app reading exists and its state is not READY,
                    // so a missing reading still shows the metrics and the "…" placeholder below.
                    boolean notReady = appSnapshot != null && appSnapshot.state != ServiceState.READY;
                    Context context = service;
                    MetricList metricList = new MetricList(10);
                    if (!notReady) {
                        if (style.showHz) {
                            Object refreshRate;
                            try {
                                // Reads the refresh rate of display 0; any failure is wrapped in a
                                // Failure, and both that and a missing display leave the Hz chip
                                // out.
                                Display display = context.getSystemService(DisplayManager.class).getDisplay(0);
                                if (display != null) {
                                    // Rounded to a whole number; for example, 119.88 Hz gives 120.
                                    refreshRate = Integer.valueOf(Math.round(display.getRefreshRate()));
                                } else {
                                    refreshRate = null;
                                }
                            } catch (Throwable e) {
                                refreshRate = new Failure(e);
                            }
                            Number hz = (Integer) (refreshRate instanceof Failure ? null : refreshRate);
                            if (hz != null) {
                                metricList.add(new OptionItem(Helpers.concatIntString(hz.intValue(), "Hz"), "", CheckCategory.SCREEN));
                            }
                        }
                        if (style.showCpu && appSnapshot != null) {
                            Number cpuValue = appSnapshot.cpuC;
                            if (cpuValue != null) {
                                // Formats with no decimals and a degree sign; for example, 41.6
                                // gives "42°".
                                String format = String.format("%.0f°", Arrays.copyOf(new Object[]{Double.valueOf(cpuValue.doubleValue())}, 1));
                                metricList.add(new OptionItem(format, "CPU", CheckCategory.CPU));
                            }
                        }
                        if (style.showBatteryTemp) {
                            Number batteryValue = snapshot.batteryTempC;
                            if (batteryValue != null) {
                                String format2 = String.format("%.0f°", Arrays.copyOf(new Object[]{Float.valueOf(batteryValue.floatValue())}, 1));
                                metricList.add(new OptionItem(format2, "BAT", CheckCategory.TEMP));
                            }
                        }
                        if (style.showBatteryPct) {
                            Number levelValue = snapshot.levelPct;
                            if (levelValue != null) {
                                metricList.add(new OptionItem(Helpers.concatIntString(levelValue.intValue(), "%"), "", CheckCategory.BATTERY));
                            }
                        }
                    }
                    // Sealed after all adds; an empty list is swapped for the shared EMPTY
                    // instance.
                    metricList.seal();
                    metricList.sealed = true;
                    MetricList metricList2 = metricList.count > 0 ? metricList : MetricList.EMPTY;
                    String fpsText;
                    if (notReady) {
                        fpsText = "--";
                    } else {
                        // "--" shows a shell that is not ready, "…" shows that no frame rate is
                        // known yet, and otherwise the number is shown.
                        fpsText = (appSnapshot == null ? null : appSnapshot.fps) == null ? "…" : String.valueOf(appSnapshot.fps);
                    }
                    OverlaySession timedRun = OverlayService.activeRun;
                    String timerText;
                    if (timedRun != null) {
                        int runSeconds = (int) ((System.currentTimeMillis() - timedRun.startedAt) / 1000);
                        // Run time as h:mm:ss; for example, 3725 seconds gives "1:02:05".
                        timerText = String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{runSeconds / 3600, runSeconds / 60 % 60, runSeconds % 60}, 3));
                    } else {
                        SampleCollector recording = service.collector;
                        if (recording != null) {
                            long recordNow = System.currentTimeMillis();
                            long recordedSeconds;
                            // Read under the collector lock, in step with the sampling code that
                            // also locks it.
                            synchronized (recording) {
                                recordedSeconds = (recordNow - recording.startTime) / 1000;
                            }
                            // Recording time as m:ss with minutes not wrapped; for example, 3700
                            // seconds gives "61:40".
                            timerText = String.format("%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(recordedSeconds / 60), Long.valueOf(recordedSeconds % 60)}, 2));
                        } else {
                            timerText = null;
                        }
                    }
                    FpsOverlayView fpsOverlayView3 = service.view;
                    if (fpsOverlayView3 == null) {
                        PhoneChecks.throwNotInitialized("view");
                        throw null;
                    }
                    boolean recordingShown;
                    // The record indicator shows for a direct recording or for an open segment of
                    // an active run.
                    if (service.collector == null) {
                        OverlaySession shownRun = OverlayService.activeRun;
                        IndexedItem shownSegment;
                        SampleCollector shownCollector;
                        if (shownRun != null && (shownSegment = shownRun.currentSegment) != null) {
                            shownCollector = shownSegment.item;
                        } else {
                            shownCollector = null;
                        }
                        recordingShown = shownCollector != null;
                    } else {
                        recordingShown = true;
                    }
                    if (notReady) {
                        // appSnapshot is non-null here because notReady requires it; the first
                        // three states read "Not connected", the fourth "Connecting", the fifth
                        // shows blank text, and any other state throws.
                        int stateOrdinal = appSnapshot.state.ordinal();
                        if (stateOrdinal == 0 || stateOrdinal == 1 || stateOrdinal == 2) {
                            timerText = "Not connected";
                        } else if (stateOrdinal == 3) {
                            timerText = "Connecting";
                        } else if (stateOrdinal == 4) {
                            timerText = "";
                        } else {
                            throw new UnexpectedStateException();
                        }
                    }
                    fpsOverlayView3.update(fpsText, metricList2, recordingShown, timerText);
                    // The overlay refreshes once a second for as long as the service keeps this
                    // loop posted.
                    service.handler.postDelayed(this, 1000L);
                    return;
                case 8:
                    SignalActivity signalActivity = (SignalActivity) this.target;
                    signalActivity.refreshSignals();
                    // Signal readings refresh every 2 seconds with no stop condition of their own.
                    signalActivity.handler.postDelayed(this, 2000L);
                    return;
                case 9:
                    StorageTestActivity storageTestActivity = (StorageTestActivity) this.target;
                    // Polls every 700 ms while a worker exists; once it is null the loop stops
                    // without a final rebuild.
                    if (storageTestActivity.worker != null) {
                        storageTestActivity.buildUi();
                        View rootView = storageTestActivity.root;
                        if (rootView != null) {
                            rootView.postDelayed(this, 700L);
                        } else {
                            PhoneChecks.throwNotInitialized("root");
                            throw null;
                        }
                    }
                    return;
                default:
                    ThrottleTestActivity throttleTestActivity = (ThrottleTestActivity) this.target;
                    // A test that is not running ends the loop on this tick.
                    if (throttleTestActivity.running) {
                        long elapsedNow = SystemClock.elapsedRealtime();
                        int elapsedSeconds = (int) ((elapsedNow - throttleTestActivity.startTimeMs) / 1000);
                        // Takes one throughput sample per 10 seconds. Rate is ticks per second
                        // since the last sample; for example, 50,000 new ticks over 10,000 ms
                        // gives 5000.0.
                        if (elapsedNow - throttleTestActivity.lastTickMs >= 10000) {
                            long ticks = throttleTestActivity.tickCount.get();
                            double rate = ((ticks - throttleTestActivity.lastCount) * 1000.0d) / (elapsedNow - throttleTestActivity.lastTickMs);
                            ArrayList thermalSamples = throttleTestActivity.samples;
                            // Passing a null receiver returns the sticky battery intent without
                            // registering anything.
                            Intent batteryIntent = throttleTestActivity.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                            if (batteryIntent != null) {
                                // The extra is in tenths of a degree, so 356 becomes 35.6; zero or
                                // less, including the Integer.MIN_VALUE default for a missing
                                // extra, counts as unknown.
                                Integer rawTemp = Integer.valueOf(batteryIntent.getIntExtra("temperature", Integer.MIN_VALUE));
                                if (rawTemp.intValue() <= 0) {
                                    rawTemp = null;
                                }
                                if (rawTemp != null) {
                                    temperature = Double.valueOf(rawTemp.intValue() / 10.0d);
                                }
                            }
                            thermalSamples.add(new ThermalSample(elapsedSeconds, rate, temperature, throttleTestActivity.getSystemService(PowerManager.class).getCurrentThermalStatus()));
                            // Moving both baselines together keeps the next rate measured over
                            // just the next interval.
                            throttleTestActivity.lastCount = ticks;
                            throttleTestActivity.lastTickMs = elapsedNow;
                        }
                        // The test ends when whole elapsed seconds reach durationMinutes × 60; it
                        // stops the tick task, drops keep-screen-on, saves the minutes and the
                        // ";"-joined samples to the "throttle" preferences, and does not repost.
                        if (elapsedSeconds >= throttleTestActivity.durationMinutes * 60) {
                            throttleTestActivity.stopped = true;
                            throttleTestActivity.running = false;
                            throttleTestActivity.handler.removeCallbacks(throttleTestActivity.tickTask);
                            throttleTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            int minutes = throttleTestActivity.durationMinutes;
                            ArrayList savedSamples = throttleTestActivity.samples;
                            throttleTestActivity.getSharedPreferences("throttle", Context.MODE_PRIVATE).edit().putInt("minutes", minutes).putString("samples", ListUtils.joinToString(savedSamples, ";", new TextTransform((byte) 5), 30)).apply();
                            throttleTestActivity.buildContent();
                        } else {
                            // Otherwise the screen is redrawn and the check repeats after one
                            // second.
                            throttleTestActivity.buildContent();
                            throttleTestActivity.handler.postDelayed(this, 1000L);
                        }
                    }
                    return;
            }
        }
        // Kind 0: the battery test loop, which keeps refreshing every 5 seconds even when no test
        // is running.
        BatteryTestActivity batteryTestActivity = (BatteryTestActivity) this.target;
        Handler handler = batteryTestActivity.handler;
        BatteryReading readBattery = batteryTestActivity.readBattery();
        int level = readBattery.level;
        if (batteryTestActivity.testing) {
            int elapsedSeconds = (int) ((SystemClock.elapsedRealtime() - batteryTestActivity.startElapsed) / 1000);
            boolean isDrain = batteryTestActivity.isDrain();
            int plugged = readBattery.plugged;
            // A drain test fails on any plugged state, and the other modes fail when unplugged;
            // finishTest ends the test and this tick returns without reposting.
            if (isDrain ? plugged != 0 : plugged == 0) {
                batteryTestActivity.finishTest(batteryTestActivity.isDrain() ? "Stopped: the charger went in." : "Stopped: the charger came out.");
                return;
            }
            BatterySample lastSample = (BatterySample) ListUtils.lastOrNull(batteryTestActivity.samples);
            // With no samples the -999 baseline makes the gap at least 10, so the first tick
            // always records; after that one point per 10 seconds. This ensures samples is
            // non-empty for first and last below.
            if (elapsedSeconds - (lastSample != null ? lastSample.seconds : -999) >= 10) {
                batteryTestActivity.samples.add(new BatterySample(elapsedSeconds, readBattery.level, readBattery.tempC, readBattery.watts, readBattery.currentMa));
            }
            int targetSeconds = batteryTestActivity.targetMinutes() * 60;
            // Completes on the target time, at 100% in "charge" mode, or at 80% when isFull is
            // true.
            if (elapsedSeconds >= targetSeconds || (PhoneChecks.objectsEqual(batteryTestActivity.mode, "charge") && level >= 100) || (batteryTestActivity.isFull() && level >= 80)) {
                // Adds a closing point unless one was already taken this same second, so the saved
                // series ends at the finish time.
                if (elapsedSeconds > ((BatterySample) ListUtils.last(batteryTestActivity.samples)).seconds) {
                    batteryTestActivity.samples.add(new BatterySample(elapsedSeconds, readBattery.level, readBattery.tempC, readBattery.watts, readBattery.currentMa));
                }
                batteryTestActivity.testing = false;
                batteryTestActivity.exitFullscreen();
                String mode = batteryTestActivity.mode;
                ArrayList samples = batteryTestActivity.samples;
                // Saves the series as ";"-joined text under the mode's name and the finish time
                // under the mode name plus ".at".
                batteryTestActivity.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putString(mode, ListUtils.joinToString(samples, ";", new TypedFormatter((byte) 1), 30)).putLong(mode.concat(".at"), System.currentTimeMillis()).apply();
                if (batteryTestActivity.isVideo()) {
                    String videoName = batteryTestActivity.getVideoName();
                    batteryTestActivity.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putString("video.clip", videoName).apply();
                }
                if (PhoneChecks.objectsEqual(batteryTestActivity.mode, "charge") || batteryTestActivity.isFull()) {
                    // Estimated capacity is compared with the power profile's design value; for
                    // example, 4200 mAh measured against 5000 design gives 84%, capped at 100, or
                    // no percentage if the design value is unknown.
                    Number estimateBatteryMah = PhoneChecks.estimateBatteryMah(batteryTestActivity.samples);
                    if (estimateBatteryMah != null) {
                        int measuredMah = estimateBatteryMah.intValue();
                        Integer readPowerProfileCapacity = PhoneChecks.readPowerProfileCapacity(batteryTestActivity);
                        String todayDate = DeviceDiagnostics.todayDate();
                        DeviceDiagnostics.saveBatteryHistory(batteryTestActivity, new BatteryHealthEntry(todayDate, readPowerProfileCapacity != null ? Integer.valueOf(Math.min(DeviceDiagnostics.roundToInt((measuredMah * 100.0d) / readPowerProfileCapacity.intValue()), 100)) : null, Integer.valueOf(measuredMah), readPowerProfileCapacity, null, "charge"));
                    }
                }
                batteryTestActivity.render(batteryTestActivity.readBattery());
                // Hands refreshing to refreshTask every 5 seconds instead of reposting this
                // runnable.
                handler.postDelayed(batteryTestActivity.refreshTask, 5000L);
                return;
            }
            int secondsLeft = (batteryTestActivity.targetMinutes() * 60) - elapsedSeconds;
            Object[] formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(secondsLeft % 60);
            // Minutes then zero-padded seconds; for example, 125 seconds left gives "2:05 left".
            String timeLeft = (secondsLeft / 60) + ":" + String.format("%02d", Arrays.copyOf(formatArgs, 1)) + " left";
            if (batteryTestActivity.isBypass()) {
                TextView bypassStatus = batteryTestActivity.statusView;
                if (bypassStatus != null) {
                    bypassStatus.setText("Bypass charging · " + timeLeft + " · battery " + level + "% (started at " + ((BatterySample) ListUtils.first(batteryTestActivity.samples)).level + "%)\nKeep the charger in. Back stops the test.");
                }
            } else if (batteryTestActivity.isDrain()) {
                TextView drainStatus = batteryTestActivity.statusView;
                if (drainStatus != null) {
                    String testName = batteryTestActivity.isVideo() ? "Video loop" : "Quick Drain";
                    int startLevel = ((BatterySample) ListUtils.first(batteryTestActivity.samples)).level;
                    // Percent used is the first sample's level minus the current one; for example,
                    // starting at 90% and now 84% gives "used 6%".
                    drainStatus.setText(testName + " · " + timeLeft + " · battery " + level + "% · used " + (startLevel - level) + "%\nKeep the phone unplugged. Back stops the test.");
                }
            } else {
                batteryTestActivity.render(readBattery);
            }
        } else {
            batteryTestActivity.render(readBattery);
        }
        // Ticks every second during a test and every 5 seconds while idle.
        if (batteryTestActivity.testing) {
            delay = 1000;
        } else {
            delay = 5000L;
        }
        handler.postDelayed(this, delay);
    }
}
