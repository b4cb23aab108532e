/*
 * Runs one battery-test screen action chosen by the variant byte. 0 ends a running test with a
 * stopped message, or closes the screen when none is running; 1 and 2 each open a different dialog
 * through the activity's ui; any other value ends the test. Every branch returns
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class BatteryTestTask implements Action {

    public final byte variant;
    public final BatteryTestActivity activity;

    public BatteryTestTask(BatteryTestActivity activity, byte variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                if (activity.testing) activity.finishTest("Stopped before the end.");
                else activity.finish();
                return UpdateManager.VARIANT_TWO;

            case 1:
                ThemedViews ui = activity.ui;
                // If ui is still null, PhoneChecks.throwNotInitialized is called with the field
                // name before any dialog is built.
                if (ui == null) PhoneChecks.throwNotInitialized("ui");
                ui.showDialog(new ProDialogContent(ui, ui.theme, activity, (byte) 0));
                return UpdateManager.VARIANT_TWO;

            case 2:
                ThemedViews ui2 = activity.ui;
                if (ui2 == null) PhoneChecks.throwNotInitialized("ui");
                ui2.showDialog(new SourceChoiceAction(activity, (byte) 0));
                return UpdateManager.VARIANT_TWO;

            default:
                activity.finishTest("Stopped before the end.");
                return UpdateManager.VARIANT_TWO;
        }
    }
}
