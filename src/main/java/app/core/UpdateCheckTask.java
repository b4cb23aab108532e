/*
 * Runs one of two update-screen steps, picked by kind. Kind 0 sets the status to verifying; any
 * other value checks for an update through UpdateManager.VARIANT_THREE and hands the result back
 * to the activity on the UI thread.
 */
package app.core;

import android.content.Context;

import com.bravara.fpsmeter.update.UpdateActivity;

public final class UpdateCheckTask implements Runnable {
  public final byte kind;

  public final UpdateActivity activity;

  @Override
  public final void run() {
    switch(this.kind) {
      case 0:
        this.activity.setStatus(UpdateStates.verifying);
        break;
      default:
        UpdateManager manager = UpdateManager.VARIANT_THREE;
        Context context = this.activity.getApplicationContext();
        // The check runs on whatever thread runs this task. Only the delivery of the result goes
        // through runOnUiThread, as TaskRunnable kind 21.
        final BaseProbe result = manager.checkForUpdate(context);
        UpdateActivity activity = this.activity;
        activity.runOnUiThread(new TaskRunnable(activity, result, (byte) 21));
    }
  }

  public UpdateCheckTask(UpdateActivity activity, byte kind) {
    this.kind = kind;
    this.activity = activity;
  }
}
