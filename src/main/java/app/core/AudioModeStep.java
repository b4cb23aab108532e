/*
 * Applies an audio mode to the AudioManager when invoked and returns UnitValue.INSTANCE. Kind 0
 * first clears any selected communication device before setting the mode; other kinds only set the
 * mode.
 */
package app.core;

import android.media.AudioManager;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class AudioModeStep implements Action {
    public final byte kind;
    public final AudioManager audio;
    public final int mode;

    public AudioModeStep(AudioManager audioManager, int i, byte kind) {
        this.kind = kind;
        this.audio = audioManager;
        this.mode = i;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        AudioManager audio = this.audio;
        int mode = this.mode;

        if (kind == 0) {

            int i = CheckStepActivity.defaultState;
            audio.clearCommunicationDevice();
            audio.setMode(mode);
            return UnitValue.INSTANCE;
        }
        audio.setMode(mode);
        return UnitValue.INSTANCE;
    }
}
