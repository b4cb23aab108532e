/*
 * Ends the battery test with an explanatory message when the chosen video fails to play.
 */
package app.core;

import android.media.MediaPlayer;

import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
  public final BatteryTestActivity activity;

  @Override
  public final boolean onError(MediaPlayer player, int what, int extra) {
    this.activity.finishTest("Stopped: this video can't be played here. Pick another, or use the built-in clip.");
    // Returning true marks the error as handled, so MediaPlayer does not go on to call its
    // completion listener.
    return true;
  }

  public VideoErrorListener(BatteryTestActivity activity) {
    this.activity = activity;
  }
}
