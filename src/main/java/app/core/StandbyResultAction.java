/*
 * Finishes a standby battery test. It saves the result to the activity's preferences when the run
 * qualifies, removes the stored start keys either way, and then rebuilds the screen.
 */
package app.core;

import com.bravara.fpsmeter.ui.StandbyTestActivity;

public final class StandbyResultAction implements Action {
    public final long elapsed;
    public final StandbyTestActivity activity;
    public final int startPercent;
    public final int endPercent;
    public final long startAt;
    public final int level;

	public StandbyResultAction(long j, int level, StandbyTestActivity standbyTestActivity, int startPercent, int endPercent, long startAt) {
		this.elapsed = j;
		this.level = level;
		this.activity = standbyTestActivity;
		this.startPercent = startPercent;
		this.endPercent = endPercent;
		this.startAt = startAt;
	}

	@Override
	public final Object invoke() {
		int i = StandbyTestActivity.DEFAULT_MODE;
		long j = this.elapsed;
		StandbyTestActivity standbyTestActivity = this.activity;
		// A result is stored only when elapsed is at least 30 and level is non-negative; shorter
		// runs are dropped.
		if (j >= 30 && level >= 0) {
			// The result is stored as comma-joined text: start 80, end 75, elapsed 3600 and
			// startAt 1000 become "80,75,3600,1000".
			standbyTestActivity.getPrefs().edit().putString("standby.result", startPercent + "," + endPercent + "," + j + "," + startAt).apply();
		}
		// This runs whether or not a result was saved, so no start marker remains after the
		// action.
		standbyTestActivity.getPrefs().edit().remove("standby.startAt").remove("standby.startPct").apply();
		standbyTestActivity.rebuildContent();
		return UpdateManager.VARIANT_TWO;
	}
}
