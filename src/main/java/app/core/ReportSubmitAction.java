/*
 * Saves the user's tags for a session and closes the dialog. The trimmed comment and the three
 * holders' current values go to TagStore as SessionTags under the request's sessionId. The dialog
 * is then dismissed and the activity recreated.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.List;

public final class ReportSubmitAction implements Action {
    public final ReportActivity activity;
    public final SessionReport request;
    public final RegexHolder modelHolder;
    public final RegexHolder versionHolder;
    public final RegexHolder flagHolder;
    public final EditText commentInput;
    public final Dialog dialog;

    public ReportSubmitAction(ReportActivity activity, SessionReport request, RegexHolder modelHolder, RegexHolder versionHolder, RegexHolder flagHolder, EditText commentInput, Dialog dialog) {
        this.activity = activity;
        this.request = request;
        this.modelHolder = modelHolder;
        this.versionHolder = versionHolder;
        this.flagHolder = flagHolder;
        this.commentInput = commentInput;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        String comment = StringUtils.trim(commentInput.getText().toString()).toString();

        // The casts throw before anything is written if a holder holds another type. An empty
        // trimmed comment is stored as null.
        TagStore.write(activity, request.sessionId, new SessionTags((String) modelHolder.value, (String) versionHolder.value, (Boolean) flagHolder.value,
            comment.length() == 0 ? null : comment));

        dialog.dismiss();
        activity.recreate();
        return UpdateManager.VARIANT_TWO;
    }

}
