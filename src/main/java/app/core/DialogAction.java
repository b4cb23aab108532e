/*
 * Runs one of three save choices from a dialog on the phone check screen: invoke always dismisses
 * the dialog, then calls the host's startSaveTask with the stored results and two flags picked by
 * the kind.
 */
package app.core;

import android.app.Dialog;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.util.LinkedHashMap;

public final class DialogAction implements Action {

    /**
     * Kind 0 passes (true, true), kind 1 passes (false, true), and any other value passes (true,
     * false).
     */
    public final byte kind;
    public final Dialog dialog;
    public final PhoneCheckActivity activity;
    public final LinkedHashMap results;

    public DialogAction(Dialog dialog, PhoneCheckActivity host,
                 LinkedHashMap res, byte tag) {
        this.kind = tag;
        this.dialog = dialog;
        this.activity = host;
        this.results = res;
    }

    // The kind selects which flags the save task is started with
    @Override
    public final Object invoke() {
        byte tag = this.kind;
        LinkedHashMap res = this.results;
        PhoneCheckActivity host = this.activity;
        Dialog dlg = this.dialog;
        switch ((tag)) {
            case 0:
                dlg.dismiss();
                host.startSaveTask(res, true, true);
                break;
            case 1:
                dlg.dismiss();
                host.startSaveTask(res, false, true);
                break;
            default:
                dlg.dismiss();
                host.startSaveTask(res, true, false);
                break;
        }
        // The same constant is returned for every kind.
        return UpdateManager.VARIANT_TWO;
    }


}
