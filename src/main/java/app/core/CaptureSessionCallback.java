package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCaptureSession;

import com.bravara.fpsmeter.check.CameraTestActivity;

/**
 * Preview session for one lens. Once configured it starts the preview, says which lens is
 * showing, and adds the lens name to prefs phonecheck/camtried, one name per line, which the
 * camera check lists as "Tried: ...". A failed configuration posts TaskRunnable kind 3.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraTestActivity activity;
    public final CameraInfo spec;

    public CaptureSessionCallback(CameraTestActivity activity, CameraInfo spec) {
        this.activity = activity;
        this.spec = spec;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        CameraTestActivity activity = this.activity;
        activity.captureSession = session;
        activity.startPreview();
        String name = activity.cameraName(spec);
        activity.mainHandler.post(new CameraFocusText(activity, name));
        // Each lens is recorded once, in the order first tried.
        synchronized (CameraTestActivity.LOCK) {
            SharedPreferences prefs = activity.getSharedPreferences("phonecheck", Context.MODE_PRIVATE);
            String tried = prefs.getString("camtried", "");
            boolean seen = false;
            for (String line : tried.split("\n")) {
                if (line.equals(name)) {
                    seen = true;
                }
            }
            if (!seen) {
                prefs.edit().putString("camtried", tried.isEmpty() ? name : tried + "\n" + name).apply();
            }
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        activity.mainHandler.post(new TaskRunnable(activity, spec, (byte) 3));
    }

    /** Puts "<lens> · tap to focus" on the status line, on the main thread. */
    public static final class CameraFocusText implements Runnable {
        public final CameraTestActivity activity;
        public final String name;

        public CameraFocusText(CameraTestActivity activity, String name) {
            this.activity = activity;
            this.name = name;
        }

        @Override
        public final void run() {
            if (activity.status != null) {
                activity.status.setText(name + " \u00b7 tap to focus");
            }
        }
    }
}
