/*
 * Click action for a quality-choice dialog. The action byte picks the value handed to
 * PhoneInfoPage.saveNetflixCheck together with the dialog, and invoke always returns
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Dialog;

public final class QualityDialogAction implements Action {
    public final byte         action;
    public final PhoneInfoPage controller;
    public final Dialog dialog;

    public QualityDialogAction(PhoneInfoPage controller, Dialog dialog, byte action) {
        this.action   = action;
        this.controller = controller;
        this.dialog = dialog;
    }
    @Override
    public final Object invoke() {
        byte quality = this.action;
        Dialog dialog   = this.dialog;
        PhoneInfoPage controller     = this.controller;

        // Action 0 saves SD, 1 passes null instead of a string, and any other value saves HD.
        switch (quality) {
            case 0: {
                PhoneInfoPage.saveNetflixCheck(controller, dialog, "SD");
                break;
            }
            case 1: {
                PhoneInfoPage.saveNetflixCheck(controller, dialog, null);
                break;
            }
            default: {
                PhoneInfoPage.saveNetflixCheck(controller, dialog, "HD");
                break;
            }
        }

        return UpdateManager.VARIANT_TWO;
    }
}
