/*
 * Forwards audio-device change notifications to the earphone check. Both the added and removed
 * callbacks ignore their device arrays and rerun CheckStepActivity.checkEarphones with the same
 * four values captured at construction.
 */
package app.core;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.Set;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final AudioManager audioManager;
    public final Flag tracker;
    public final CheckStepActivity activity;
    /**
     * Stored by reference and handed unchanged to every checkEarphones call, so it is shared with
     * whoever built this listener.
     */
    public final Set knownDevices;

    public AudioDeviceListener(AudioManager audioManager, Flag flag, CheckStepActivity checkStepActivity, Set set) {
        super();
        this.audioManager = audioManager;
        this.tracker = flag;
        this.activity = checkStepActivity;
        this.knownDevices = set;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        CheckStepActivity.checkEarphones(this.audioManager, this.tracker, this.activity, this.knownDevices);
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        CheckStepActivity.checkEarphones(this.audioManager, this.tracker, this.activity, this.knownDevices);
    }
}
