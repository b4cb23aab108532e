/*
 * Drives one step of the update screen from a Runnable. The blocking download and verification run
 * on the calling thread, and each screen change is posted back with runOnUiThread. In mode 0 a
 * StreamException queues a mode-1 copy of this task to reset the status, and any other exception
 * is handed to ActivityTask.
 */
package app.core;

import android.content.Context;

import com.bravara.fpsmeter.update.UpdateActivity;

import java.io.File;

/**
 * Runs an update step for {@link UpdateActivity}; mode 0 downloads and verifies, any other mode resets the status.
 */
public final class UpdateTask implements Runnable {
    public final byte mode;
    public final UpdateActivity activity;
    public final FileKind request;

    // Public constructor
    public UpdateTask(UpdateActivity activity, FileKind request, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0 -> {
                int i = UpdateActivity.NO_FLAG;
                final UpdateActivity activity = this.activity;
                FileKind request = this.request;

                try {
                    Context context = activity.getApplicationContext();
                    // The download takes two callbacks built from the activity: one carries the
                    // request and the other is an update action.
                    File file = UpdateManager.downloadApk(
                            context, request,
                            new UiCallback(activity, request, (byte) 4),
                            new UpdateAction(activity, (byte) 1));
                    // This UI step is posted only after the download returns, and before
                    // verification starts.
                    activity.runOnUiThread(new UpdateCheckTask(activity, (byte) 0));
                    Context applicationContext = activity.getApplicationContext();
                    String downloaded = UpdateManager.verifyDownload(applicationContext, file, request);
                    // The verification result and the downloaded file go to the UI together in a
                    // single posted task.
                    activity.runOnUiThread(new BackgroundTask(downloaded, file, activity, request));
                } catch (StreamException e) {
                    // A stream failure reuses this class in mode 1 so the reset runs on the UI
                    // thread.
                    activity.runOnUiThread(new UpdateTask(activity, request, (byte) 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new ActivityTask(activity, e, request, (byte) 1));
                }
            }
            default -> {
                int i = UpdateActivity.NO_FLAG;
                UpdateActivity activity = this.activity;
                FileKind arg = this.request;
                // Clears the status for this request, building its entry with the flag set to
                // false.
                activity.setStatus(new SourceHolder(new SettingEntry(arg, false)));
            }
        }
    }
}
