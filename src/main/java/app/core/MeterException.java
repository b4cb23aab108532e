/*
 * Checked exception with an optional message and no added state or behaviour.
 */
package app.core;

public final class MeterException extends Exception {
    public MeterException() {
        super();
    }

    public MeterException(String message) {
        super(message);
    }
}
