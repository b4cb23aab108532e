package app.core;

/**
 * The device refused to open a stream (it answered OPEN with CLSE).
 */
public final class AdbStreamException extends Exception {
    public AdbStreamException(String message) {
        super(message);
    }
}
