package app.core;

/**
 * The DER form of UTCTime; adds nothing to its base type.
 */
public final class ReportException extends UtcTime {
    public ReportException(String message) {
        super(message);
    }
}
