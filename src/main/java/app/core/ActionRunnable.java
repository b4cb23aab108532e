/*
 * Delivers the end of a background job back to the component that started it, chosen by mode: 0
 * finishes a network ping test, 1 reports a pairing result, and any other value stores a storage
 * test result. The fields hold the target component, a boolean and a payload whose meaning depends
 * on mode, so run casts them to the types that branch expects. The first constructor always builds
 * mode 0; the second lets the caller pick the mode.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.bravara.fpsmeter.check.StorageTestActivity;
import com.bravara.fpsmeter.net.NetworkTestActivity;
import com.bravara.fpsmeter.shell.PairingService;

import java.util.ArrayList;
import java.util.List;

public final class ActionRunnable implements Runnable {
   public final byte mode;
   public final ContextWrapper target;
   public final boolean flag;
   public final Object data;

   public ActionRunnable(NetworkTestActivity activity, ArrayList samples, boolean finished) {
      this.mode = 0;
      this.target = activity;
      this.data = samples;
      this.flag = finished;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         NetworkTestActivity networkActivity = (NetworkTestActivity)this.target;
         ArrayList samples = (ArrayList)this.data;
         boolean finished = this.flag;
         // Testing is reset and the keep-screen-on flag is cleared even when the activity is
         // already destroyed; only the UI refresh and the saved results need it to be alive.
         networkActivity.testing = false;
         networkActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         if (!networkActivity.isDestroyed()) {
            List pings = ListUtils.toList(samples);
            networkActivity.pings = pings;
            networkActivity.done = finished;
            // Results are saved only for a finished test with a known connection, under keys
            // prefixed "wifi" or "mobile", so each connection type keeps its own last result;
            // "last" holds the pings joined with commas.
            if (finished && networkActivity.systemLabel != null) {
               ConnectionInfo info = networkActivity.systemLabel;
               boolean wifi = info.isWifi;
               String label = info.label;
               PingStats stats = PingStats.summarize(pings);
               String prefix;
               if (wifi) {
                  prefix = "wifi";
               } else {
                  prefix = "mobile";
               }

               Double average = stats.average;
               int roundedAverage;
               if (average != null) {
                  roundedAverage = DeviceDiagnostics.roundToInt(average);
               } else {
                  // A null average is saved as -1, so the int key is still written.
                  roundedAverage = -1;
               }

               networkActivity.getSharedPreferences("network", Context.MODE_PRIVATE).edit().putString(prefix + ".label", label).putInt(prefix + ".avg", roundedAverage).putString(prefix + ".verdict", PingStats.rating(stats)).putLong(prefix + ".at", System.currentTimeMillis()).putString("last", ListUtils.joinToString(pings, ",", new TypedFormatter((byte)14), 30)).apply();
            }

            networkActivity.buildContent();
         }
         break;
      case 1:
         PairingService service = (PairingService)this.target;
         boolean succeeded = this.flag;
         String message = (String)this.data;
         service.pairingActive = false;
         // On success the return skips the failure notification, and a PairingTask in mode 2 is
         // posted to run 4000 ms later.
         if (succeeded) {
            service.showNotification("TrueTrace is connected", false, "You can go back to TrueTrace.");
            service.handler.postDelayed(new PairingTask(service, (byte)2), 4000L);
            return;
         }

         service.showNotification("Pairing didn't work", true, message);
         break;
      default:
         StorageTestActivity storageActivity = (StorageTestActivity)this.target;
         boolean internal = this.flag;
         Result result = (Result)this.data;
         storageActivity.worker = null;
         storageActivity.progress = null;
         storageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         // A cancelled test saves nothing. Otherwise the result goes under "phone" or "card" as
         // the state name, the full-test flag and the detail, joined by '|'. For example, a full
         // internal test with a null value stores "<state name>|1|".
         if (!storageActivity.cancelled) {
            boolean fullTest;
            if (storageActivity.fullTest) {
               fullTest = true;
            } else {
               fullTest = false;
            }

            SharedPreferences.Editor editor = storageActivity.getSharedPreferences("storagetest", Context.MODE_PRIVATE).edit();
            String slot;
            if (internal) {
               slot = "phone";
            } else {
               slot = "card";
            }

            String state = result.state.name();
            char fullFlag;
            if (fullTest) {
               fullFlag = '1';
            } else {
               fullFlag = '0';
            }

            StringBuilder builder = new StringBuilder(String.valueOf(state)).append('|').append(fullFlag).append('|');
            String detail = result.value;
            if (detail == null) {
               detail = "";
            }

            editor.putString(slot, builder.append(detail).toString()).apply();
         }

         if (!storageActivity.isDestroyed()) {
            storageActivity.buildUi();
            return;
         }
      }

   }

   public ActionRunnable(ContextWrapper target, boolean flag, Object data, byte mode) {
      this.mode = mode;
      this.target = target;
      this.flag = flag;
      this.data = data;
   }
}
