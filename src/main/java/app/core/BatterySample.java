package app.core;

/**
 * The sample the battery test records and loads. The same lists are read as Sample
 * (BatteryTestActivity, TypedFormatter) and as BatterySample (PollRunnable, BatteryChart), so every
 * sample is created as this type.
 */
public final class BatterySample extends Sample {
    public BatterySample(int seconds, int level, Double tempC, Double watts, Double currentMa) {
        super(seconds, level, tempC, watts, currentMa);
    }
}
