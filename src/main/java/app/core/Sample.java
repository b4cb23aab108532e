package app.core;

/**
 * One reading of a battery test run: seconds since the start, the level in %, and the battery
 * temperature, power and current when the phone reports them (null otherwise). TypedFormatter 1
 * writes it as "sec,level,tempC,watts,mA" into the "battery" preferences.
 */
public class Sample {
    public final int seconds;
    public final int level;
    public final Double tempC;
    public final Double watts;
    public final Double currentMa;

    public Sample(int seconds, int level, Double tempC, Double watts, Double currentMa) {
        this.seconds = seconds;
        this.level = level;
        this.tempC = tempC;
        this.watts = watts;
        this.currentMa = currentMa;
    }

    @Override
    public String toString() {
        return "Sample(seconds=" + seconds + ", level=" + level + ", tempC=" + tempC + ", watts=" + watts
                + ", currentMa=" + currentMa + ")";
    }
}
