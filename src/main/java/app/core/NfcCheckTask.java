/*
 * Runs one of two NFC steps for the check screen, selected by which constructor built the task.
 * Kind 0 re-checks whether NFC is on and, if it is, clears busy and shows the "nfc" check. Kind 1
 * turns off reader mode for the activity.
 */
package app.core;

import android.nfc.NfcAdapter;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class NfcCheckTask implements Action {
    public final byte kind;
    public final NfcAdapter adapter;
    public final CheckStepActivity activity;

    /**
     * Adapter first selects the re-check, kind 0.
     */
    public NfcCheckTask(NfcAdapter adapter, CheckStepActivity activity) {
        this.kind = (byte) 0;
        this.adapter = adapter;
        this.activity = activity;
    }

    /**
     * Activity first selects reader-mode shutdown, kind 1.
     */
    public NfcCheckTask(CheckStepActivity activity, NfcAdapter adapter) {
        this.kind = (byte) 1;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case (byte) 0: {
                int DEFAULT;
                DEFAULT = CheckStepActivity.defaultState;
                if (adapter.isEnabled()) {
                    activity.busy = false;
                    activity.showCheck("nfc");
                }
                return UnitValue.INSTANCE;
            }
            default: {
                int DEFAULT;
                DEFAULT = CheckStepActivity.defaultState;
                // Any error from disableReaderMode is swallowed and the same result returned, so
                // shutting down never throws to the caller.
                try {
                    adapter.disableReaderMode(activity);
                    return UnitValue.INSTANCE;
                } catch (Throwable e) {
                    return UnitValue.INSTANCE;
                }
            }
        }
    }
}
