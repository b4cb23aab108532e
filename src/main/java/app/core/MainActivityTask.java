/*
 * Runnable for MainActivity whose action byte picks the job. Action 0 records a gauge entry and
 * swallows any error, 1 and 2 both rebuild the activity, and every other value loads phone info
 * and passes the result to the UI thread.
 */
package app.core;

import android.content.Context;

import com.bravara.fpsmeter.MainActivity;

public final class MainActivityTask implements Runnable {
    public final byte      action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, byte action) {
        this.action   = action;
        this.activity = activity;
    }
    @Override
    public final void run() {
        byte state         = this.action;
        switch (state) {
            case 0: {
                try {
                    Context context = this.activity.getApplicationContext();
                    DeviceDiagnostics.recordGaugeEntry(context, false);
                } catch (Throwable e) {
                }
                return;
            }
            case 1: {
                this.activity.rebuild();
                return;
            }
            case 2: {
                this.activity.rebuild();
                return;
            }
            default: {
                Object result;
                try {
                    // A failed load is stored as null in activity.phoneInfo and is still passed
                    // on, so in that case the TaskRunnable (mode 7) posted through runOnUiThread
                    // receives null.
                    result = BaseFileEntry.loadPhoneInfo(activity);
                } catch (Throwable t) {
                    result = new Failure(t);
                }
                MainActivity mainActivity = activity;
                PhoneInfo phoneInfo = mainActivity.phoneInfo = result instanceof Failure ?
                        null :
                        (PhoneInfo) result;
                activity.runOnUiThread(new TaskRunnable(phoneInfo, activity, (byte) 7));
            }
        }
    }
}
