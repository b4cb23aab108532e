/*
 * Holds one deferred action for either the camera test or the overlay settings screen. Each
 * constructor fixes the variant, 0 for a camera index and 1 for an overlay value, and invoke casts
 * target to match. Choosing a different camera resets zoom and flash, then reopens the camera. The
 * overlay branch applies a copied style and rebuilds the settings screen. Both paths return
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Activity;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CameraTestActivity;
import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class CameraOverlayTask implements Action {

    public final byte variant;
    public final int value;
    public final Activity target;

    public CameraOverlayTask(int value, CameraTestActivity target) {
        this.variant = 0;
        this.value  = value;
        this.target = target;
    }

    public CameraOverlayTask(OverlaySettingsActivity target, int value) {
        this.variant = 1;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                CameraTestActivity cameraActivity = (CameraTestActivity) target;
                // Picking the camera already selected does nothing, so the camera is reopened only
                // on a real change.
                if (this.value != cameraActivity.selectedIndex) {
                    cameraActivity.selectedIndex = this.value;
                    cameraActivity.zoomRatio = 1.0f;
                    cameraActivity.flashOn = false;
                    TextView flashChip = cameraActivity.flashChip;
                    // The chip must exist before its text is reset to match the flash turned off
                    // above.
                    if (flashChip == null) PhoneChecks.throwNotInitialized("flashChip");
                    flashChip.setText("Flash off");
                    cameraActivity.rebuildChips();
                    // The current camera is closed before the new selection is opened.
                    cameraActivity.closeCamera();
                    cameraActivity.openCamera();
                }
                return UpdateManager.VARIANT_TWO;

            default:
                OverlaySettingsActivity settingsActivity = (OverlaySettingsActivity) target;
                OverlayStyle style = settingsActivity.style;
                // The new style is a copy of the current one built with this.value as one
                // argument; buildUi then redraws the settings from it.
                settingsActivity.applyStyle(OverlayStyle.copy(style, null, 0.0f, this.value, 0, false, false, false, false, false, 507));
                settingsActivity.buildUi();
                return UpdateManager.VARIANT_TWO;
        }
    }
}
