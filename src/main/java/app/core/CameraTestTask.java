/*
 * Stores the given value as the activity's zoomRatio, then rebuilds its chips and starts the
 * preview, in that order, and returns UnitValue.INSTANCE.
 */
package app.core;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraTestTask implements Action {
    public final CameraTestActivity activity;
    /**
     * The value written into the activity's zoomRatio before the chips are rebuilt.
     */
    public final float brightness;

    public CameraTestTask(CameraTestActivity cameraTestActivity, float f) {
        this.activity = cameraTestActivity;
        this.brightness = f;
    }

    @Override
    public final Object invoke() {
        float f = this.brightness;
        CameraTestActivity cameraTestActivity = this.activity;
        cameraTestActivity.zoomRatio = f;
        cameraTestActivity.rebuildChips();
        cameraTestActivity.startPreview();
        return UnitValue.INSTANCE;
    }
}
