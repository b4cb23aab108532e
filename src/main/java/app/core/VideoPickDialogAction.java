/*
 * Runs one of two actions from a dialog in BatteryTestActivity, with the mode fixed by the
 * constructor used. Mode 1 dismisses the dialog and opens the system document picker for any
 * openable video. Mode 0 removes the saved video.uri from the battery preferences, dismisses the
 * dialog and re-renders with a fresh battery reading. Both return UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.ui.BatteryTestActivity;

public final class VideoPickDialogAction implements Action {
  public final byte mode;
  public final BatteryTestActivity activity;
  public final Dialog dialog;

  public VideoPickDialogAction(BatteryTestActivity activity, Dialog dialog) {
    this.mode = 0;
    this.activity = activity;
    this.dialog = dialog;
  }

  public VideoPickDialogAction(Dialog dialog, LinearLayout linearLayout, BatteryTestActivity activity) {
    this.mode = 1;
    this.dialog = dialog;
    this.activity = activity;
  }

  public final Object invoke() {
    switch (this.mode) {
      case 1:
        BatteryTestActivity host = this.activity;
        Dialog dialog = this.dialog;
        int unused = BatteryTestActivity.ZERO;
        dialog.dismiss();
        try {
          // The picker's result comes back to the activity tagged with request code 7.
          host.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("video/*"), 7);
          return UpdateManager.VARIANT_TWO;
        } catch (Throwable th) {
          return UpdateManager.VARIANT_TWO;
        }
      default:
        host = this.activity;
        dialog = this.dialog;
        unused = BatteryTestActivity.ZERO;
        // apply commits the removal asynchronously to the private battery preferences file.
        host.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().remove("video.uri").apply();
        dialog.dismiss();
        host.render(host.readBattery());
        return UpdateManager.VARIANT_TWO;
    }
  }
}
