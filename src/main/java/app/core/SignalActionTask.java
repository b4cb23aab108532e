/*
 * Action for SignalActivity: mode 0 closes the activity, and any other mode asks for
 * READ_PHONE_STATE. Both return UnitValue.INSTANCE.
 */
package app.core;

import android.app.Activity;

import com.bravara.fpsmeter.tools.SignalActivity;

public final class SignalActionTask implements Action {
    public final byte mode;
    public final SignalActivity activity;

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (this.mode) {
            case 0: {
                activity.finish();
                return UnitValue.INSTANCE;
            }
            default: {
                // The permission result comes back to the activity under request code 1.
                activity.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                return UnitValue.INSTANCE;
            }
        }
    }

    public SignalActionTask(SignalActivity signalActivity, byte by) {
        this.mode = by;
        this.activity = signalActivity;
    }
}
