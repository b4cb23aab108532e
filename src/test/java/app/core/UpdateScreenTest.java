/*
 * Runs the update flow in Robolectric: UpdateActivity from check to install, verifyDownload's
 * checks, UpdateJob and its notification, and Updater$StatusReceiver. UpdateServerStandIn serves
 * the feed and file. InstallerStandIn.answer is static and is set before each install step to
 * choose the installer's reply. The package manager shadow gets the app installed with one signer
 * and, for the download's cache path, the package, version code and signer the archive reads as;
 * verifyDownload checks against these. Background work runs on real threads, so await() polls
 * while it idles the main looper.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.stubs.InstallerStandIn;
import app.stubs.UpdateServerStandIn;

import com.bravara.fpsmeter.update.UpdateActivity;
import com.bravara.fpsmeter.update.UpdateJob;
import com.bravara.fpsmeter.update.Updater$StatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The update screen from check to installer to "Updated", the background job and its
 * notification, and the installer status receiver, against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
    /**
     * This is the status action the receiver acts on; the same intent under another package prefix
     * is ignored.
     */
    static final String STATUS = "com.bravara.fpsmeter.update.STATUS";

    /**
     * Polls every 20 ms for up to 60 s and idles the main looper after each sleep, so UI updates
     * posted from background threads run; it throws AssertionError on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals the given
     * text; it returns null if none does. It finds labels and titles as well as buttons.
     */
    static TextView button(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = button(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A SigningInfo with one signature from the given hex; equal hex on the installed app and the
     * archive counts as the same signer.
     */
    static SigningInfo signedBy(String hex) {
        SigningInfo si = new SigningInfo();
        shadowOf(si).setSignatures(new Signature[]{new Signature(hex)});
        return si;
    }

    @Test
    public void checkDownloadVerifyInstallUpdated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo own = pm.getPackageInfo(app.getPackageName(), 0);
        // The installed app gets signer "0a0b0c" so that the download's signer has something to be
        // compared with.
        own.signingInfo = signedBy("0a0b0c");
        shadowOf(pm).installPackage(own);
        shadowOf(pm).setCanRequestPackageInstalls(true);
        byte[] apk = new byte[100_000];
        try (UpdateServerStandIn server = new UpdateServerStandIn(443)) {
            server.offer(39, "1.1.0", List.of("Smoother overlay"), apk, 0);
            UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            // The check runs in the background; the offer button appears only once it has
            // finished.
            await(() -> button(a.root, "Download and install") != null);
            assertNotNull(button(a.root, "TrueTrace 1.1.0 is out"));

            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.setLongVersionCode(39);
            archive.signingInfo = signedBy("0a0b0c");
            // The download is saved here, named from the version name, and the archive info
            // attached to this path reads as version 39 with the app's own signer.
            File target = new File(app.getCacheDir(), "update/truetrace-1.1.0.apk");
            shadowOf(pm).setPackageArchiveInfo(target.getPath(), archive);

            // Verified and handed to Android's installer, whose answer comes back through the
            // manifest's status receiver to the open screen: a failure shows its message, file kept.
            InstallerStandIn.answer = "failure:INSTALL_FAILED_INSUFFICIENT_STORAGE";
            button(a.root, "Download and install").performClick();
            await(() -> button(a.root, "Not updated") != null);
            // After the failure, pendingInstall.second still holds the downloaded file, so Install
            // can try again without downloading.
            assertEquals(target, a.pendingInstall.second);
            assertNotNull(button(a.root, "INSTALL_FAILED_INSUFFICIENT_STORAGE"));
            // Install again: the installer waits for the user, and the screen opens its confirmation.
            InstallerStandIn.answer = "pending";
            button(a.root, "Install").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The "pending" answer makes the screen start the installer's CONFIRM_INSTALL
            // activity.
            assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(a).getNextStartedActivity().getAction());
            // Confirmed there: the installer reports success.
            InstallerStandIn.answer = "success";
            button(a.root, "Open the installer again").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(button(a.root, "Updated"));
        } finally {
            // The answer is static, so it is reset here and later tests get the installer's
            // default reply.
            InstallerStandIn.answer = null;
        }
    }

    @Test
    public void aDownloadSignedByOthersIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo own = pm.getPackageInfo(app.getPackageName(), 0);
        own.signingInfo = signedBy("0a0b0c");
        shadowOf(pm).installPackage(own);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.setLongVersionCode(39);
        archive.signingInfo = signedBy("0d0e0f");
        File file = new File(app.getCacheDir(), "x.apk");
        shadowOf(pm).setPackageArchiveInfo(file.getPath(), archive);
        FileKind info = new FileKind("1.1.0", 39, null, "https://updates.example/truetrace/x.apk", 1, "0".repeat(64), 11, List.of(), 0);
        // The archive is signed "0d0e0f" while the app is signed "0a0b0c", so the signer check
        // refuses it first.
        assertEquals("The download isn't signed by TrueTrace. Nothing was installed.", UpdateManager.verifyDownload(app, file, info));
        archive.signingInfo = signedBy("0a0b0c");
        // Once the signer matches, version code 38 against the feed's 39 fails the version check
        // instead.
        archive.setLongVersionCode(38);
        assertTrue(UpdateManager.verifyDownload(app, file, info).startsWith("The download isn't version 1.1.0"));
    }

    @Test
    public void backgroundJobNotifiesAndFollowsTheSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler js = app.getSystemService(JobScheduler.class);
        // Scheduling registers job id 7301, which the rest of the test uses.
        DeviceDiagnostics.scheduleUpdateCheck(app);
        assertNotNull(js.getPendingJob(7301));

        UpdateJob job = Robolectric.buildService(UpdateJob.class).create().get();
        JobParameters params = new JobParameters(null, null, 7301, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        try (UpdateServerStandIn server = new UpdateServerStandIn(443)) {
            server.offer(40, "1.2.0", List.of(), new byte[10], 0);
            // onStartJob returning true means the work goes on in the background; await waits
            // until the job reports it has finished.
            assertTrue(job.onStartJob(params));
            await(() -> shadowOf(job).getIsJobFinished());
        }
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // Exactly one notification, titled with the offered version name.
        assertEquals("TrueTrace 1.2.0 is out", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The screen's "Check once a day" switch turned off: saved, and the job is cancelled.
        new DispatchFunction(new View(app), (byte) 9).apply2(Boolean.FALSE);
        // Turning the switch off saves auto=false, cancels job 7301, and makes later job starts
        // return false at once.
        assertFalse(app.getSharedPreferences("updates", 0).getBoolean("auto", true));
        assertEquals(null, js.getPendingJob(7301));
        assertFalse(job.onStartJob(params));
        // On again: scheduled again.
        new DispatchFunction(new View(app), (byte) 9).apply2(Boolean.TRUE);
        assertNotNull(js.getPendingJob(7301));
    }

    @Test
    public void withNoScreenOpenTheReceiverStartsTheConfirmation() {
        Application app = RuntimeEnvironment.getApplication();
        // With cachedRef cleared there is no open screen, so the receiver itself must start the
        // confirmation intent it was given.
        UpdateManager.cachedRef = null;
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status carries the installer's confirmation intent in
        // EXTRA_INTENT.
        new Updater$StatusReceiver().onReceive(app, new Intent(STATUS)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.getAction());
        // Another sender's action is ignored.
        new Updater$StatusReceiver().onReceive(app, new Intent("com.example.fpsmeter.update.STATUS")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        // The same extras under another action start nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
