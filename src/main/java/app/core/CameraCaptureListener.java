package app.core;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.bravara.fpsmeter.check.CameraTestActivity;

/**
 * Watches the repeating preview request. While a tap has locked focus, it reports the autofocus
 * outcome once: state 4 (FOCUSED_LOCKED) or 5 (NOT_FOCUSED_LOCKED).
 */
public final class CameraCaptureListener extends CameraCaptureSession.CaptureCallback {
    public final CameraTestActivity activity;

    public CameraCaptureListener(CameraTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CameraTestActivity activity = this.activity;
        if (!activity.afLocked) {
            return;
        }
        Integer state = result.get(android.hardware.camera2.CaptureResult.CONTROL_AF_STATE);
        if (state == null) {
            return;
        }
        // showFocusLine touches views, so it runs on the main thread.
        if (state == android.hardware.camera2.CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
            activity.mainHandler.post(new CameraFocusLine(activity, "Focused"));
        } else if (state == android.hardware.camera2.CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
            activity.mainHandler.post(new CameraFocusLine(activity, "Couldn't focus"));
        }
    }

    /** Shows one focus outcome on the main thread. */
    public static final class CameraFocusLine implements Runnable {
        public final CameraTestActivity activity;
        public final String text;

        public CameraFocusLine(CameraTestActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        public final void run() {
            activity.showFocusLine(text);
        }
    }
}
