/*
 * Performs one of two share actions for the buyer's checklist, chosen by kind. Kind 0 copies the
 * built share text to the clipboard. Any other kind opens a system chooser to send that text as
 * plain text. Both branches return the Unit value.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.bravara.fpsmeter.check.BuyerChecklistActivity;

public final class ChecklistAction implements Action {
    public final byte kind;
    public final BuyerChecklistActivity activity;
    public final String text;

    public ChecklistAction(BuyerChecklistActivity activity, String text, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        String text = this.text;
        BuyerChecklistActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    activity.getSystemService(ClipboardManager.class)
                            .setPrimaryClip(ClipData.newPlainText("Buyer's checklist", activity.buildShareText(text)));
                    // From Android 13 the system shows its own confirmation when text is copied,
                    // so the toast appears only on older versions to avoid a double notice.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    }
                    return UnitValue.INSTANCE;
                }
            default:
                {
                    // Any failure to start the chooser is swallowed, and the action still returns
                    // the Unit value.
                    try {
                        // The text goes out as an ACTION_SEND plain-text extra, wrapped in a
                        // chooser with its own title.
                        activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND")
                                .setType("text/plain").putExtra("android.intent.extra.TEXT", activity.buildShareText(text)),
                                "Share the checklist"));
                    } catch (Throwable e) {}
                    return UnitValue.INSTANCE;
                }
        }
    }
}
