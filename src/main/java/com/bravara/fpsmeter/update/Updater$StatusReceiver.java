/*
 * Receives install-status broadcasts and routes each one. When an update screen has registered its
 * listener in UpdateManager.cachedRef, the intent is passed to that listener on the main thread.
 * Otherwise only the pending-user-action status is handled, by starting the confirmation screen
 * directly.
 */
package com.bravara.fpsmeter.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.Reference;

import app.core.AndroidCompat;
import app.core.PhoneChecks;
import app.core.TaskRunnable;
import app.core.Transformer;
import app.core.UpdateManager;

public final class Updater$StatusReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Transformer transformer;
        context.getClass();
        intent.getClass();
        // Broadcasts with any other action are ignored.
        if (PhoneChecks.objectsEqual(intent.getAction(), "com.bravara.fpsmeter.update.STATUS")) {
            Reference reference = UpdateManager.cachedRef;
            if (reference != null) {
                transformer = (Transformer) reference.get();
            } else {
                transformer = null;
            }

            // The reference can hold null or be cleared once the activity is gone. In that case
            // the receiver falls through to the direct launch below.
            if (transformer != null) {
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(transformer, intent, (byte) 22));
                return;
            }

            // -1: the installer waits for the user to confirm
            if (intent.getIntExtra("android.content.pm.extra.STATUS", 1) == -1) {
                Intent parcelableExtra;
                // On API 33 and newer the extra is read through AndroidCompat.getIntentExtra.
                // Older releases use the untyped getParcelableExtra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    parcelableExtra = (Intent) AndroidCompat.getIntentExtra(intent);
                } else {
                    parcelableExtra = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                }
                if (parcelableExtra != null) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                        // from a receiver's context. A failed launch is dropped, because the
                        // receiver has no screen to report it on.
                        context.startActivity(parcelableExtra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Throwable unused) {
                        // ignored
                    }
                }
            }
        }
    }
}
