/*
 * Dispatches on a byte code to one of the update activity's operations: starting a check, closing
 * it, reading or setting its destroyed flag, or opening the system screen that manages installs
 * from unknown sources for this package.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import com.bravara.fpsmeter.update.UpdateActivity;

public final class UpdateAction implements Action {
    public final byte action;
    public final UpdateActivity activity;

    public UpdateAction(UpdateActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (this.action) {
            // Codes outside 0 to 5 behave like 2 and 3 and start a check.
            default: {
                this.activity.startCheck();
                return UpdateManager.VARIANT_TWO;
            }

            case 0: {
                this.activity.finish();
                return UpdateManager.VARIANT_TWO;
            }

            case 1: {
                // This is the only case that returns the destroyed flag itself instead of
                // VARIANT_TWO.
                return activity.destroyed;
            }

            case 2:
            case 3: {
                this.activity.startCheck();
                return UpdateManager.VARIANT_TWO;
            }

            case 4: {
                activity.destroyed = true;
                return UpdateManager.VARIANT_TWO;
            }

            case 5: {
                // The package URI scopes the settings screen to this app rather than the general
                // list.
                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                    Uri.parse("package:" + this.activity.getPackageName())));
                return UpdateManager.VARIANT_TWO;
            }
        }
    }
}
