/*
 * Runs the main-screen action picked by which. Most values cast host.files to MainActivity and
 * start an activity from it, some adding an extra. Battery runs go through
 * DeviceDiagnostics.startBatteryTest with a mode string. One value shows a dialog through the
 * ThemedViews in host.streams. Every path returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.check.BuyerChecklistActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.check.StorageTestActivity;
import com.bravara.fpsmeter.compat.CompatActivity;
import com.bravara.fpsmeter.net.NetworkTestActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.tools.ChargerTestActivity;
import com.bravara.fpsmeter.tools.SignalActivity;
import com.bravara.fpsmeter.tools.StorageSpeedActivity;
import com.bravara.fpsmeter.tools.ThrottleTestActivity;
import com.bravara.fpsmeter.ui.BatteryHistoryActivity;
import com.bravara.fpsmeter.ui.BatteryTestActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;
import com.bravara.fpsmeter.ui.StandbyTestActivity;

/**
 * Opens one of the tests from the main screen; {@code which} picks the test.
 */
public final class TestLauncher implements Action {
    /**
     * Supplies the activity (files) and the view helper (streams) that the cases cast and use; a
     * case fails with ClassCastException if the field does not hold the expected type.
     */
    public final DocumentStorage host;
    /**
     * Values 0 to 19 each pick one case below; any other value, negative ones included, falls to
     * the default and opens the throttle test.
     */
    public final byte which;

    public TestLauncher(DocumentStorage host, byte which) {
        this.host = host;
        this.which = which;
    }

    @Override
    public Object invoke() {
        DocumentStorage host = this.host;
        MainActivity activity;
        switch (this.which) {
            case 0:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, PhoneCheckActivity.class));
                break;
            case 1:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, BuyerChecklistActivity.class));
                break;
            case 2:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, StorageTestActivity.class));
                break;
            case 3:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, CompatActivity.class));
                break;
            case 4:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, NetworkTestActivity.class));
                break;
            case 5:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, BatteryHistoryActivity.class));
                break;
            case 6:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, SignalActivity.class));
                break;
            case 7:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, StorageSpeedActivity.class));
                break;
            case 8: {
                // Shows a dialog whose action comes back here as case 12
                MainActivity activity2 = (MainActivity) host.files;
                ThemedViews self = (ThemedViews) host.streams;
                // The nested launcher shares this host, so when the dialog runs it, buildResults
                // acts on the same DocumentStorage.
                TestLauncher action = new TestLauncher(host, (byte) 12);
                // Has no use but to throw NullPointerException early if host.streams is null,
                // before theme is read.
                self.getClass();
                Palette palette = self.theme;
                self.showDialog(new DialogContentBuilder(self, palette, activity2, action, (byte) 0));
                break;
            }
            case 9:
                activity = (MainActivity) host.files;
                // Cases 9, 10, 13, 14 and 15 differ only in the mode string passed here: charge,
                // full, bypass, drain and video.
                DeviceDiagnostics.startBatteryTest(activity, "charge");
                break;
            case 10:
                activity = (MainActivity) host.files;
                DeviceDiagnostics.startBatteryTest(activity, "full");
                break;
            case 11:
                activity = (MainActivity) host.files;
                // Passes "test" = "all" as an extra to ScreenTestActivity.
                activity.startActivity(new Intent(activity, ScreenTestActivity.class).putExtra("test", "all"));
                break;
            case 12:
                // Uses only host, so this case does not depend on host.files being a MainActivity.
                host.buildResults();
                break;
            case 13:
                activity = (MainActivity) host.files;
                DeviceDiagnostics.startBatteryTest(activity, "bypass");
                break;
            case 14:
                activity = (MainActivity) host.files;
                DeviceDiagnostics.startBatteryTest(activity, "drain");
                break;
            case 15:
                activity = (MainActivity) host.files;
                DeviceDiagnostics.startBatteryTest(activity, "video");
                break;
            case 16:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, StandbyTestActivity.class));
                break;
            case 17:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, ChargerTestActivity.class));
                break;
            case 18:
                activity = (MainActivity) host.files;
                // Cases 18 and 19 open the same GameRunActivity and differ only in the "mode"
                // extra, endurance or extreme.
                activity.startActivity(new Intent(activity, GameRunActivity.class).putExtra("mode", "endurance"));
                break;
            case 19:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, GameRunActivity.class).putExtra("mode", "extreme"));
                break;
            // Catch-all for every value without its own case, so an unknown selector still opens
            // an activity.
            default:
                activity = (MainActivity) host.files;
                activity.startActivity(new Intent(activity, ThrottleTestActivity.class));
                break;
        }
        // The return value is the same on every path, so callers cannot tell which case ran.
        return UpdateManager.VARIANT_TWO;
    }
}
