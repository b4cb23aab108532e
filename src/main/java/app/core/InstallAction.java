package app.core;

import com.bravara.fpsmeter.update.UpdateActivity;

/**
 * Opens Android's installer again for a download that passed verification: kind 0 takes it from a
 * VerifiedDownload ("Open the installer again"), kind 1 from a FileRecord ("Install" after the
 * installer failed to start).
 */
public final class InstallAction implements Action {
    public final UpdateActivity activity;
    public final BaseFileEntry status;
    public final byte kind;

    public InstallAction(UpdateActivity activity, BaseFileEntry status, byte kind) {
        this.activity = activity;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (kind == 0) {
            VerifiedDownload done = (VerifiedDownload) status;
            activity.startInstall(done.kind, done.file);
        } else {
            FileRecord failed = (FileRecord) status;
            activity.startInstall(failed.kind, failed.file);
        }
        return UpdateManager.VARIANT_TWO;
    }
}
