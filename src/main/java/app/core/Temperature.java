/*
 * Value holding a named temperature reading with an int type and degrees Celsius, compared by all
 * three fields.
 */
package app.core;

public final class Temperature {
    public final String name;
    public final int type;
    public final double celsius;

    public Temperature(String name, int type, double tempCelsius) {
        // getClass rejects a null name with NullPointerException.
        name.getClass();
        this.name = name;
        this.type = type;
        this.celsius = tempCelsius;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Temperature)) {
            return false;
        }
        Temperature temperature = (Temperature) obj;
        if (!PhoneChecks.objectsEqual(this.name, temperature.name) || this.type != temperature.type) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0;
        // Double.hashCode in hashCode agrees with that.
        return Double.compare(this.celsius, temperature.celsius) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.celsius) + Helpers.hashMix(this.type, this.name.hashCode() * 31, 31);
    }

    public final String toString() {
        return "Temperature(name=" + this.name + ", type=" + this.type + ", celsius=" + this.celsius + ")";
    }
}
