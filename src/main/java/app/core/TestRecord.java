package app.core;

/**
 * The last finished network test on Wi-Fi or on mobile data, as saved in the "network"
 * preferences: when (ms since the epoch), the connection label, the average ping in ms (-1 when
 * no reply came back) and the one-line verdict.
 */
public final class TestRecord {
    public final long ts;
    public final String label;
    public final int avgPing;
    public final String quality;

    public TestRecord(long ts, String label, int avgPing, String quality) {
        this.ts = ts;
        this.label = label;
        this.avgPing = avgPing;
        this.quality = quality;
    }
}
