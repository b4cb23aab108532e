package app.core;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * Short results of the saved battery test runs, for the rows of the Tests tab.
 */
public final class BatteryResults {
    private BatteryResults() {
    }

    /**
     * The saved run of one mode as a few words ("+12% in 15 min", "9%/h", ...), or null when there
     * is none, which the row shows as "Run". Same figures as the result on the test screen.
     */
    public static String summary(Context context, String mode) {
        List samples = AppUtils.loadSamples(context, mode);
        if (samples == null || samples.size() < 2) {
            return null;
        }
        Sample first = (Sample) samples.get(0);
        Sample last = (Sample) samples.get(samples.size() - 1);
        switch (mode) {
            case "drain":
            case "video": {
                Double perHour = PhoneChecks.drainPerHour(samples);
                return perHour != null ? DeviceDiagnostics.roundToInt(perHour) + "%/h" : null;
            }
            case "bypass": {
                ChargeState state = PhoneChecks.classifyBatteryTest(samples);
                if (state == null) {
                    return null;
                }
                // Same ordinal mapping as BatteryTestActivity's headline.
                return state.ordinal() == 0 ? "Works" : state.ordinal() == 3 ? "Unclear" : "Off";
            }
            case "full": {
                Integer seconds = PhoneChecks.findCoolDownSeconds(samples);
                if (seconds != null) {
                    return PhoneChecks.formatMinutes(seconds);
                }
                break;
            }
            default:
                break;
        }
        return String.format(Locale.US, "+%d%% in %d min", last.level - first.level,
                DeviceDiagnostics.roundToInt(last.seconds / 60.0));
    }
}
