package app.core;

/** RuntimeException that reports the wrapped exception as its cause. */
public final class WrappedException extends RuntimeException {
    /**
     * This field shadows Throwable's own cause, which super(message) leaves unset.
     */
    public final Exception cause;

    public WrappedException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
