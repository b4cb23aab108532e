package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The Get Pro sheet's two buttons. Kind 3 ("Enter key") swaps the sheet for the key entry sheet;
 * kind 4 ("Message us") checks the payment reference, copies a ready message with this phone's
 * code and the reference, and opens the shop's chat page so the user only pastes it.
 */
public final class RevealDialog implements Action {
    /** The shop's chat page. The real address is not in the app; this placeholder stands for it. */
    public static final String CHAT_URL = "https://chat.example/examplestudio";

    public final Object first;
    public final Object second;
    public final Object third;
    public final byte kind;

    public RevealDialog(Object first, Object second, Object third, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (kind == 3) {
            Dialog dialog = (Dialog) first;
            Activity activity = (Activity) second;
            ThemedViews ui = (ThemedViews) third;
            dialog.dismiss();
            ui.showDialog(new ProDialogContent(ui, ui.theme, activity, (byte) 1));
            return UpdateManager.VARIANT_TWO;
        }
        EditText ref = (EditText) first;
        TextView refErr = (TextView) second;
        Activity activity = (Activity) third;
        String number = ref.getText().toString().trim();
        // The receipt's reference number is what lets the seller match the payment, so the
        // message is not sent without one. The field takes digits only.
        if (number.isEmpty() || !number.matches("[0-9]+")) {
            refErr.setText("Enter the ref. no. from your GCash receipt first.");
            refErr.setVisibility(View.VISIBLE);
            return UpdateManager.VARIANT_TWO;
        }
        refErr.setVisibility(View.GONE);
        String message = "Hi! I paid for Pro.\nGCash ref. no.: " + number
                + "\nPhone code: " + LicenseChecker.deviceCode(activity)
                + "\n(Receipt screenshot attached.)";
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("Pro request", message));
        Toast.makeText(activity, "Message copied: paste it in the chat", Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CHAT_URL)));
        return UpdateManager.VARIANT_TWO;
    }
}
