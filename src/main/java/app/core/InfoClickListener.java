/*
 * Click handler that keeps a main activity and a mode byte; each click switches on the mode and
 * calls showTab with "info" on the activity.
 */
package app.core;

import android.view.View;

import com.bravara.fpsmeter.MainActivity;

public final class InfoClickListener implements View.OnClickListener {
   public final byte mode;
   public final MainActivity activity;

   public InfoClickListener(MainActivity activity, byte mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      byte mode = this.mode;
      MainActivity activity = this.activity;
      switch (mode) {
         case 0:
            activity.showTab("info");
            break;
         default:
            activity.showTab("info");
      }

   }
}
