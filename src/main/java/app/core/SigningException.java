/*
 * A checked exception with a message, whose getCause returns the public cause field, which is set
 * directly after construction.
 */
package app.core;

import java.security.GeneralSecurityException;

public final class SigningException extends Exception {
    public GeneralSecurityException cause;

    @Override
    public final Throwable getCause() { return cause; }

    public SigningException(String message) { super(message); }
}
