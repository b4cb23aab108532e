/*
 * Handles a dialog button click in one of two ways chosen by kind: kind 0 wipes the saved
 * phone-check answers and redraws the check screen, and any other kind sets the storage test's
 * cancelled flag. The activity passed in must be of the type its kind casts to.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.check.StorageTestActivity;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    /**
     * Selects the branch in onClick; only 0 has its own case, and every other value falls to the
     * storage-test branch.
     */
    public final byte kind;

    public ConfirmDialogListener(Activity activity, byte tag) {
        this.kind = tag;
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                PhoneCheckActivity phoneCheck = (PhoneCheckActivity) this.activity;
                int state = PhoneCheckActivity.state;
                // apply updates the in-memory preferences at once and writes to disk later, so
                // renderScreen already sees the three keys gone.
                phoneCheck.getSharedPreferences("phonecheck", Context.MODE_PRIVATE).edit().remove("hands").remove("claim")
                        .remove("camtried").apply();
                phoneCheck.renderScreen();
                return;
            }
            default:
                ((StorageTestActivity) this.activity).cancelled = true;
        }
    }
}
