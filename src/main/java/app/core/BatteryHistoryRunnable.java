/*
 * Two-phase runnable for BatteryHistoryActivity. Mode 0 records a gauge entry on the current
 * thread and then posts a mode-1 instance to the UI thread. Any other mode refreshes the
 * activity's views.
 */
package app.core;

import com.bravara.fpsmeter.ui.BatteryHistoryActivity;

public final class BatteryHistoryRunnable implements Runnable {
    public final byte mode;
    public final BatteryHistoryActivity activity;

    @Override
    public final void run() {
        BatteryHistoryActivity batteryHistoryActivity = this.activity;
        switch (this.mode) {
            case 0: {
                DeviceDiagnostics.recordGaugeEntry(batteryHistoryActivity, true);
                batteryHistoryActivity.runOnUiThread(new BatteryHistoryRunnable(batteryHistoryActivity, (byte) 1));
                return;
            }
            default: {
                // The activity can be destroyed between the post and this run, so views are
                // refreshed only while it is still alive.
                if (!batteryHistoryActivity.isDestroyed()) {
                    batteryHistoryActivity.refreshViews();
                }
                return;
            }
        }
    }

    public BatteryHistoryRunnable(BatteryHistoryActivity batteryHistoryActivity, byte by) {
        this.mode = by;
        this.activity = batteryHistoryActivity;
    }
}
