/*
 * Value object for four boolean flags; equality compares all four fields, and the hash folds them
 * in declaration order with factor 31.
 */
package app.core;

public final class Needs {
    public final boolean temps;
    public final boolean cpu;
    public final boolean battery;
    public final boolean light;

    public Needs(boolean temps, boolean cpu, boolean battery, boolean light) {
        this.temps = temps;
        this.cpu = cpu;
        this.battery = battery;
        this.light = light;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Needs) && temps == ((Needs)obj).temps && cpu == ((Needs)obj).cpu && battery == ((Needs)obj).battery && light == ((Needs)obj).light;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. With all four false the hash is
        // ((1237*31+1237)*31+1237)*31+1237 = 38079808.
        return Boolean.hashCode(light) + ((Boolean.hashCode(battery) + ((Boolean.hashCode(cpu) + (Boolean.hashCode(temps) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Needs(temps=" + temps + ", cpu=" + cpu + ", battery=" + battery + ", light=" + light + ")";
    }
}
