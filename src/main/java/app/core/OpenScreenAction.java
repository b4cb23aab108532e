/*
 * An Action that opens another screen from the main activity. actionId 0 opens
 * OverlaySettingsActivity and any other id opens UpdateActivity. The Intent is built from the
 * layout's context but started through the activity. invoke() always returns
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.update.UpdateActivity;

public final class OpenScreenAction implements Action {
    public final byte actionId;
    public final MainActivity activity;
    public final LinearLayout layout;

    public OpenScreenAction(MainActivity activity, LinearLayout layout, byte actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final Object invoke() {
        Context activity = this.activity;
        View layout = this.layout;
        switch (this.actionId) {
            case 0:
                activity.startActivity(new Intent(layout.getContext(), OverlaySettingsActivity.class));
                break;
            default:
                activity.startActivity(new Intent(layout.getContext(), UpdateActivity.class));
                break;
        }

        return UpdateManager.VARIANT_TWO;
    }
}
