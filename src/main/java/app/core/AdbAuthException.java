package app.core;

import java.io.IOException;

/**
 * The device did not accept our key: the app is no longer paired.
 */
public final class AdbAuthException extends IOException {
    public AdbAuthException(String message) {
        super(message);
    }
}
