package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * Kind 0 saves a passed check with its summary once finishWith's pause is over. Kind 1 reports an
 * NFC card read, text being the card's technology.
 */
public final class CheckStepRunnable implements Runnable {
    public final CheckStepActivity activity;
    public final String text;
    public final byte kind;

    public CheckStepRunnable(CheckStepActivity activity, String text, byte kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.saveResult(StatusLevel.OK, text);
        } else {
            activity.finishWith("Read a " + text + " card", "Reads cards");
        }
    }
}
