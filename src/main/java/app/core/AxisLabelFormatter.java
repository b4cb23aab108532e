/*
 * Turns an integer axis position into a clock string for a report chart, using one of two
 * formatters held by the activity; the mode byte picks both the time source and the formatter.
 */
package app.core;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.Date;

public final class AxisLabelFormatter implements LabelFormatter {
    public final byte         mode;
    public final ReportActivity activity;
    public final SessionReport result;

    public AxisLabelFormatter(ReportActivity activity, SessionReport result, byte mode) {
        this.mode   = mode;
        this.activity = activity;
        this.result = result;
    }
    @Override
    public final Object apply2(Object value) {
        byte state         = this.mode;
        SessionReport res = this.result;
        ReportActivity act = this.activity;
        int i             = ((Integer) value).intValue();

        // Modes 0, 1, 4 and 5 treat i as seconds after samplesStartWallMs, so i = 90 with a start
        // of 1,000,000 ms gives Date(1,090,000). Modes 2, 3 and any other value use
        // ReportActivity.timeAt instead. Modes 0, 2 and 4 format with clockTime, and the rest use
        // clockWithSeconds. The long cast happens before multiplying, so a large i cannot overflow
        // int.
        switch (state) {
            case 0: {
                return act.clockTime.format(new Date(((long) i) * 1000L + res.samplesStartWallMs));
            }
            case 1: {
                return act.clockWithSeconds.format(new Date(((long) i) * 1000L + res.samplesStartWallMs));
            }
            case 2: {
                return act.clockTime.format(ReportActivity.timeAt(res, i));
            }
            case 3: {
                return act.clockWithSeconds.format(ReportActivity.timeAt(res, i));
            }
            case 4: {
                return act.clockTime.format(new Date(((long) i) * 1000L + res.samplesStartWallMs));
            }
            case 5: {
                return act.clockWithSeconds.format(new Date(((long) i) * 1000L + res.samplesStartWallMs));
            }
            default: {
                return act.clockWithSeconds.format(ReportActivity.timeAt(res, i));
            }
        }
    }
}
