package app.core;

import android.content.Intent;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.LicensesActivity;
import com.bravara.fpsmeter.ui.SettingsActivity;
import com.bravara.fpsmeter.update.UpdateActivity;

/**
 * Opens the screen behind one Settings row, chosen by kind: 0 the update screen, 1 the licences,
 * 2 overlay style, 3 the connection setup, 4 the main screen's Phone info tab. The row's
 * container is kept only for its context.
 */
public final class SettingsLayoutTask implements Action {
    public final SettingsActivity activity;
    public final LinearLayout container;
    public final byte kind;

    public SettingsLayoutTask(SettingsActivity activity, LinearLayout container, byte kind) {
        this.activity = activity;
        this.container = container;
        this.kind = kind;
    }

    /** The "Phone info" row (kind 4). */
    public SettingsLayoutTask(LinearLayout container, SettingsActivity activity) {
        this(activity, container, (byte) 4);
    }

    @Override
    public final Object invoke() {
        Class target;
        switch (kind) {
            case 0:
                target = UpdateActivity.class;
                break;
            case 1:
                target = LicensesActivity.class;
                break;
            case 2:
                target = OverlaySettingsActivity.class;
                break;
            case 3:
                target = ConnectActivity.class;
                break;
            default:
                // Back to the running main screen rather than a second copy; it shows the tab
                // named by the "tab" extra (MainActivity.onNewIntent or onCreate).
                activity.startActivity(new Intent(activity, MainActivity.class).putExtra("tab", "info")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                return UpdateManager.VARIANT_TWO;
        }
        activity.startActivity(new Intent(activity, target));
        return UpdateManager.VARIANT_TWO;
    }
}
