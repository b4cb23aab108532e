/*
 * Finishes a scan. If a result arrived, it is written to the "compat" preferences. The pulse bar
 * is then stopped and hidden. If the dialog is still showing, the checklist is filled from the
 * saved result, or from fallback when there is none.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class SaveAndHideTask implements Runnable {
    public final ScanResult saved;
    public final Activity activity;
    public final PulseBar view;
    public final Dialog dialog;
    public final ScanResult fallback;
    public final LinearLayout layoutA;
    public final TextView label;
    public final LinearLayout layoutB;
    public final ThemedViews ui;

    public SaveAndHideTask(ScanResult saved, Activity activity, PulseBar view, Dialog dialog, ScanResult fallback, LinearLayout layoutA, TextView label, LinearLayout layoutB, ThemedViews ui) {
        this.saved = saved;
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
        this.fallback = fallback;
        this.layoutA = layoutA;
        this.label = label;
        this.layoutB = layoutB;
        this.ui = ui;
    }

    @Override
    public final void run() {
        ScanResult scanResult = saved;
        Activity activity = this.activity;
        if (scanResult != null) {
            activity.getClass();
            // Stores the items joined with newlines through a TypedFormatter, along with the shell
            // flag and the timestamp. apply commits in the background, so run does not wait on
            // storage.
            SharedPreferences.Editor editor = activity.getSharedPreferences("compat", Context.MODE_PRIVATE).edit();
            editor.putString("items", ListUtils.joinToString(scanResult.items, "\n", new TypedFormatter((byte) 11), 30)).putBoolean("shell", scanResult.shellReady).putLong("at", scanResult.timestamp).apply();
        }
        PulseBar pulseBar = view;
        // The bar is stopped and hidden whether or not a result arrived.
        pulseBar.setRunning(false);
        pulseBar.setVisibility(View.GONE);
        // A dismissed dialog skips the fill, so no views in a closed dialog are updated.
        if (dialog.isShowing()) {
            ScanResult shown = scanResult;
            // A null saved result is replaced by fallback, so the checklist is filled either way;
            // fallback itself is never written to preferences.
            if (shown == null) {
                shown = fallback;
            }
            PhoneChecks.fillChecklist(layoutA, label, layoutB, ui, activity, shown);
        }
    }
}
