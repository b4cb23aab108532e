/*
 * Handles a dialog button for one of two screens, chosen by the mode byte. In mode 0 the payload
 * is a checklist key, and every stored item of that buyer checklist is cleared before the list is
 * redrawn. In any other mode the payload is a SessionReport, whose saved JSON file and tag are
 * removed before the report screen closes.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bravara.fpsmeter.check.BuyerChecklistActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final byte mode;
    public final Activity activity;
    public final Object payload;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                BuyerChecklistActivity buyerChecklistActivity = (BuyerChecklistActivity) this.activity;
                String listKey = (String) this.payload;
                SharedPreferences.Editor editor = buyerChecklistActivity.getSharedPreferences("buyerlist", Context.MODE_PRIVATE).edit();
                // Only the items BuyerChecklist returns for this key are cleared; entries under
                // the key that are not in that list stay stored.
                Iterator iterator = BuyerChecklist.itemsFor(listKey).iterator();
                while (iterator.hasNext()) {
                    String id = ((ResultItem) iterator.next()).id;
                    // Entries live in the "buyerlist" preferences under "<listKey>.<item id>", so
                    // removing them resets each item of that list.
                    editor.remove(listKey + "." + id);
                }
                editor.apply();
                buyerChecklistActivity.populateViews();
                return;
            }
            default: {
                ReportActivity reportActivity = (ReportActivity) this.activity;
                SessionReport sessionReport = (SessionReport) this.payload;
                String sessionId = sessionReport.sessionId;
                // Only plain ids may be used as file names
                Pattern pattern = Pattern.compile("[A-Za-z0-9_-]+");
                // Ids containing anything outside letters, digits, '_' and '-' (such as '/' or
                // '.') skip the file deletion, so only sessions/<id>.json can be touched. The tag
                // is still removed below.
                if (pattern.matcher(sessionId).matches()) {
                    File sessionsDir = new File(reportActivity.getFilesDir(), "sessions");
                    sessionsDir.mkdirs();
                    new File(sessionsDir, sessionId.concat(".json")).delete();
                }
                // Tag removal runs for every id, including ones that failed the file-name check.
                reportActivity.getSharedPreferences("tags", Context.MODE_PRIVATE).edit().remove(sessionId).apply();
                reportActivity.finish();
                return;
            }
        }
    }

    public DialogClickListener(Activity activity, Object object, byte by) {
        this.mode = by;
        this.activity = activity;
        this.payload = object;
    }
}
