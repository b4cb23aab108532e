package app.core;

/**
 * What the phone is on during a network test: a label such as "Wi-Fi 6 · 5 GHz" or "LTE", whether
 * it is Wi-Fi (results are saved per kind), and a signal text, or null when none is known.
 */
public final class ConnectionInfo {
    public final String label;
    public final boolean isWifi;
    public final String signal;

    public ConnectionInfo(String label, boolean isWifi, String signal) {
        this.label = label;
        this.isWifi = isWifi;
        this.signal = signal;
    }
}
