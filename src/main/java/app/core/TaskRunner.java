/*
 * Runs one of three jobs chosen by kind, each casting target to the type that branch expects. Kind
 * 0 calls the overlay service's keepOnScreen with value minus one. Kind 1 binds or notifies
 * through the ShizukuManager held in a wrapper. Any other kind runs a floating-point busy loop
 * until the throttle test activity is stopped. The target's type must match the kind, or the cast
 * fails.
 */
package app.core;

import android.content.ContextWrapper;

import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.tools.ThrottleTestActivity;

public final class TaskRunner implements Runnable {
    public final byte kind;
    public final Object target;
    public final int value;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OverlayService overlayService = (OverlayService) target;
                int count = value;
                // keepOnScreen gets one less than value; for example, a value of 3 passes 2.
                overlayService.keepOnScreen(count - 1);
                return;
            case 1:
                ValueWrapper valueWrapper = (ValueWrapper) target;
                int which = value;
                // The wrapper's value must be a ShizukuManagerHolder. A which of 0 binds the
                // service, and any other value notifies listeners.
                ShizukuManager shizukuManager = ((ShizukuManagerHolder) valueWrapper.value).source;
                if (which == 0) {
                    shizukuManager.bindService();
                    return;
                } else {
                    shizukuManager.notifyListeners();
                    return;
                }
            default:
                ThrottleTestActivity throttleTestActivity = (ThrottleTestActivity) target;
                int seed = value;
                // The seed shifts accA's start by seed millionths; for example, seed 2 starts it
                // at 1.000002.
                double accA = 1.0d + (seed * 1.0E-6d);
                double accB = 0.5d;
                double accC = 0.25d;
                double accD = 0.125d;
                // stopped is checked only between batches of 50000 steps. tickCount counts finished
                // batches.
                while (!throttleTestActivity.stopped) {
                    for (int i = 0; i < 50000; i++) {
                        // Each value depends on its previous step, so the 50000 iterations run in
                        // sequence and cannot be skipped.
                        accA = (accA * 0.999999d) + 1.0E-7d;
                        accB = (accB * 1.000001d) - 1.0E-7d;
                        accC = (accC * 0.9999995d) + 2.0E-7d;
                        accD = (accD * 1.0000005d) - 2.0E-7d;
                    }
                    throttleTestActivity.tickCount.incrementAndGet();
                    // Uses the results so the busy loop is not optimized away.
                    if (accA + accB + accC + accD == 42.0d) {
                        throttleTestActivity.tickCount.addAndGet(0L);
                    }
                }
                return;
        }
    }

    /**
     * The second argument is not stored, and kind is fixed at 1.
     */
    public TaskRunner(ValueWrapper valueWrapper, int ignored, int value) {
        this.kind = 1;
        this.target = valueWrapper;
        this.value = value;
    }

    /**
     * Kind 0 expects an OverlayService as target, and any kind other than 0 or 1 expects a
     * ThrottleTestActivity.
     */
    public TaskRunner(ContextWrapper contextWrapper, int value, byte kind) {
        this.kind = kind;
        this.target = contextWrapper;
        this.value = value;
    }
}
