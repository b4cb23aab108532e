package app.core;

/**
 * One read of the battery for the battery test: level in %, the plugged code of the sticky
 * BATTERY_CHANGED intent (0 = on battery), and temperature, power and current, each null when the
 * phone doesn't report it.
 */
public final class BatteryReading {
    public final int level;
    public final int plugged;
    public final Double tempC;
    public final Double watts;
    public final Double currentMa;

    public BatteryReading(int level, int plugged, Double tempC, Double watts, Double currentMa) {
        this.level = level;
        this.plugged = plugged;
        this.tempC = tempC;
        this.watts = watts;
        this.currentMa = currentMa;
    }
}
