/*
 * Handles two kinds of check-step input, chosen by mode, and shares one Flag with the activity.
 * Mode 0 reads sensor events: it raises the flag while covered and finishes the step on a clear
 * reading once the flag is set. Any other mode reads broadcast intents: it raises the flag on
 * screen-off and, once the flag is set, asks the user about the unlock. Status text is written
 * only when the activity's statusText exists.
 */
package app.core;

import android.content.Intent;
import android.hardware.SensorEvent;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class CoverTestCallback implements Transformer {
    public final byte mode;
    public final Flag state;
    public final CheckStepActivity activity;

    public CoverTestCallback(Flag state, CheckStepActivity activity, byte mode) {
        this.mode = mode;
        this.state = state;
        this.activity = activity;
    }

    @Override
    public final Object apply2(Object input) {
        byte mode = this.mode;
        CheckStepActivity activity = this.activity;
        Flag flag = this.state;
        switch (mode) {
            case 0:
                SensorEvent sensorEvent = (SensorEvent) input;
                int defaultState = CheckStepActivity.defaultState;
                sensorEvent.getClass();
                // The covered threshold is 5 or the sensor's maximum range, whichever is smaller.
                // A sensor with range 1 counts any reading below 1 as covered, and one with range
                // 8 counts readings below 5.
                float limit = 5.0f;
                float distance = sensorEvent.values[0];
                float maximumRange = sensorEvent.sensor.getMaximumRange();
                if (!(maximumRange > 5.0f)) {
                    limit = maximumRange;
                }
                // Order matters. A clear reading finishes the step only if a covered reading
                // already set the flag; a clear reading with the flag unset just shows "Not
                // covered".
                if (distance < limit) {
                    flag.value = true;
                    TextView coveredText = activity.statusText;
                    if (coveredText != null) {
                        coveredText.setText("Covered");
                    }
                } else if (flag.value) {
                    activity.finishWith("Covered, then clear", "Senses a hand over it");
                } else {
                    TextView clearText = activity.statusText;
                    if (clearText != null) {
                        clearText.setText("Not covered");
                    }
                }
                return UpdateManager.VARIANT_TWO;
            default:
                Intent intent = (Intent) input;
                intent.getClass();
                // Only the screen-off action raises the flag here. Any other action shows the
                // unlock question only when the flag is already set.
                if (PhoneChecks.objectsEqual(intent.getAction(), "android.intent.action.SCREEN_OFF")) {
                    flag.value = true;
                    return UpdateManager.VARIANT_TWO;
                }
                if (flag.value) {
                    TextView unlockText = activity.statusText;
                    if (unlockText != null) {
                        unlockText.setText("Unlocked. Did it open with the face, with no PIN or finger?");
                    }
                }
                return UpdateManager.VARIANT_TWO;
        }
    }
}
