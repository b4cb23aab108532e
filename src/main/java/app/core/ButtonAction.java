package app.core;

import android.app.Activity;
import android.view.WindowManager;

import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.tools.ThrottleTestActivity;

import java.util.ArrayList;

/**
 * Buttons of the throttling test and of the screen test, chosen by kind. The two screens use the
 * same kind numbers for different buttons, so the target's type is checked first.
 */
public final class ButtonAction implements Action {
    public final Activity target;
    public final byte kind;

    public ButtonAction(Activity target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (this.target instanceof ThrottleTestActivity) {
            return throttle((ThrottleTestActivity) this.target);
        }
        return screenTest();
    }

    /**
     * 0 closes, 1 opens the Pro sheet, 2 stops the run, 3 and 4 pick 15 or 30 minutes, 5 starts.
     */
    public final Object throttle(ThrottleTestActivity act) {
        switch (this.kind) {
            case 0:
                act.finish();
                break;
            case 1:
                ThemedViews ui = act.ui;
                ui.showDialog(new ProDialogContent(ui, ui.theme, act, (byte) 0));
                break;
            case 2:
                act.stopTest("Stopped before the end.");
                break;
            case 3:
            case 4:
                act.durationMinutes = this.kind == 3 ? 15 : 30;
                act.buildContent();
                break;
            case 5:
                if (act.running) {
                    break;
                }
                act.samples = new ArrayList<>();
                act.stopReason = null;
                act.stopped = false;
                act.tickCount.set(0L);
                act.lastCount = 0L;
                // One busy thread per core; each adds finished batches to tickCount until stopped.
                int n = Runtime.getRuntime().availableProcessors();
                ArrayList<Thread> threads = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    Thread thread = new Thread(new TaskRunner(act, i, (byte) 2), "throttle-" + i);
                    thread.setDaemon(true);
                    threads.add(thread);
                }
                act.cores = threads;
                long now = android.os.SystemClock.elapsedRealtime();
                act.startTimeMs = now;
                act.lastTickMs = now;
                act.running = true;
                // Cleared again when the run stops.
                act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                for (Thread thread : threads) {
                    thread.start();
                }
                act.handler.removeCallbacks(act.tickTask);
                act.handler.post(act.tickTask);
                act.buildContent();
                break;
            default:
                break;
        }
        return UpdateManager.VARIANT_TWO;
    }

    // --- A5: screen test kinds (ScreenTestActivity, ViewCallback, ResultRenderer, UiCallback) ---

    /**
     * 0, 10 and 11 are the back handlers before a result shows (colours, start, ghost): back leaves
     * the tests. 2, 4, 7 and 9 move on after a ghost or grid result; 3 and 8 run that test again;
     * 5 and 6 record the colours as "found something" or "looks clean".
     */
    public final Object screenTest() {
        ScreenTestActivity act = (ScreenTestActivity) this.target;
        switch (this.kind) {
            case 2:
            case 4:
            case 7:
            case 9:
                act.advance();
                break;
            case 3:
                act.showTest("ghost", null);
                break;
            case 8:
                act.showTest("grid", null);
                break;
            case 5:
            case 6:
                ScreenTestActivity.recordColorsRun(act, this.kind == 6);
                break;
            default:
                act.finish();
                break;
        }
        return UpdateManager.VARIANT_TWO;
    }
}
