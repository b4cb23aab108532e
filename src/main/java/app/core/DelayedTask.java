/*
 * Runs the action, then reposts itself on the activity's handler after delayMs, so once posted it
 * repeats until removed from the handler.
 */
package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class DelayedTask implements Runnable {
    public final Action task;
    public final short delayMs;
    public final CheckStepActivity activity;

    public DelayedTask(Action task, CheckStepActivity activity, long delayMs) {
        this.task = task;
        this.activity = activity;
        // The short cast keeps delays only up to 32767 ms.
        this.delayMs = (short) delayMs;
    }

    @Override public final void run() {
        this.task.invoke();
        this.activity.handler.postDelayed(this, this.delayMs);
    }
}
