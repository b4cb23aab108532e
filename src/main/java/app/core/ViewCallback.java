/*
 * Acts as one LabelFormatter whose apply2 does different work depending on kind. Kind 0 reacts to
 * light-sensor readings in a check step, kinds 1 and 2 format report times for chart labels, and
 * kind 4 gives the default "Minute N" title. Any other kind fills a screen-test row with a
 * question and its answers. The target, state and handle fields hold whatever objects the chosen
 * kind casts them to, so passing the wrong types for a kind fails with a ClassCastException.
 */
package app.core;

import android.hardware.SensorEvent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.ArrayList;

public final class ViewCallback implements LabelFormatter {
    public final byte kind;
    public final Object target;
    public final Object state;
    public final Object handle;

    /** FpsChartView's default point title, "Minute N"; the report sets its own. */
    public ViewCallback(FpsChartView chart, byte kind) {
        // The kind argument is ignored: this constructor always builds kind 4 with no target,
        // state or handle.
        this(chart, null, null, (byte) 4);
    }

    public ViewCallback(Object target, Object state, Object handle, byte kind) {
        this.kind = kind;
        this.target = target;
        this.state = state;
        this.handle = handle;
    }

    @Override
    public final Object apply2(Object input) {
        byte kind = this.kind;
        Object handle = this.handle;
        Object state = this.state;
        Object target = this.target;
        switch (kind) {
            case 0:
                FloatValue baseline = (FloatValue) target;
                CheckStepActivity activity = (CheckStepActivity) state;
                Flag dimmed = (Flag) handle;
                SensorEvent event = (SensorEvent) input;
                float lux = event.values[0];
                // A negative baseline is treated as not yet set, so the first reading becomes the
                // baseline.
                if (baseline.value < 0.0f) {
                    baseline.value = lux;
                }
                TextView status = activity.statusText;
                if (status != null) {
                    status.setText(DeviceDiagnostics.roundFloatToInt(lux) + " lux");
                }
                // The step counts as dimmed once lux falls below 30% of the baseline, with a floor
                // of 3. With a baseline of 200, that means under 60 lux.
                if (lux < Math.max(3.0f, baseline.value * 0.3f)) {
                    dimmed.value = true;
                }
                // The check passes if light climbs back above 60% of the baseline (at least 10)
                // after dimming, or jumps above three times the baseline plus 30 at any point.
                // With a baseline of 200, that means over 120 after dimming, or over 630 directly.
                if ((dimmed.value && lux > Math.max(10.0f, baseline.value * 0.6f)) || lux > 3.0f * baseline.value + 30.0f) {
                    activity.finishWith(DeviceDiagnostics.roundFloatToInt(lux) + " lux: it follows the light", "Follows the light");
                }
                return UpdateManager.VARIANT_TWO;
            case 1:
                ReportActivity activityR = (ReportActivity) target;
                SessionReport report = (SessionReport) state;
                // input indexes the minute list in handle. That minute's start second is turned
                // into a clock time for the report and formatted with AM/PM.
                return activityR.clockTimeAmPm.format(ReportActivity.timeAt(report, ((Minute) ((ArrayList) handle).get(((Integer) input).intValue())).startSec));
            case 2:
                LineChartView chart = (LineChartView) target;
                ReportActivity activityR2 = (ReportActivity) state;
                SessionReport report2 = (SessionReport) handle;
                int labelIndex = ((Integer) input).intValue();
                // When the chart has no x ticks, the format with seconds is used; otherwise the
                // plain clock format is used.
                boolean drawingAxis = chart.getXTicks() == null;
                if (drawingAxis) {
                    return activityR2.clockWithSeconds.format(ReportActivity.timeAt(report2, labelIndex));
                }
                return activityR2.clockTime.format(ReportActivity.timeAt(report2, labelIndex));
            case 4:
                // Labels are 1-based, so index 0 reads "Minute 1".
                return "Minute " + (((Integer) input).intValue() + 1);
            default:
                ScreenTestActivity activityS = (ScreenTestActivity) target;
                RegexHolder state2 = (RegexHolder) state;
                SolidColorView swatch = (SolidColorView) handle;
                LinearLayout row = (LinearLayout) input;
                ThemedViews themedViews = activityS.ui;
                // Every read of ui or pal is checked. An unset field goes to throwNotInitialized,
                // and throw null ends that path either way.
                if (themedViews == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                row.addView(ThemedViews.makeText(themedViews, "Did any color show a problem?", 0, 18.0f, 2));
                activityS.addNote(row, "A dot that stays one color is a dead or stuck pixel. A faint shape that stays is burn-in. A pink or green cast across the screen is a tint.");
                // The two answers are handled by ButtonAction kinds 5 and 6 on the same activity.
                activityS.addRow(row, "Found something", new ButtonAction(activityS, (byte) 5), "Looks clean", new ButtonAction(activityS, (byte) 6));
                ThemedViews themed = activityS.ui;
                if (themed == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette = activityS.pal;
                if (palette == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                TextView again = ThemedViews.makeText(themed, "Show the colors again", palette.accent, 12.5f, 8);
                again.setGravity(Gravity.CENTER);
                ThemedViews themedViews2 = activityS.ui;
                if (themedViews2 == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                again.setPadding(0, themedViews2.toPx(14), 0, 0);
                // Tapping the link passes the activity, the state and the swatch to a
                // ClickDispatcher of kind 3, which shows the colors again.
                again.setOnClickListener(new ClickDispatcher(activityS, state2, swatch, (byte) 3));
                row.addView(again);
                return UpdateManager.VARIANT_TWO;
        }
    }
}
