/*
 * IllegalStateException that carries a kind tag and an optional cause. getCause returns the stored
 * exception for every kind. The two-argument constructor leaves cause null.
 */
package app.core;

public final class WrappedStateException extends IllegalStateException {
    public final byte kind;
    public Exception cause;

    public WrappedStateException(String message, Exception cause, byte kind) {
        super(message);
        this.kind = kind;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        switch (kind) {
            case 0:
                return cause;
            case 1:
                return cause;
            default:
                return cause;
        }
    }

    public WrappedStateException(String message, byte kind) {
        super(message);
        this.kind = kind;
    }
}
