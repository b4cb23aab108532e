/*
 * Runs one of three actions against a ChargerTestActivity when invoked, chosen by the kind byte:
 * close it, open a sheet through its dialog helper, or restart the measurement. Each action
 * returns UnitValue.INSTANCE.
 */
package app.core;

import android.os.SystemClock;

import com.bravara.fpsmeter.tools.ChargerTestActivity;

public final class ChargerTestStep implements Action {
    public final byte kind;
    public final ChargerTestActivity activity;

    public ChargerTestStep(ChargerTestActivity activity, byte kind) {
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        ChargerTestActivity activity = this.activity;

        switch (kind) {

            case 0: {
                activity.finish();
                return UnitValue.INSTANCE;
            }
            case 1: {
                CompareDialog ui = activity.ui;
                // The ui field must be set before this runs; otherwise a not-initialized error
                // naming "ui" is raised.
                if (ui == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette = ui.palette;
                ui.showSheet(new ProDialogContent(ui, palette, activity, (byte) 0));
                return UnitValue.INSTANCE;
            }
            default: {
                // Restarting drops the collected samples, hides the average and rebases the clock
                // to now, then renders a fresh battery reading.
                activity.samples.clear();
                activity.showAverage = false;
                activity.lastTime = SystemClock.elapsedRealtime();
                activity.render(activity.readBatteryStatus());
                return UnitValue.INSTANCE;
            }
        }
    }
}
