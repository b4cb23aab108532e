package app.core;

import com.bravara.fpsmeter.update.UpdateActivity;

/**
 * Shows download progress on the UI thread. It only replaces a status that is still a download in
 * progress, so a late update cannot undo a Cancel or a finished download.
 */
public final class ProgressUpdate implements Runnable {
    public final UpdateActivity activity;
    public final FileKind info;
    public final long soFar;

    public ProgressUpdate(UpdateActivity activity, FileKind info, long soFar) {
        this.activity = activity;
        this.info = info;
        this.soFar = soFar;
    }

    @Override
    public final void run() {
        if (activity.status instanceof TimedValue) {
            activity.setStatus(new TimedValue(info, soFar));
        }
    }
}
