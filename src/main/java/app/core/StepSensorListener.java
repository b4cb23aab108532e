/*
 * Turns a sensor event into a compass update for the check step screen. The event's first three
 * values overwrite values, zeroFrames is set to true, and CheckStepActivity.updateCompass
 * recomputes the heading. The flags, both arrays and compassState are references passed in through
 * the constructor, so updates land in the caller's objects.
 */
package app.core;

import android.hardware.SensorEvent;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * Compass readings: kind 0 copies the magnetometer, kind 1 the accelerometer, then both update the
 * heading.
 */
public final class StepSensorListener implements Transformer {
    public final byte kind;
    public final boolean[] compassState;
    public final CheckStepActivity activity;
    public final float[] updated;
    public final float[] values;
    public final Flag zeroFrames;
    public final Flag zeroStreak;

    public StepSensorListener(float[] values, Flag zeroFrames, Flag zeroStreak, float[] updated, boolean[] compassState, CheckStepActivity checkStepActivity, byte b) {
        this.kind = b;
        this.values = values;
        this.zeroFrames = zeroFrames;
        this.zeroStreak = zeroStreak;
        this.updated = updated;
        this.compassState = compassState;
        this.activity = checkStepActivity;
    }

    @Override
    public final Object apply2(Object obj) {
        SensorEvent event = (SensorEvent) obj;
        switch (this.kind) {
            case 0:
                // arraycopy needs at least three entries in both the event's values and
                // this.values, or it throws.
                System.arraycopy(event.values, 0, this.values, 0, 3);
                this.zeroFrames.value = true;
                // Kind 0 passes the flags and arrays in the opposite order to the default branch,
                // with values last instead of third.
                CheckStepActivity.updateCompass(this.zeroStreak, this.zeroFrames, this.updated, this.values, this.compassState, this.activity);
                return UpdateManager.VARIANT_TWO;
            default:
                System.arraycopy(event.values, 0, this.values, 0, 3);
                this.zeroFrames.value = true;
                CheckStepActivity.updateCompass(this.zeroFrames, this.zeroStreak, this.values, this.updated, this.compassState, this.activity);
                return UpdateManager.VARIANT_TWO;
        }
    }
}
