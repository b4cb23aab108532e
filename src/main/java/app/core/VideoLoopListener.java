/*
 * When the video is prepared, sets the player to loop with both channels at zero volume, then
 * starts playback through the VideoView, so the clip repeats without sound.
 */
package app.core;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class VideoLoopListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;

    public VideoLoopListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override public final void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        player.setVolume(0.0F, 0.0F);
        this.videoView.start();
    }
}
