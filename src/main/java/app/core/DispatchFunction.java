package app.core;

import android.content.Context;
import android.os.Build;

import com.bravara.fpsmeter.MainActivity;

/**
 * A one-argument callback chosen by kind, bound to its owner (target). It is a Transformer
 * because UpdateActivity keeps its listener in UpdateManager.cachedRef as one; samplers call it
 * through accept.
 */
public final class DispatchFunction implements Transformer {
    public final Object target;
    public final byte kind;

    public DispatchFunction(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Hands value to the callback; same as apply2. */
    public final void accept(Object value) {
        apply2(value);
    }

    @Override
    public final Object apply2(Object value) {
        switch (kind) {
            case 1:
                // The home sampler's reading, already on the main thread (TaskRunnable 6).
                ((MainActivity) target).showStats((DeviceStats) value);
                return UpdateManager.VARIANT_TWO;
            case 3: {
                // The overlay's info thread: keep the reading, and reset the frame window when
                // another app comes to the front. Runs on the sampler thread.
                com.bravara.fpsmeter.OverlayService service = (com.bravara.fpsmeter.OverlayService) target;
                Reading reading = (Reading) value;
                service.fgPkg = reading;
                FpsSampler sampler = service.fpsSampler;
                if (sampler != null && reading.pkg != null) {
                    if (!reading.pkg.equals(sampler.foregroundPackage)) sampler.setForegroundPackage(reading.pkg);
                    // Away: a recording's app is not the one in front.
                    String recorded = sampler.lastApp;
                    sampler.paused = recorded != null && !recorded.equals(reading.pkg);
                }
                return UpdateManager.VARIANT_TWO;
            }
            case 8: {
                // The package installer's status for the update, on the main thread (TaskRunnable
                // 22). -1 asks the user to confirm, 0 is success, anything else failed.
                com.bravara.fpsmeter.update.UpdateActivity activity = (com.bravara.fpsmeter.update.UpdateActivity) target;
                android.content.Intent intent = (android.content.Intent) value;
                int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
                if (status == -1) {
                    android.content.Intent confirm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? (android.content.Intent) AndroidCompat.getIntentExtra(intent)
                            : (android.content.Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (confirm != null) {
                        activity.startActivity(confirm);
                    }
                } else if (status == 0) {
                    activity.setStatus(UpdateStates.updated);
                } else {
                    String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    Pair pending = activity.pendingInstall;
                    activity.setStatus(new FileRecord(message != null ? message : "Android didn't install the update.",
                            pending != null ? (FileKind) pending.first : null,
                            pending != null ? (java.io.File) pending.second : null));
                }
                return UpdateManager.VARIANT_TWO;
            }
            case 9: {
                // The "Check once a day" switch: saved, then the background job follows it.
                android.view.View row = (android.view.View) target;
                android.content.Context context = row.getContext();
                boolean on = ((Boolean) value).booleanValue();
                context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putBoolean("auto", on).apply();
                if (on) {
                    DeviceDiagnostics.scheduleUpdateCheck(context);
                } else {
                    android.app.job.JobScheduler scheduler = context.getSystemService(android.app.job.JobScheduler.class);
                    if (scheduler != null) {
                        scheduler.cancel(7301);
                    }
                }
                return UpdateManager.VARIANT_TWO;
            }
            default:
                throw new IllegalStateException("DispatchFunction kind " + kind);
        }
    }
}
