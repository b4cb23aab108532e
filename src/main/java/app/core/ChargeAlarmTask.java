/*
 * Saves a new charge-alarm level chosen from the main screen and applies it. The preference is
 * written, and the alarm service is stopped and then restarted only when the alarm is switched on.
 * After that, the alarm row and the Tests tab are refreshed.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.tools.ChargeAlarmService;

public final class ChargeAlarmTask implements Action {
    public final TestLauncher container;
    public final int state;
    public final MainActivity title;
    public final CompareDialog dialog;
    public final LinearLayout layout;

    public ChargeAlarmTask(MainActivity mainActivity, int compassState, TestLauncher testLauncher, LinearLayout linearLayout, CompareDialog compareDialog) {
        this.title = mainActivity;
        this.state = compassState;
        this.container = testLauncher;
        this.layout = linearLayout;
        this.dialog = compareDialog;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.title;
        boolean enabled = activity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).getBoolean("on", false);
        // The current on flag is written back unchanged in the same edit, so only the level
        // changes.
        activity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).edit().putBoolean("on", enabled).putInt("level", this.state).apply();
        // Restart the alarm service so it picks up the new level
        Intent intent = new Intent(activity, ChargeAlarmService.class);
        // Stopping first means a running service is started fresh; when the alarm is off the
        // service simply stays stopped.
        activity.stopService(intent);
        if (enabled) {
            activity.startForegroundService(intent);
        }
        TestLauncher container = this.container;
        DeviceDiagnostics.refreshChargeAlarm(this.layout, this.dialog, activity, container);
        // The launcher (kind 12) rebuilds the Tests tab, so its charge alarm row shows the new level.
        container.invoke();
        return UpdateManager.VARIANT_TWO;
    }
}
