package app.core;

import java.io.IOException;

/**
 * Throw helpers for failures the user sees (IOException for a failed step, such as a download or
 * a write; IllegalArgumentException for data that is wrong), and the error of a caught Failure.
 * Callers follow each throw with a return that is never reached.
 */
public final class Failures {
    private Failures() {
    }

    public static void fail(String message) throws IOException {
        throw new IOException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    /** The error kept in a Failure result, or null for a success value. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).error : null;
    }
}
