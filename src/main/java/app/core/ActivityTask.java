/*
 * Runs one of several UI updates on an activity, with the byte kind choosing the branch and
 * deciding how the activity, payload and extra objects are cast. Kind 0 fills in a check step's
 * prompt and its yes/no handlers from two lists. Kind 16 clears leftover storage-test files. Every
 * other kind reports an update download failure. The caller must pair each kind with the matching
 * activity and payload types, since a mismatch throws ClassCastException when the task runs.
 */
package app.core;

import android.app.Activity;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.check.StorageTestActivity;
import com.bravara.fpsmeter.update.UpdateActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class ActivityTask implements Runnable {
    public final byte kind;
    public final Activity activity;
    public final Serializable payload;
    public final Object extra;

    public ActivityTask(Activity activity, Serializable serializable, Object obj, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = serializable;
        this.extra = obj;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object obj = this.extra;
        Serializable serializable = this.payload;
        Activity activity = this.activity;
        switch (kind) {
            case 0:
                CheckStepActivity checkStepActivity = (CheckStepActivity) activity;
                ArrayList arrayList = (ArrayList) serializable;
                ArrayList arrayList2 = (ArrayList) obj;
                TextView textView = checkStepActivity.statusText;
                if (textView != null) {
                    // An empty list of near-silent samples means both were heard; otherwise its
                    // entries are joined with commas into a retry prompt. A missing status view
                    // skips only the text, not the handlers set below.
                    textView.setText(arrayList.isEmpty() ? "Did both sound clear?" : Helpers.concatThree("Almost silent: ", ListUtils.joinToString(arrayList, ", ", null, 62), ". Try again talking closer, or answer what you heard."));
                }
                checkStepActivity.yesAction = new SampleDescriber(arrayList2, (byte) 0);
                // noAction is replaced only when some samples were near-silent; with an empty list
                // any earlier handler stays in place.
                if (!arrayList.isEmpty()) {
                    checkStepActivity.noAction = new SampleDescriber(arrayList, (byte) 1);
                    return;
                }
                return;
            case 16:
                // The fake-storage test opens: files left by a test that was killed mid-run are
                // deleted, so they don't eat the free space this run measures.
                new StreamWriter((StorageTestActivity) activity).clear();
                return;
            default:
                UpdateActivity updateActivity = (UpdateActivity) activity;
                Exception exception = (Exception) serializable;
                FileKind fileKind = (FileKind) obj;
                String message = exception.getMessage();
                // An exception without a message falls back to a fixed retry text, so the status
                // record never gets a null message.
                if (message == null) {
                    message = "Couldn't download the update. Try again.";
                }
                updateActivity.setStatus(new FileRecord(message, fileKind, null));
                return;
        }
    }
}
