package app.core;

import android.view.WindowManager;

import com.bravara.fpsmeter.tools.StorageSpeedActivity;

/**
 * The storage speed screen's buttons: kind 0 closes it, kind 1 starts a benchmark on its own
 * thread. The result (null when the run failed or was stopped) goes back through TaskRunnable 19,
 * which saves and shows it.
 */
public final class ButtonClickListener implements Action, Runnable {
    public final StorageSpeedActivity activity;
    public final byte kind;

    public ButtonClickListener(StorageSpeedActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (kind == 0) {
            activity.finish();
            return UpdateManager.VARIANT_TWO;
        }
        activity.stopped = false;
        activity.statusText = "Writing…";
        // TaskRunnable 19 clears it on every outcome.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.rebuildUi();
        new Thread(this, "storage-speed").start();
        return UpdateManager.VARIANT_TWO;
    }

    /** The benchmark itself, off the UI thread. */
    @Override
    public final void run() {
        BenchmarkResult result;
        try {
            result = activity.runBenchmark();
        } catch (Throwable e) {
            // A stop, a full disk or a failed read all end as no result.
            result = null;
        }
        activity.runOnUiThread(new TaskRunnable(activity, result, (byte) 19));
    }
}
