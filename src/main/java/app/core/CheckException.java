/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package app.core;

public final class CheckException extends Exception {
    public CheckException(String message) {
        super(message);
    }
}
