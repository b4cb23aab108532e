/*
 * Collects diagnostics off the caller's control flow and hands the outcome to the UI thread. Any
 * Throwable from collectDiagnostics is caught and wrapped in a Failure, so a SaveAndHideTask is
 * posted in every case. When collection failed, that task receives a null report. All other fields
 * pass through unchanged to that task.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DialogLoader implements Runnable {
    public final LinearLayout rootLayout;
    public final Activity activity;
    public final PulseBar settings;
    public final Dialog dialog;
    public final ScanResult data;
    public final LinearLayout listLayout;
    public final TextView statusText;
    public final ThemedViews holder;

    public DialogLoader(LinearLayout rootLayout, Activity activity, PulseBar settings, Dialog dialog, ScanResult data, LinearLayout listLayout, TextView statusText, ThemedViews holder) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.settings = settings;
        this.dialog = dialog;
        this.data = data;
        this.listLayout = listLayout;
        this.statusText = statusText;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Object failure;
        try {
            // Runs on whichever thread calls run(); only the hand-off below is forced onto the UI
            // thread.
            failure = DeviceDiagnostics.collectDiagnostics(activity);
        } catch (Throwable e) {
            failure = new Failure(e);
        }

        ScanResult report = (failure instanceof Failure ? null : (ScanResult) failure);
        activity.runOnUiThread(new SaveAndHideTask(report, activity, settings, dialog, data, listLayout, statusText, rootLayout, holder));
    }
}
