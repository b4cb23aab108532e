/*
 * Runs one of three report actions for the phone check screen, chosen by a mode byte: 0 opens a
 * report dialog, 1 copies the report text, and any other value opens a share chooser. Each action
 * first checks isProUnlocked, and when that is false every mode shows a ProDialogContent through
 * the activity's CompareDialog instead. The activity's ui field must be set before any path that
 * shows a dialog, or throwNotInitialized is called. The results map is handed to
 * ReportViewPopulator or buildReport, which produce the report content.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.util.LinkedHashMap;

public final class PhoneCheckAction implements Action {
   public final byte mode;
   public final PhoneCheckActivity activity;
   public final LinkedHashMap results;

   public PhoneCheckAction(PhoneCheckActivity activity, LinkedHashMap results, byte mode) {
      this.mode = mode;
      this.activity = activity;
      this.results = results;
   }

   @Override
   public final Object invoke() {
      byte mode = this.mode;
      LinkedHashMap results = this.results;
      PhoneCheckActivity activity = this.activity;
      switch (mode) {
         case 0:
            if (activity.isProUnlocked()) {
               // The seller flag comes from the private "phonecheck" preferences and defaults to
               // false when it was never stored; the report populator receives it along with the
               // results.
               boolean seller = activity.getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getBoolean("seller", false);
               CompareDialog ui = activity.ui;
               if (ui == null) {
                  PhoneChecks.throwNotInitialized("ui");
                  throw null;
               }

               ui.showDialog(new ReportViewPopulator(activity, seller, results));
            } else {
               CompareDialog ui = activity.ui;
               if (ui == null) {
                  PhoneChecks.throwNotInitialized("ui");
                  throw null;
               }

               Palette theme = ui.theme;
               ui.showDialog(new ProDialogContent(ui, theme, activity, (byte)0));
            }
            break;
         case 1:
            if (!activity.isProUnlocked()) {
               CompareDialog ui = activity.ui;
               if (ui == null) {
                  PhoneChecks.throwNotInitialized("ui");
                  throw null;
               }

               Palette theme = ui.theme;
               ui.showDialog(new ProDialogContent(ui, theme, activity, (byte)0));
            } else {
               ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
               clipboard.setPrimaryClip(ClipData.newPlainText("Phone check", activity.buildReport(results)));
               // Android 13 (TIRAMISU) and later show their own clipboard confirmation, so the
               // toast appears only on older versions.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                  Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
               }
            }
            break;
         default:
            if (activity.isProUnlocked()) {
               try {
                  // Sends the report as plain text in EXTRA_TEXT through a chooser; any failure
                  // while starting it, such as no app handling the intent, is swallowed, so the
                  // tap then does nothing.
                  Intent intent = new Intent("android.intent.action.SEND");
                  activity.startActivity(Intent.createChooser(intent.setType("text/plain").putExtra("android.intent.extra.TEXT", activity.buildReport(results)), "Share the phone check"));
               } catch (Throwable ignored) {
               }
            } else {
               CompareDialog ui = activity.ui;
               if (ui == null) {
                  PhoneChecks.throwNotInitialized("ui");
                  throw null;
               }

               Palette theme = ui.theme;
               ui.showDialog(new ProDialogContent(ui, theme, activity, (byte)0));
            }
      }

      // Every mode returns the same UpdateManager.VARIANT_TWO value.
      return UpdateManager.VARIANT_TWO;
   }
}
