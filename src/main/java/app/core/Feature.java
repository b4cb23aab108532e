package app.core;

/**
 * The twelve things the compatibility check reads on this phone. CheckCatalog groups them: the
 * first five serve the free FPS overlay, the other seven the Pro reports. Saved scans store the
 * constant's name, so names stay fixed.
 */
public enum Feature {
    SHIZUKU("Connection"),
    FPS("FPS"),
    DETECT("Game detection"),
    OVERLAY("Overlay"),
    SCREEN("Refresh rate"),
    CPU_TEMP("CPU temperature"),
    BODY_TEMP("Body temperature"),
    BATTERY_TEMP("Battery temperature"),
    CPU_LOAD("CPU load"),
    GPU_LOAD("GPU load"),
    WATTS("Watts"),
    BATTERY_HEALTH("Battery health");

    public static final EnumList ENTRIES = new EnumList(values());

    public final String label;

    Feature(String label) {
        this.label = label;
    }
}
