/*
 * Writes a camera failure into the test activity's status text view when run. The mode byte picks
 * the wording: 0 reports that the named camera won't open, and any other value puts only the
 * camera name before the failure message. Both branches stop with a not-initialized error if the
 * status view is still null.
 */
package app.core;

import android.widget.TextView;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraErrorReporter implements Runnable {
  public final byte mode;
  public final CameraTestActivity activity;
  public final CameraInfo cameraInfo;
  public final Throwable failure;

  public CameraErrorReporter(CameraTestActivity activity, CameraInfo cameraInfo, Throwable failure, byte mode) {
    this.mode = mode;
    this.activity = activity;
    this.cameraInfo = cameraInfo;
    this.failure = failure;
  }

  public final void run() {
    switch (this.mode) {
      case 0:
        TextView textView = this.activity.status;
        if (textView == null) {
          PhoneChecks.throwNotInitialized("status");
          // Reached only if the call above returns; throwing null then raises a
          // NullPointerException.
          throw null;
        }

        CameraTestActivity host = this.activity;
        CameraInfo info = this.cameraInfo;

        // getMessage may return null, and string concatenation then shows the text null.
        String message = this.failure.getMessage();
        textView.setText(host.cameraName(info) + " won't open: " + message);
        break;
      default:
        textView = this.activity.status;
        if (textView == null) {
          PhoneChecks.throwNotInitialized("status");
          throw null;
        }

        host = this.activity;
        info = this.cameraInfo;

        message = this.failure.getMessage();
        textView.setText(host.cameraName(info) + ": " + message);
    }
  }
}
