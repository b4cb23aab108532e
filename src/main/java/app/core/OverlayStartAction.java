package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.ui.GameRunActivity;

/**
 * Tag 0 switches the activity to the given run. Any other tag stops the overlay run.
 */
public final class OverlayStartAction implements Action {
    public final Run info;
    public final byte tag;
    public final GameRunActivity activity;

    public OverlayStartAction(GameRunActivity activity, Run info, byte tag) {
        this.tag = tag;
        this.activity = activity;
        this.info = info;
    }

    @Override public final Object invoke() {
        switch (this.tag) {
            case 0:
                // Resets finished and pendingResult before refresh, so the new run shows no stale
                // result.
                this.activity.run = this.info;
                this.activity.runKey = this.info.key;
                this.activity.finished = false;
                this.activity.pendingResult = null;
                this.activity.refresh();
                return UpdateManager.VARIANT_TWO;
            default: {
                int state = GameRunActivity.state;
                this.activity.startService(new Intent(this.activity, OverlayService.class)
                        .setAction("com.bravara.fpsmeter.RUN_STOP"));
                // RunTask kind 5 runs 800 ms after the stop request, not at once.
                this.activity.handler.postDelayed(new RunTask(this.activity, this.info, (byte) 5), 800L);
                return UpdateManager.VARIANT_TWO;
            }
        }
    }
}
