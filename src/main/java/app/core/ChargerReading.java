package app.core;

/**
 * One read of the battery for the charger tester: plugged code, CAPACITY %, and power, current,
 * voltage and temperature, each null when unknown.
 */
public final class ChargerReading {
    public final int plugged;
    public final int percent;
    public final Double watts;
    public final Double milliamps;
    public final Integer millivolts;
    public final Double tempC;

    public ChargerReading(int plugged, int percent, Double watts, Double milliamps, Integer millivolts, Double tempC) {
        this.plugged = plugged;
        this.percent = percent;
        this.watts = watts;
        this.milliamps = milliamps;
        this.millivolts = millivolts;
        this.tempC = tempC;
    }
}
