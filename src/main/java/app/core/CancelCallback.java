package app.core;

import android.content.DialogInterface;

/** The fingerprint prompt's Cancel button: the prompt closes itself, nothing else to do. */
public final class CancelCallback implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
