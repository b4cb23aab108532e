package app.core;

import com.bravara.fpsmeter.ui.StandbyTestActivity;

/**
 * Start button of the standby test. The button stays clickable while plugged in
 * (makePrimaryButton only greys it), so the unplugged check is made here.
 */
public final class StartListener implements Action {
    public final int plugged;
    public final StandbyTestActivity activity;
    public final int percent;

    public StartListener(int plugged, StandbyTestActivity activity, int percent) {
        this.plugged = plugged;
        this.activity = activity;
        this.percent = percent;
    }

    @Override
    public final Object invoke() {
        if (this.plugged == 0) {
            // Wall-clock time, as the screen shows it and as it keeps counting across restarts.
            this.activity.getPrefs().edit().putLong("standby.startAt", System.currentTimeMillis())
                    .putInt("standby.startPct", this.percent).apply();
            this.activity.rebuildContent();
        }
        return UpdateManager.VARIANT_TWO;
    }
}
