package app.core;

/**
 * Adds nothing to its base type and carries only the message.
 */
public final class ReportException extends BaseReportException {
    public ReportException(String message) {
        super(message);
    }
}
