/*
 * Runs one of two vibrator actions chosen by kind and returns UnitValue.INSTANCE either way. Kind
 * 0 plays a fixed pattern, and any other kind stops vibration.
 */
package app.core;

import android.os.VibrationEffect;
import android.os.Vibrator;

import com.bravara.fpsmeter.check.CheckStepActivity;

import app.core.UnitValue;

public final class VibrationTask implements Action {
    public final byte kind;
    public final Vibrator vibrator;

    public VibrationTask(Vibrator vibrator, byte kind) {
        this.kind = kind;
        this.vibrator = vibrator;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        Vibrator vibrator = this.vibrator;
        switch (kind) {
            case 0:
                // Timings alternate off and on in milliseconds, starting with off. The pattern
                // gives three 150 ms pulses 120 ms apart, then a 700 ms pulse after a 300 ms
                // pause. A repeat of -1 plays it once. This branch needs a non-null vibrator.
                vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 150, 120, 150, 120, 150, 300, 700}, -1));
                return UnitValue.INSTANCE;
            default:
                if (vibrator != null) {
                    vibrator.cancel();
                }
                return UnitValue.INSTANCE;
        }
    }
}
