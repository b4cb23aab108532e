/*
 * Sends a system back gesture to one of three activities, chosen by the kind byte given at
 * construction. Kind 0 ends a battery test with a stop message, and kind 1 switches the main
 * screen to its home tab. Any other kind runs a screen test's back handler. The activity must be
 * the type that its kind expects, or the cast throws ClassCastException.
 */
package app.core;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final byte kind;
    public final Activity activity;

    public BackInvokeCallback(Activity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        byte kind = this.kind;
        Activity host = this.activity;
        switch (kind) {
            case 0:
                BatteryTestActivity activity = (BatteryTestActivity) host;
                activity.finishTest("Stopped before the end.");
                break;
            case 1:
                MainActivity activity2 = (MainActivity) host;
                int unsetTab = MainActivity.unsetTab;
                activity2.showTab("home");
                break;
            default:
                ((ScreenTestActivity) host).backHandler.invoke();
                break;
        }
    }
}
