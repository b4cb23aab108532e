/*
 * Pairs launch and return actions for three check-step tests, selected by kind. Kinds 1 and 3 set
 * the shared flag and start the screen or storage test, and every kind not listed starts the
 * camera test. Kinds 0, 2 and 4 act only while the flag is set: they clear it, mark the activity
 * not busy and show the matching check.
 */
package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.check.CameraTestActivity;
import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.check.StorageTestActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;

public final class TestLauncherAction implements Action {
    public final byte kind;
    public final Flag launched;
    public final CheckStepActivity activity;

    public TestLauncherAction(Flag launched, CheckStepActivity activity, byte kind) {
        this.kind = kind;
        this.launched = launched;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        CheckStepActivity activity = this.activity;
        Flag launched = this.launched;
        switch (kind) {
            case 0:
                // The flag ties each return to a launch. Without it, a return with no launch
                // before it would still show the check, and a repeated return would show it again.
                if (launched.value) {
                    launched.value = false;
                    activity.busy = false;
                    activity.showCheck("screen");
                }
                return UnitValue.INSTANCE;
            case 1:
                launched.value = true;
                activity.startActivity(new Intent(activity, ScreenTestActivity.class).putExtra("test", "all"));
                return UnitValue.INSTANCE;
            case 2:
                if (launched.value) {
                    launched.value = false;
                    activity.busy = false;
                    activity.showCheck("storage");
                }
                return UnitValue.INSTANCE;
            case 3:
                launched.value = true;
                activity.startActivity(new Intent(activity, StorageTestActivity.class));
                return UnitValue.INSTANCE;
            case 4:
                if (launched.value) {
                    launched.value = false;
                    activity.busy = false;
                    activity.showCheck("camera");
                }
                return UnitValue.INSTANCE;
            default:
                launched.value = true;
                activity.startActivity(new Intent(activity, CameraTestActivity.class));
                return UnitValue.INSTANCE;
        }
    }
}
