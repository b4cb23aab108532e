/*
 * Callback bound to a camera test screen. Mode 1 toggles the activity's flash flag, relabels the
 * flash chip and restarts the preview. Mode 0 and every other mode close the screen. Each path
 * returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.widget.TextView;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraTestAction implements Action {
    public final byte mode;
    public final CameraTestActivity activity;
    public CameraTestAction(CameraTestActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                this.activity.finish();
                return UpdateManager.VARIANT_TWO;
            case 1:
                // isFlash holds the old state, so !isFlash is the new one. When the flash turns
                // on, the chip reads "Flash on".
                boolean isFlash = activity.flashOn;
                activity.flashOn = !isFlash;
                TextView textView = activity.flashChip;
                if (textView == null) {
                    PhoneChecks.throwNotInitialized("flashChip");
                    throw null;
                }
                textView.setText(!isFlash ? "Flash on" : "Flash off");
                activity.startPreview();
                return UpdateManager.VARIANT_TWO;
            default:
                this.activity.finish();
                return UpdateManager.VARIANT_TWO;
        }
    }
}
