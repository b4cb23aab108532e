/*
 * Turns the error code it was given into a short reason and writes it after the lens name on the
 * camera test's status line; codes outside 1 to 5 fall back to the raw number.
 */
package app.core;

import com.bravara.fpsmeter.check.CameraTestActivity;

/**
 * Shows why a lens won't open, from the CameraDevice.StateCallback error code. Runs on the main
 * thread.
 */
public final class CameraErrorCodeReporter implements Runnable {
    public final byte kind;
    public final CameraTestActivity activity;
    public final CameraInfo spec;
    public final int code;

    public CameraErrorCodeReporter(CameraTestActivity activity, CameraInfo spec, int code, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.spec = spec;
        this.code = code;
    }

    @Override
    public final void run() {
        String why;
        // Codes 1 to 5 are ERROR_CAMERA_IN_USE, MAX_CAMERAS_IN_USE, DISABLED, DEVICE and SERVICE.
        switch (code) {
            case 1:
                why = "another app is using it";
                break;
            case 2:
                why = "too many cameras are open";
                break;
            case 3:
                why = "it is turned off by a policy";
                break;
            case 4:
                why = "the camera failed";
                break;
            case 5:
                why = "the camera service failed";
                break;
            // Any other code, such as 7, shows as "error 7".
            default:
                why = "error " + code;
                break;
        }
        // Writes nothing when the activity has no status view.
        if (activity.status != null) {
            // For code 1 the line reads "<lens> won't open: another app is using it".
            activity.status.setText(activity.cameraName(spec) + " won't open: " + why);
        }
    }
}
