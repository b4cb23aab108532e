package app.core;

/**
 * Update status: the APK for info is downloading. timeoutMillis holds the bytes received so far
 * (the screen shows it next to info.sizeBytes).
 */
public final class TimedValue extends BaseFileEntry {
    public final FileKind info;
    public final long timeoutMillis;

    public TimedValue(FileKind info, long timeoutMillis) {
        this.info = info;
        this.timeoutMillis = timeoutMillis;
    }
}
