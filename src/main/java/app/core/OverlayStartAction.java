/*
 * Action bound to a game-run screen and one Run, chosen by tag: 0 shows that run's report, and any
 * other tag asks OverlayService to stop the run and schedules follow-up work on the same Run. Both
 * branches return UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.ui.GameRunActivity;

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
                // Shows the picked run's report in place of the setup view.
                this.activity.run = this.info;
                this.activity.noRunSelected = false;
                this.activity.renderScreen();
                return UpdateManager.VARIANT_TWO;
            default: {
                // The stop request travels as an intent action to OverlayService rather than as a
                // direct call.
                this.activity.startService(new Intent(this.activity, OverlayService.class)
                        .setAction("com.bravara.fpsmeter.RUN_STOP"));
                // TaskRunnable kind 5 runs 800 ms after the stop request, not at once.
                this.activity.handler.postDelayed(new TaskRunnable(this.activity, this.info, (byte) 5), 800L);
                return UpdateManager.VARIANT_TWO;
            }
        }
    }
}
