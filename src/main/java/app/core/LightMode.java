package app.core;

/**
 * Light measuring of the overlay (fewer temperature, CPU and battery reads). The order matters:
 * the overlay reads the ordinal (0 = only on phones with less RAM, 1 = always, 2 = never).
 */
public enum LightMode {
    AUTO("Auto"),
    ON("On"),
    OFF("Off");

    public static final EnumList ENTRIES = new EnumList(values());
    public static final EnumList entries = ENTRIES;

    public final String label;

    LightMode(String label) {
        this.label = label;
    }
}
