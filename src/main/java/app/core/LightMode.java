package app.core;

/**
 * The overlay's light measuring choice, saved by name in prefs "measuring"/"mode". The order is
 * read by ordinal: AUTO lightens only on low-RAM phones, ON always, OFF never.
 */
public enum LightMode {
    AUTO("Auto"),
    ON("On"),
    OFF("Off");

    public static final EnumList ENTRIES = new EnumList(values());
    /** Same list as ENTRIES, under the name the settings dialog uses. */
    public static final EnumList entries = ENTRIES;

    public final String label;

    LightMode(String label) {
        this.label = label;
    }
}
