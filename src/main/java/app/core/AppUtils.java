package app.core;

/**
 * Static helpers of the app (run, battery and report maths). The area code adds its members
 * below; the class is abstract and non-final because FileRecord extends it.
 */
public abstract class AppUtils {

    // --- A4: battery units and saved battery runs ---

    /**
     * CURRENT_NOW in mA. Phones report mA or µA: a magnitude up to 20000 counts as mA unless the
     * charge counter suggested micro units, anything else is divided by 1000.
     */
    public static Double currentMilliamps(long raw, Boolean micro) {
        if (raw == 0L || raw == Long.MIN_VALUE) {
            // 0 and Long.MIN_VALUE are what BatteryManager gives when the gauge has no reading.
            return null;
        }
        return !Boolean.TRUE.equals(micro) && Math.abs(raw) <= 20000L ? (double) raw : raw / 1000.0;
    }

    /** Power into or out of the battery, in W, from CURRENT_NOW and the voltage in mV. */
    public static Double powerWatts(long raw, int millivolts, Boolean micro) {
        Double milliamps = currentMilliamps(raw, micro);
        return milliamps != null ? Math.abs(milliamps) * millivolts / 1000000.0 : null;
    }

    /**
     * The saved run of a battery test mode ("sec,level,tempC,watts,mA;..." in prefs "battery"), or
     * null when there is none. Empty fields read back as null.
     */
    public static java.util.ArrayList loadSamples(android.content.Context context, String mode) {
        String text = context.getSharedPreferences("battery", 0).getString(mode, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        java.util.ArrayList<BatterySample> samples = new java.util.ArrayList<>();
        for (String row : text.split(";")) {
            String[] f = row.split(",", -1);
            if (f.length != 5) {
                continue;
            }
            try {
                samples.add(new BatterySample(Integer.parseInt(f[0]), Integer.parseInt(f[1]), orNull(f[2]), orNull(f[3]), orNull(f[4])));
            } catch (NumberFormatException e) {
                // A damaged row is skipped rather than losing the whole run.
            }
        }
        return samples.isEmpty() ? null : samples;
    }

    public static Double orNull(String field) {
        return field.isEmpty() ? null : Double.valueOf(field);
    }
}
