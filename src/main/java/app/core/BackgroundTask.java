package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.bravara.fpsmeter.R;
import com.bravara.fpsmeter.update.UpdateActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work that runs off the screen, chosen by kind. 4: the UI step after an update download was
 * verified. 5: the background update check of UpdateJob. 9: ShellServer's apk watcher.
 */
public final class BackgroundTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final byte kind;

    public BackgroundTask(Object first, byte kind) {
        this(first, null, null, null, kind);
    }

    public BackgroundTask(Object first, Object second, Object third, Object fourth, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    /** Kind 4: verifyDownload's answer (null when the APK may be installed) for file. */
    public BackgroundTask(String error, File file, UpdateActivity activity, FileKind info) {
        this(error, file, activity, info, (byte) 4);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                String error = (String) first;
                File file = (File) second;
                UpdateActivity activity = (UpdateActivity) third;
                FileKind info = (FileKind) fourth;
                if (error != null) {
                    // A file that failed a check is never kept, so it cannot be installed later.
                    file.delete();
                    activity.setStatus(new FileRecord(error, info, null));
                } else if (activity.getPackageManager().canRequestPackageInstalls()) {
                    activity.startInstall(info, file);
                } else {
                    // onResume starts the install once the user allowed it in settings.
                    activity.setStatus(new FileSource(info, file));
                }
                return;
            }
            case 5: {
                JobService service = (JobService) first;
                AtomicBoolean stop = (AtomicBoolean) second;
                JobParameters params = (JobParameters) third;
                Context context = (Context) fourth;
                try {
                    BaseProbe result = UpdateManager.VARIANT_THREE.checkForUpdate(context);
                    if (result instanceof SettingEntry && !stop.get()) {
                        notifyUpdate(context, ((SettingEntry) result).value);
                    }
                } finally {
                    service.jobFinished(params, false);
                }
                return;
            }
            case 9: {
                // ShellServer's apk watcher: the server runs from the app's APK, so an update or
                // an uninstall (the file replaced or gone) ends it; the app starts a new one.
                String apkPath = (String) first;
                if (apkPath == null) {
                    return;
                }
                File apk = new File(apkPath);
                long stamp = apk.lastModified();
                while (true) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!apk.exists() || apk.lastModified() != stamp) {
                        System.exit(0);
                    }
                }
            }
            default:
                throw new IllegalStateException("BackgroundTask kind " + kind);
        }
    }

    /** The notification the update screen promises: tapping it opens that screen. */
    public static void notifyUpdate(Context context, FileKind info) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that exists already changes nothing.
        manager.createNotificationChannel(new NotificationChannel("updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, 7301,
                new Intent(context, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(7301, new Notification.Builder(context, "updates")
                .setSmallIcon(R.drawable.ic_stat_truetrace)
                .setContentTitle("TrueTrace " + info.versionName + " is out")
                .setContentText("Tap to download and install it.")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
