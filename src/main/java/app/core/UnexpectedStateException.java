/*
 * Unchecked exception for cases the code treats as unreachable, with an optional message.
 */
package app.core;

public final class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
        super();
    }

    public UnexpectedStateException(final String message) {
        super(message);
    }
}
