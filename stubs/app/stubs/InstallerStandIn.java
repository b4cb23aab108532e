package app.stubs;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's package installer answering a committed install session. Robolectric's
 * installer answers a commit at once with the bare status intent, no EXTRA_STATUS in it; the
 * phone's sends the session's status receiver (the IntentSender given to commit) its answer a
 * moment later: STATUS_SUCCESS, STATUS_FAILURE with its message, or STATUS_PENDING_USER_ACTION with
 * the intent of its confirmation screen in EXTRA_INTENT. The run sets the answer in {@link #answer}
 * ("success", "failure:&lt;message&gt;" or "pending"); with none set a commit goes as in
 * Robolectric. A Robolectric shadow, registered in robolectric.properties.
 */
@Implements(PackageInstaller.Session.class)
public class InstallerStandIn extends ShadowPackageInstaller.ShadowSession {
    /** The installer's answer to the next commits, from the run; null leaves Robolectric's. */
    public static volatile String answer;

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        String given = answer;
        if (given == null) {
            super.commit(statusReceiver);
            return;
        }
        int session = ReflectionHelpers.getField(this, "sessionId");
        Intent status = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session);
        if (given.equals("success")) {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                    .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED");
        } else if (given.equals("pending")) {
            // The installer's own screen, where the user confirms this session.
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")
                            .putExtra(PackageInstaller.EXTRA_SESSION_ID, session));
        } else {
            status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                    .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, given.startsWith("failure:") ? given.substring(8) : given);
        }
        // The phone's installer answers from its own process, after commit has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
