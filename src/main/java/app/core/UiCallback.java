package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.tools.ChargeAlarmService;
import com.bravara.fpsmeter.update.UpdateActivity;

/**
 * One-argument callbacks for the charge alarm switch, the overlay buttons, the ghost touch
 * check and update progress; {@code kind} picks which one runs.
 */
public final class UiCallback implements Transformer {
    /**
     * Kinds 0 to 3 each pick a handler, and any other value runs onUpdateProgress. The expected
     * types of target and arg depend on kind, and a mismatch throws ClassCastException.
     */
    public final byte kind;
    public final Object target;
    public final Object arg;

    public UiCallback(Object target, Object arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Charge alarm switch: asks for the notification permission when needed, saves the setting,
     * restarts the alarm service and refreshes the card.
     */
    private Object onChargeAlarmToggled(Object arg2) {
        MainActivity activity = (MainActivity) this.target;
        TestLauncher refresh = (TestLauncher) this.arg;
        boolean on = ((Boolean) arg2).booleanValue();
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions skip
        // the request.
        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request doesn't wait for the answer, so the setting is
            // saved and the service started either way.
            if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 9);
            }
        }
        // The level is read and written back, so the first toggle stores the default of 80.
        int level = activity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).getInt("level", 80);
        activity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).edit().putBoolean("on", on).putInt("level", level).apply();
        android.content.Intent intent = new android.content.Intent(activity, ChargeAlarmService.class);
        // Stopping first means an already running service is restarted, not left as it was.
        // Turning the switch off leaves it stopped.
        activity.stopService(intent);
        if (on) activity.startForegroundService(intent);
        refresh.invoke();
        return UpdateManager.VARIANT_TWO;
    }

    /**
     * A stutter button in the overlay: records the moment in the running session, shows a toast
     * and closes the menu.
     */
    private Object onStutterMarked(Object arg2) {
        ScenarioKind kind = (ScenarioKind) this.target;
        OverlayService service = (OverlayService) this.arg;
        TextView label = (TextView) arg2;
        boolean running = OverlayService.running;
        label.getClass();
        OverlaySession session = OverlayService.activeRun;
        if (session != null) {
            // Appended while holding the session's monitor. Other code touching stutters should
            // lock the same object.
            synchronized (session) {
                // Whole seconds since the run started, truncated: 61,900 ms gives 61.
                session.stutters.add(new RunMarker((int) ((System.currentTimeMillis() - session.startedAt) / 1000L), kind));
            }
        }
        Toast.makeText(service, kind.label.concat(" marked"), Toast.LENGTH_SHORT).show();
        service.hideControlBar();
        return UpdateManager.VARIANT_TWO;
    }

    /**
     * The overlay stop button: the first tap arms it, a second tap ends the run.
     */
    private Object onStopTapped(Object arg2) {
        OverlayService service = (OverlayService) this.target;
        OverlayTask hide = service.autoHideTask;
        LinearLayout controls = (LinearLayout) this.arg;
        TextView stop = (TextView) arg2;
        boolean running = OverlayService.running;
        stop.getClass();
        // A TRUE tag marks the button as armed. objectsEqual also handles a tag that was never
        // set.
        if (PhoneChecks.objectsEqual(stop.getTag(), Boolean.TRUE)) {
            service.finishRun(false, "Stopped.");
        } else {
            stop.setTag(Boolean.TRUE);
            stop.setText("Tap again to end");
            // Any pending auto-hide is cancelled first, so only one is queued, and it runs 4 s
            // after the arming tap.
            controls.getHandler().removeCallbacks(hide);
            controls.getHandler().postDelayed(hide, 4000L);
        }
        return UpdateManager.VARIANT_TWO;
    }

    /**
     * Ghost touch check finished: saves the result and shows a result card at the bottom.
     */
    private Object onGhostCheckDone(Object arg2) {
        ScreenTestActivity activity = (ScreenTestActivity) this.target;
        RegexHolder self = (RegexHolder) this.arg;
        Ghost r = (Ghost) arg2;
        activity.getClass();
        // Saved before the view checks, so the result is stored even if those checks throw.
        activity.getSharedPreferences("tests", Context.MODE_PRIVATE).edit().putInt("ghostTouches", r.touches).putInt("ghostSeconds", r.seconds).putLong("ghostAt", r.at).apply();
        Object value = self.view;
        if (value == null) {
            PhoneChecks.throwNotInitialized("v");
            throw null;
        }
        GhostTouchView v = (GhostTouchView) value;
        android.view.View resultCard = activity.createCard(new ResultRenderer(activity, r.touches, r, (byte) 1));
        ViewGroup viewGroup = activity.frame;
        if (viewGroup == null) {
            PhoneChecks.throwNotInitialized("frame");
            throw null;
        }
        viewGroup.addView(resultCard, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        resultCard.post(new TaskRunnable(v, resultCard, (byte) 15));
        activity.backHandler = new ButtonAction(activity, (byte) 2);
        return UpdateManager.VARIANT_TWO;
    }

    /**
     * Update progress: passes it to the UI thread at most every 150 ms.
     */
    private Object onUpdateProgress(Object obj) {
        UpdateActivity activity = (UpdateActivity) this.target;
        FileKind lastProgress = (FileKind) this.arg;
        long sofar = ((Long) obj).longValue();
        long now = System.currentTimeMillis();
        // Strictly more than 150 ms must pass. Calls at 1000, 1100 and 1151 ms post only at 1000
        // and 1151. Skipped values aren't queued, so the newest progress may never be shown.
        if (now - activity.lastCheckTime > 150) {
            activity.lastCheckTime = now;
            activity.runOnUiThread(new ProgressUpdate(activity, lastProgress, sofar));
        }
        return UpdateManager.VARIANT_TWO;
    }

    @Override
    public final Object apply2(Object arg) {
        switch (this.kind) {
            case 0: return this.onChargeAlarmToggled(arg);
            case 1: return this.onStutterMarked(arg);
            case 2: return this.onStopTapped(arg);
            case 3: return this.onGhostCheckDone(arg);
            default: return this.onUpdateProgress(arg);
        }
    }
}
