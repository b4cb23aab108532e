package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * One step of a screen, chosen by kind. Kind 0 is the charging check, polled every second: it
 * reads the sticky battery broadcast and the battery's current, and passes once the phone charges.
 */
public final class ActionListener implements Action {
    public final Object target;
    public final Object source;
    public final Object state;
    public final byte kind;

    public ActionListener(Object target, Object source, Object state, byte kind) {
        this.target = target;
        this.source = source;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 2: {
                // The gaming report's compare picker: the picked run becomes the other run.
                com.bravara.fpsmeter.ui.GameRunActivity activity = (com.bravara.fpsmeter.ui.GameRunActivity) target;
                activity.compareRun = (Run) source;
                ((android.app.Dialog) state).dismiss();
                activity.renderScreen();
                return UnitValue.INSTANCE;
            }
            default:
                checkCharging((CheckStepActivity) target, (BatteryManager) source, (LongHolder) state);
                return UnitValue.INSTANCE;
        }
    }

    /**
     * startUah keeps the first charge counter seen while plugged in; a rise above it also counts as
     * charging, for phones whose current reading stays at 0.
     */
    public static void checkCharging(CheckStepActivity activity, BatteryManager bm, LongHolder startUah) {
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (plugged == 0) {
            show(activity, "Not plugged in");
            return;
        }
        long counter = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        if (startUah.value <= 0 && counter > 0) {
            startUah.value = counter;
        }
        // Most phones give microamps, positive while charging; a few give milliamps.
        int current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        int mA = Math.abs(current) >= 10000 ? current / 1000 : current;
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || mA > 0 || (startUah.value > 0 && counter > startUah.value);
        if (!charging) {
            show(activity, "Plugged in, not charging");
            activity.noAction = new CheckResultText((byte) 3);
            return;
        }
        String speed = mA > 0 ? "Charging \u00b7 " + mA + " mA" : "Charging";
        activity.finishWith(speed, mA > 0 ? "Charges at " + mA + " mA" : "Charges");
    }

    /** setStatus adds a new card, so a poll only rewrites the text of the one the check made. */
    private static void show(CheckStepActivity activity, String text) {
        if (activity.statusText != null) {
            activity.statusText.setText(text);
        }
    }
}
