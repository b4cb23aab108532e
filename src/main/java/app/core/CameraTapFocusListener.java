/*
 * Turns a tap on the camera preview into a tap-to-focus request for the selected camera. On
 * finger-up, it maps the touch onto the sensor's active array and builds a square metering region
 * around that point. It then fires a one-shot autofocus trigger through the activity's capture
 * session and request builder, and schedules a task on the main handler four seconds later. All
 * state lives on the activity: the camera list, selected index, session, builder, handlers and the
 * afLocked flag.
 */
package app.core;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraTapFocusListener implements View.OnTouchListener {
    public final CameraTestActivity activity;

    public CameraTapFocusListener(CameraTestActivity cameraTestActivity) {
        this.activity = cameraTestActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP. Other actions return true so that the gesture is consumed and the
        // up event is still delivered.
        if (motionEvent.getAction() != 1) {
            return true;
        }
        // Normalises the touch to the 0..1 range of the view in each axis.
        float x = motionEvent.getX() / view.getWidth();
        float y = motionEvent.getY() / view.getHeight();
        CameraTestActivity cameraTestActivity = this.activity;
        Handler handler = cameraTestActivity.mainHandler;
        CameraCaptureListener cameraCaptureListener = cameraTestActivity.stateCallback;
        CameraInfo cameraInfo = (CameraInfo) ListUtils.getOrNull(cameraTestActivity.cameras, cameraTestActivity.selectedIndex);
        if (cameraInfo == null) {
            return true;
        }
        if (!cameraInfo.supportsAutofocus) {
            cameraTestActivity.showFocusLine("This camera has fixed focus");
            return true;
        }
        CameraCaptureSession cameraCaptureSession = cameraTestActivity.captureSession;
        // If the session, builder or camera handler is missing, the tap is consumed and nothing
        // else happens.
        if (cameraCaptureSession != null) {
            CaptureRequest.Builder builder = cameraTestActivity.requestBuilder;
            if (builder != null) {
                Handler handler2 = cameraTestActivity.cameraHandler;
                if (handler2 != null) {
                    Rect rect = cameraInfo.activeArray;
                    if (rect == null) {
                        return true;
                    }
                    // View y scales the array width and view x scales the array height. A mirrored
                    // camera flips x to 1 − x.
                    Pair pair = cameraInfo.mirrored ? new Pair(Float.valueOf(y), Float.valueOf(1.0f - x)) : new Pair(Float.valueOf(y), Float.valueOf(x));
                    float floatValue = ((Number) pair.first).floatValue();
                    float floatValue2 = ((Number) pair.second).floatValue();
                    int width = rect.width();
                    int height = rect.height();
                    // Example: for a 4000×3000 array and a tap at view (0.25, 0.5), not mirrored,
                    // the half-size is 3000×0.08 = 240 and the centre is (2000, 750). That gives
                    // the region (1760, 510, 2240, 990).
                    int min = (int) (Math.min(width, height) * 0.08f);
                    int width2 = (int) (rect.width() * floatValue);
                    int height2 = (int) (rect.height() * floatValue2);
                    // Left and top are clamped to 0, and right and bottom to width − 1 and height
                    // − 1, so the region always stays inside the active array.
                    int i = width2 - min;
                    if (i < 0) {
                        i = 0;
                    }
                    int i2 = height2 - min;
                    if (i2 < 0) {
                        i2 = 0;
                    }
                    int i3 = width2 + min;
                    int width3 = rect.width() - 1;
                    if (i3 > width3) {
                        i3 = width3;
                    }
                    int i4 = height2 + min;
                    int height3 = rect.height() - 1;
                    if (i4 <= height3) {
                        height3 = i4;
                    }
                    // The weight of 999 is just under MeteringRectangle's maximum of 1000. The
                    // same region is used for both focus and exposure.
                    MeteringRectangle meteringRectangle = new MeteringRectangle(new Rect(i, i2, i3, height3), 999);
                    cameraTestActivity.afLocked = true;
                    cameraTestActivity.showFocusLine("Focusing…");
                    try {
                        // Stop the repeating request and send one capture with the AF trigger
                        // START in AUTO mode. Then restart repeating with the trigger back at IDLE,
                        // so the scan is not restarted on every frame.
                        cameraCaptureSession.stopRepeating();
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
                        builder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRectangle});
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                        cameraCaptureSession.capture(builder.build(), cameraCaptureListener, handler2);
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        cameraCaptureSession.setRepeatingRequest(builder.build(), cameraCaptureListener, handler2);
                    } catch (Throwable unused) {
                        cameraTestActivity.showFocusLine("Focus request failed");
                        try {
                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            cameraCaptureSession.setRepeatingRequest(builder.build(), cameraCaptureListener, handler2);
                        } catch (Throwable ignored) {
                        }
                    }
                    // Camera errors during the request switch are reported and the repeating
                    // request is started again, and the pending task is replaced either way.
                    Object obj2 = CameraTestActivity.LOCK;
                    // Removing everything posted with this token first means repeated taps leave
                    // only one pending task. That task runs 4000 ms after the latest tap on the
                    // uptime clock.
                    handler.removeCallbacksAndMessages(obj2);
                    handler.postAtTime(new TaskRunnable(cameraTestActivity, builder, (byte) 2), obj2, SystemClock.uptimeMillis() + 4000);
                    return true;
                }
                return true;
            }
            return true;
        }
        return true;
    }
}
