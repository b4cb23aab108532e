/*
 * Runs the floating FPS overlay as a foreground service and connects it to an FPS sampler, a
 * free-play recorder and timed runs. onStartCommand builds the overlay window, drag listener, two
 * sampler threads, a polling task and a screen-state receiver only while attachedView is null,
 * then handles the RUN_START and RUN_STOP actions. showControlBar either toggles a control bar
 * during an active run or starts and stops a free-play recording. The static activeRun and running
 * flags and the volatile collector are read across threads, and updateSamplingState is called
 * after run and recording changes so the sampler's active flag follows them. onDestroy finishes
 * any run, keeps a long-enough recording, and stops the threads, receiver and window.
 */
package com.bravara.fpsmeter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.ui.GameRunActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.ActionClickListener;
import app.core.BooleanBox;
import app.core.Transformer;
import app.core.DeviceStatusReader;
import app.core.DispatchFunction;
import app.core.FloatValue;
import app.core.FpsOverlayView;
import app.core.FpsSampler;
import app.core.Helpers;
import app.core.Flag;
import app.core.LazyValue;
import app.core.ListCallback;
import app.core.LongHolder;
import app.core.OverlayDragListener;
import app.core.OverlaySession;
import app.core.OverlayServiceSupplier;
import app.core.OverlayStyle;
import app.core.OverlayTask;
import app.core.Pair;
import app.core.PhoneChecks;
import app.core.PollRunnable;
import app.core.ReceiverDispatcher;
import app.core.Reading;
import app.core.SampleCollector;
import app.core.SamplerRunnable;
import app.core.ScenarioKind;
import app.core.ServiceState;
import app.core.ShellProvider;
import app.core.TaskRunnable;
import app.core.TaskRunner;
import app.core.UiCallback;

/** The draggable FPS overlay service: owns the overlay window, the FPS sampler and the active run or recording. */
public final class OverlayService extends Service {

    /**
     * Obtained in onStartCommand during first setup; every add, update and remove of the overlay
     * and control-bar windows goes through it.
     */
    public WindowManager wm;
    public FpsOverlayView view;
    public LinearLayout controlBar;               // the extra buttons, shown below the overlay
    /**
     * Bound to the main looper, so auto-hide, polling, re-clamp retries and the screen receiver's
     * callbacks all run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same params object is handed to the drag listener, so keepOnScreen's changes to x and y
     * and the listener's changes are applied to one shared window position.
     */
    public WindowManager.LayoutParams lp;
    public DeviceStatusReader frameHelper;
    /**
     * Non-null once the overlay has been added; onStartCommand uses null here to decide whether
     * the one-time setup still has to run, and onDestroy removes this view.
     */
    public FpsOverlayView attachedView;
    public FpsSampler fpsSampler;                  // the background frame sampler (shared by runs + free-play)
    /**
     * Also acts as the recording flag: showControlBar takes its stop branch whenever this is
     * non-null and no run is active.
     */
    public volatile SampleCollector collector;      // non-null while user-session recording
    /**
     * showControlBar reads its state and package to decide whether a free-play recording may
     * start.
     */
    public volatile Reading fgPkg;                  // latest foreground app reading

    /** The in-progress run, or null when free-playing. */
    public static volatile OverlaySession activeRun;
    /**
     * Static, so it can be read without a service instance; set in onStartCommand and cleared at
     * the end of onDestroy.
     */
    public static volatile boolean running;        // true while the overlay + monitoring are on
    /**
     * Set from PowerManager.isInteractive when the screen receiver is registered; one of the three
     * inputs to updateSamplingState.
     */
    public boolean screenOff;                      // mirror of the screen state
    public ReceiverDispatcher screenReceiver;
    public boolean paused;                         // the overlay is hidden
    /**
     * Compared against SystemClock.uptimeMillis in refreshFpsButton to allow at most one
     * remove-and-re-add of the overlay per 2000 ms.
     */
    public long lastReattach;                      // when we last remove+re-add'd the view

    public final LazyValue primaryLazy;
    public final LazyValue secondaryLazy;

    /**
     * Field initializers such as pollTask and handler run before this body, so autoHideTask and
     * both lazy values exist before any lifecycle callback.
     */
    public OverlayService() {
        primaryLazy = new LazyValue(new OverlayServiceSupplier(this, (byte) 0));
        autoHideTask = new OverlayTask(this, (byte) 2);
        secondaryLazy = new LazyValue(new OverlayServiceSupplier(this, (byte) 1));
    }

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override public final IBinder onBind(Intent intent) { return null; }

    /**
     * Posted once during first setup in onStartCommand and removed in onDestroy; nothing here
     * removes it in between.
     */
    public final PollRunnable pollTask = new PollRunnable(this, (byte) 7);

    /** A rounded pill button for the control bar. */
    public static final TextView createButton(OverlayService service, float density, String label, Transformer action) {
        // Text size is in sp; padding is converted from dp by hand, e.g. density 2.0 gives 28 px
        // horizontal and 18 px vertical padding.
        TextView button = new TextView(service);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(14.0F);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6202429);
        // A radius far larger than half the button height rounds both ends fully, giving the pill
        // shape.
        background.setCornerRadius(999.0F);
        button.setBackground(background);
        int padH = (int) (14 * density);
        int padV = (int) (9 * density);
        button.setPadding(padH, padV, padH, padV);
        button.setOnClickListener(new ActionClickListener(action, button, (byte) 2));
        return button;
    }

    // ===== Overlay control bar + auto-hide =====
    public final OverlayTask autoHideTask;

    public final void hideControlBar() {
        // Drops any pending auto-hide so it cannot fire against a bar that is already gone;
        // calling this with no bar shown is harmless.
        handler.removeCallbacks(autoHideTask);
        LinearLayout bar = controlBar;
        if (bar != null) {
            try { wm.removeView(bar); } catch (Throwable ignored) {}
        }
        controlBar = null;
    }

    /** During a run, toggles the control bar; otherwise starts or stops a free-play recording. */
    public final void showControlBar() {
        // With a run active the overlay tap toggles the bar: a second call while it is shown
        // simply hides it.
        if (activeRun != null) {
            if (controlBar != null) { hideControlBar(); return; }
            float d = getResources().getDisplayMetrics().density;
            LinearLayout bar = new LinearLayout(this);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            // One button per ScenarioKind value, each with a 6 dp end margin, followed by an End
            // button that has no margin.
            ScenarioKind[] preset = ScenarioKind.values();
            for (ScenarioKind e : preset) {
                TextView b = createButton(this, d, e.label, new UiCallback(e, this, (byte) 1));
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpp.setMarginEnd((int) (6 * d));
                bar.addView(b, lpp);
            }
            bar.addView(createButton(this, d, "End", new UiCallback(this, bar, (byte) 2)));
            WindowManager.LayoutParams sl = lp;
            // Without the overlay's params there is no position to anchor to, so the bar is built
            // but never added.
            if (sl == null) return;
            WindowManager.LayoutParams bp = new WindowManager.LayoutParams(-2, -2,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            bp.gravity = Gravity.TOP | Gravity.START;
            bp.x = sl.x;
            // Falls back to 40 dp before the overlay is measured; e.g. density 2, overlay y 100
            // and height 0 gives bar y = 100 + 80 + 16 = 196.
            int ov = view.getHeight(), oH;
            if (ov > 0) { oH = ov; } else { oH = (int) (40 * d); }
            bp.y = sl.y + oH + (int) (8 * d);
            wm.addView(bar, bp);
            controlBar = bar;
            // The bar removes itself 5000 ms after showing unless hideControlBar cancels the task
            // first.
            handler.postDelayed(autoHideTask, 5000);
            return;
        }
        SampleCollector rec = collector;
        if (rec != null) {
            // Detaching the sampler's app and frame hooks first stops new frames flowing into the
            // collector being finished.
            if (fpsSampler != null) fpsSampler.lastFrame = null;
            if (fpsSampler != null) fpsSampler.lastApp = null;
            collector = null;
            updateSamplingState();
            startForegroundNotification("Tap the overlay to record a session");
            // Recordings under 15,000 ms are dropped; exactly 15,000 ms passes, matching the >=
            // check in onDestroy.
            if (System.currentTimeMillis() - rec.startTime < 15_000) {
                Toast.makeText(this, "Too short (under 15 s), not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // The finished collector is handed to a TaskRunnable on a new thread, keeping that
            // work off the main thread.
            new Thread(new TaskRunnable(rec, this, (byte) 10)).start();
        } else {
            Reading fg = fgPkg;
            ServiceState cs = fg != null ? fg.state : null;
            final String pkg = fg != null ? fg.pkg : null;
            // Starting needs a READY foreground reading for another app; this app's own package is
            // refused so the overlay cannot record itself.
            if (cs == ServiceState.READY && pkg != null && !pkg.equals(getPackageName())) {
                // Session id is a second-resolution local timestamp in a fixed US format, so two
                // starts within the same second share an id.
                String sid = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                String label;
                try { ApplicationInfo app = getPackageManager().getApplicationInfo(pkg, 0);
                    // If the package lookup fails for any reason, the raw package name is used as
                    // the label.
                    label = getPackageManager().getApplicationLabel(app).toString(); } catch (Exception ignored) { label = pkg; }
                collector = new SampleCollector(sid, pkg, label, System.currentTimeMillis());
                // The sampler is told which app to attribute frames to and gets a ListCallback
                // feeding the new collector.
                if (fpsSampler != null) fpsSampler.lastApp = pkg;
                if (fpsSampler != null) fpsSampler.lastFrame = new ListCallback(collector, (byte) 0);
                updateSamplingState();
                startForegroundNotification("Recording " + label + "… tap the overlay to stop");
                Toast.makeText(this, "Recording started", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Open a game first (and connect TrueTrace)", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public final void refreshFpsButton() {
        if (fpsSampler != null) {
            // A paused sampler is set inactive; otherwise a reset is requested under the sampler's
            // lock, bumping resetCount so each request is counted even if one is still pending.
            if (fpsSampler.paused) {
                fpsSampler.setActive(false);
            } else {
                synchronized (fpsSampler.lock) {
                    fpsSampler.resetPending = true;
                    fpsSampler.resetCount++;
                }
            }
        }
        boolean strike = view != null;
        if (strike) strike = lp != null;
        if (strike) {
            long blank = SystemClock.uptimeMillis();
            // E.g. lastReattach 10,000 and now 11,500: only re-adds if detached; at 12,100 the gap
            // exceeds 2000, so the view is removed and re-added and lastReattach becomes 12,100.
            if (blank - lastReattach > 2000) {
                lastReattach = blank;
                if (view.isAttachedToWindow()) {
                    try { wm.removeViewImmediate(view); } catch (Throwable ignored) {}
                }
                try { wm.addView(view, lp); attachedView = view; } catch (Throwable ignored) {}
            } else if (!view.isAttachedToWindow()) {
                try { wm.addView(view, lp); attachedView = view; } catch (Throwable ignored) {}
            }
        }
        // Posted on the view so it runs after the re-add has been laid out.
        if (view != null) view.post(new OverlayTask(this, (byte) 3));
        ShellProvider.NULL_CALLBACK.get(this).refresh();
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-clamp after a rotation, once the display has settled.
        handler.postDelayed(new OverlayTask(this, (byte) 0), 300);
    }

    /** The sampler idles (its active flag) only while the screen is off and neither a recording nor a run is in progress. */
    public final void updateSamplingState() {
        if (fpsSampler != null) {
            boolean wantOnByScreen = screenOff;
            boolean wantOnByRun = collector == null && activeRun == null;
            fpsSampler.setActive(wantOnByScreen && wantOnByRun);
        }
    }

    public final void startForegroundNotification(String text) {
        // Recreating an existing channel id does not duplicate it, so calling this on every text
        // change is allowed.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("overlay", "Overlay", NotificationManager.IMPORTANCE_LOW));
        Notification n = new Notification.Builder(this, "overlay")
                .setSmallIcon(R.drawable.ic_stat_truetrace)
                .setContentTitle("TrueTrace overlay is on")
                .setContentText(text).setOngoing(true).build();
        // Android 14+ requires the foreground service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Notification id 1 is reused, so each call replaces the same ongoing notification
            // text instead of adding one.
            startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1, n);
        }
    }

    /** Ends the active run and, unless detached, posts a notification that opens its report. */
    public final void finishRun(boolean detached, String label) {
        OverlaySession run = activeRun;
        if (run == null) return;
        // Cleared before any other work so a repeated call, e.g. RUN_STOP followed by onDestroy,
        // returns at the null check above.
        activeRun = null;
        updateSamplingState();
        hideControlBar();
        // pendingLabel doubles as an ended marker: the end time, label, final segment and save
        // happen only for the first finish of a session.
        if (run.pendingLabel == null) {
            long now = System.currentTimeMillis();
            // The end time and label are set together under the run's monitor so a reader
            // synchronized on the run sees both or neither.
            synchronized (run) {
                run.pendingEnd = now;
                run.pendingLabel = label;
            }
            run.endSegment(now, detached);
            run.save();
        }
        // onDestroy passes true, so turning the overlay off saves the run without posting a report
        // notification.
        if (detached) return;   // no notification when detached
        startForegroundNotification("Tap the overlay to record a session");
        String what = run.sessionKey.equals("endurance") ? "Gaming Endurance" : "Extreme Gaming Test";
        Intent open = new Intent(this, GameRunActivity.class).putExtra("run", run.sessionId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The session id's hash serves as both request code and notification id, so each session
        // gets its own report notification and PendingIntent; FLAG_IMMUTABLE satisfies the
        // mutability flag newer Android versions require.
        PendingIntent pi = PendingIntent.getActivity(this, run.sessionId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("reports", "Reports", NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(this, "reports").setSmallIcon(R.drawable.ic_stat_truetrace)
                .setContentTitle(what + " finished").setContentText(label + " Tap to see the report.")
                .setContentIntent(pi).setAutoCancel(true).build();
        getSystemService(NotificationManager.class).notify(run.sessionId.hashCode(), n);
    }

    /** Nudge the view straight back onto the screen, retrying while its size is not known yet.
     *  Touches ONLY the window position, never the saved drag position. */
    public final void keepOnScreen(int retry) {
        // Skipped while paused or detached, since moving a window that is not shown has no effect.
        if (lp == null || paused || view == null || !view.isAttachedToWindow()) return;
        // If the real display size can't be read, don't clamp against it.
        Point size = new Point();
        try {
            Display d = getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            if (d != null) d.getRealSize(size);
        } catch (Throwable ignored) {}
        // A zero size means the display could not be read; clamping against it would push the
        // overlay to 0,0.
        if (size.x <= 0 || size.y <= 0) return;
        int w = view.getWidth(); if (w <= 0) w = view.getMeasuredWidth();
        int h = view.getHeight(); if (h <= 0) h = view.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            // Not measured yet: try again shortly.
            if (retry > 0) {
                // Retries every 200 ms while the view has no size, handing the retry value to a
                // TaskRunner; a retry of 0 gives up at once.
                handler.postDelayed(new TaskRunner(this, retry, (byte) 0), 200);
            }
            return;
        }
        // Clamps from the saved corner, not the current window position, e.g. display 1080×2400,
        // view 300×120, corner (900, 50): maxX 780, so the window goes to (780, 50).
        Pair<Integer, Integer> p = OverlayStyle.namedCorner(this); int sx = p.first, sy = p.second;
        int maxX = size.x - w; if (maxX < 0) maxX = 0;
        int maxY = size.y - h; if (maxY < 0) maxY = 0;
        int x = PhoneChecks.clampInt(sx, 0, maxX);
        int y = PhoneChecks.clampInt(sy, 0, maxY);
        // Skipping an unchanged position avoids a needless window relayout.
        if (x == lp.x && y == lp.y) return;
        lp.x = x; lp.y = y;
        try { wm.updateViewLayout(view, lp); } catch (Throwable ignored) {}
    }

    @Override public final void onDestroy() {
        if (activeRun != null) {
            // Finishes detached, so the run is saved but no report notification is posted while
            // the service is going away.
            finishRun(true, "Ended: the overlay was turned off.");
        }
        // Save an in-progress recording if it is long enough.
        SampleCollector rec = collector;
        if (rec != null) {
            if (fpsSampler != null) fpsSampler.lastFrame = null;
            if (fpsSampler != null) fpsSampler.lastApp = null;
            collector = null;
            // Same 15,000 ms threshold as showControlBar; here the snapshot is saved
            // synchronously, and any failure is swallowed so shutdown continues.
            if (System.currentTimeMillis() - rec.startTime >= 15_000) {
                try { OverlayStyle.saveSession(this, rec.snapshot(System.currentTimeMillis())); } catch (Throwable ignored) {}
            }
        }
        ReceiverDispatcher receiver = screenReceiver;
        if (receiver != null) {
            try { unregisterReceiver(receiver); } catch (Throwable ignored) {}
        }
        screenReceiver = null;
        handler.removeCallbacks(pollTask);
        FpsSampler sampler = fpsSampler;
        if (sampler != null) {
            // Clearing running before interrupting lets both sampler loops see the stop whether
            // they are blocked or mid-iteration.
            sampler.running = false;
            Thread frames = sampler.collectorThread;
            if (frames != null) frames.interrupt();
            Thread info = sampler.sampleThread;
            if (info != null) info.interrupt();
            sampler.collectorThread = null;
            sampler.sampleThread = null;
        }
        fpsSampler = null;
        if (attachedView != null) wm.removeView(attachedView);
        attachedView = null;
        running = false;
        super.onDestroy();
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // Only shows the idle text when no run exists, so a run's notification text is kept on
        // repeated starts.
        running = true;
        if (activeRun == null) {
            startForegroundNotification("Tap the overlay to record a session");
        }
        if (attachedView == null) {
            // Everything in this block is built once per service instance, guarded by
            // attachedView.
            wm = getSystemService(WindowManager.class);
            frameHelper = new DeviceStatusReader(this);
            view = new FpsOverlayView(this);
            view.setStyle(OverlayStyle.readStyle(this));

            Pair<Integer, Integer> nc = OverlayStyle.namedCorner(this);
            int startX = nc.first, startY = nc.second;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START; params.x = startX; params.y = startY;

            // The system touch slop is handed to the drag listener together with the shared boxes
            // below, which keep state between separate touch events.
            final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // Mutable state shared by the drag listener across touch events.
            FloatValue rawX = new FloatValue();
            FloatValue rawY = new FloatValue();
            BooleanBox originX = new BooleanBox();
            BooleanBox originY = new BooleanBox();
            LongHolder downTime = new LongHolder();
            Flag moved = new Flag();
            view.setOnTouchListener(new OverlayDragListener(rawX, rawY, originX, params, originY, downTime, moved, slop, this, view));

            wm.addView(view, params);
            attachedView = view;

            ShellProvider shell = ShellProvider.NULL_CALLBACK.get(this);
            shell.refresh();
            // The sampler shares the shell provider that was just refreshed and reports through a
            // DispatchFunction bound to this service.
            FpsSampler sampler = new FpsSampler(shell, new DispatchFunction(this, (byte) 3));
            if (!sampler.running) {
                sampler.running = true;
                Thread frames = new Thread(new SamplerRunnable(sampler, (byte) 0), "fps-frames");
                // Daemon threads never keep the process alive; onDestroy still interrupts them
                // explicitly.
                frames.setDaemon(true);
                frames.start();
                sampler.collectorThread = frames;
                Thread info = new Thread(new SamplerRunnable(sampler, (byte) 1), "fps-info");
                info.setDaemon(true);
                info.start();
                sampler.sampleThread = info;
            }
            fpsSampler = sampler;
            handler.post(pollTask);
            lp = params;
            if (screenReceiver == null) {
                ReceiverDispatcher receiver = new ReceiverDispatcher(this, (byte) 2);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                // Passing the main handler delivers screen broadcasts on the UI thread;
                // RECEIVER_NOT_EXPORTED limits delivery to system and same-app senders.
                registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
                screenReceiver = receiver;
                PowerManager power = getSystemService(PowerManager.class);
                // Seeds the screen state before any broadcast arrives; a missing PowerManager
                // counts as screen on.
                screenOff = power != null && !power.isInteractive();
                updateSamplingState();
            }
            handler.post(new OverlayTask(this, (byte) 1));
        }

        // START_STICKY restarts can deliver a null intent, which only re-runs the setup above.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
            case "com.bravara.fpsmeter.RUN_START" -> {
                if (activeRun != null) break;
                if (fpsSampler == null) break;
                // Runs while activeRun is still null, so showControlBar takes its recording-stop
                // branch rather than toggling a bar.
                if (collector != null) showControlBar();   // stop a free-play recording before the run starts
                String key = intent.getStringExtra("mode");
                // Any mode other than "endurance" is shown as the Extreme Gaming Test.
                if (key == null) key = "extreme";
                String runId = Helpers.concatTwo("run_", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
                int n = intent.getIntExtra("stopAt", -1);
                // Only 1 to 99 is kept, e.g. 80 stays 80 while 100, 0 or the default -1 become
                // null.
                Integer endurancePct = (1 <= n && n < 100) ? n : null;
                Boolean cooler;
                String graphics = intent.getStringExtra("graphics");
                // Null when the extra is absent, so "not given" stays distinct from an explicit
                // false.
                if (intent.hasExtra("cooler")) cooler = intent.getBooleanExtra("cooler", false);
                else cooler = null;
                activeRun = new OverlaySession(this, handler, fpsSampler, runId, key, endurancePct, cooler, graphics, System.currentTimeMillis());
                updateSamplingState();
                String what = key.equals("endurance") ? "Gaming Endurance" : "Extreme Gaming Test";
                startForegroundNotification(what + " running. Tap the overlay to mark a moment or end it.");
                Toast.makeText(this, what + " started. Open a game.", Toast.LENGTH_SHORT).show();
            }
            // Finishes attached, so the report notification is posted.
            case "com.bravara.fpsmeter.RUN_STOP" -> { if (activeRun != null) finishRun(false, "Stopped."); }
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
