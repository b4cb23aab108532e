/*
 * Runs one of two fixed actions on a battery history screen, chosen by the mode byte given at
 * construction: mode 0 closes the screen, and any other mode opens the battery test screen with a
 * "mode" extra of "charge". Both paths return the same shared constant.
 */
package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.ui.BatteryHistoryActivity;
import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class BatteryHistoryActions implements Action {
    public final byte mode;
    public final BatteryHistoryActivity activity;

    public BatteryHistoryActions(BatteryHistoryActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                BatteryHistoryActivity self = activity;
                self.finish();
                return app.core.UpdateManager.VARIANT_TWO;
            // Every mode other than 0 lands here, so 1, 2 or -1 all open the charge test.
            default:
                BatteryHistoryActivity self2 = activity;
                self2.startActivity(new Intent(self2, BatteryTestActivity.class)
                        .putExtra("mode", "charge"));
                return app.core.UpdateManager.VARIANT_TWO;
        }
    }
}
