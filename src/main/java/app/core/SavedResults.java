package app.core;

import android.app.Activity;

/** The Tests page's short results of the saved long gaming runs. */
public abstract class SavedResults {

    /**
     * The newest finished run of the mode, in a few words: for endurance the full-to-20 % time
     * (projected from the battery rate when there is one), for the extreme test its average FPS;
     * the run's length otherwise. Null when there is no finished run of the mode.
     */
    public static String gameRunSummary(Activity activity, String mode) {
        for (Run run : RunStore.loadRuns(activity)) {
            if (!run.mode.equals(mode) || run.endReason == null) continue;
            if (mode.equals("endurance")) {
                Double drain = AppUtils.batteryDrainPerHour(run.points);
                if (drain != null) return "~" + AppUtils.formatDuration(DeviceDiagnostics.roundToInt(80.0 / drain * 3600));
            } else {
                Double fps = AppUtils.averageFps(run.segments);
                if (fps != null) return DeviceDiagnostics.roundToInt(fps) + " FPS";
            }
            return AppUtils.formatDuration(run.durationSeconds());
        }
        return null;
    }
}
