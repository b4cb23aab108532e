/*
 * Static helpers that each throw an exception whose message is built from their arguments, so
 * callers can raise standard or checked exceptions in one call. Most join a prefix with an object
 * or index; for example, throwWithIndex(4, "Bad sequence size: ") gives "Bad sequence size: 4".
 * Two helpers raise a checked IOException or InvalidKeySpecException through sneakyThrow without a
 * throws clause. Every method ends by throwing and none returns normally.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.NoSuchElementException;

public final class ThrowUtil {
    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwTruncated(int length, int offset) throws EOFException {
        // Message form: length 10 and offset 3 give "DEF length 10 object truncated by 3".
        throw new EOFException("DEF length " + length + " object truncated by " + offset);
    }

    public static void throwWithIndex(int index, String prefix) {
        throw new IllegalArgumentException(prefix + index);
    }

    public static void throwWithObject(Object obj, String prefix) throws ChainedIoException {
        throw new ChainedIoException(prefix + obj);
    }

    public static void throwIoUnchecked(String message) {
        // Callers receive an IOException even though this method declares none, and the compiler
        // does not make them handle it.
        sneakyThrow(new IOException(message));
    }

    public static void throwIoDetail(String prefix, int index, Object obj, int extra) throws IOException {
        // The parts are joined without separators: ("len ", 5, "x", 2) gives "len 5x2".
        throw new IOException(prefix + index + obj + extra);
    }

    public static void throwWrapped(String prefix, Object obj, Exception cause) {
        // The cause is passed along with the joined message.
        throw new WrappedStateException(prefix + obj, cause, (byte) 0);
    }

    public static void throwInvalidKeyCause(Throwable throwable) throws InvalidKeyException {
        throw new InvalidKeyException(throwable);
    }

    public static void throwIllegalStateWith(Object obj, String prefix) {
        throw new IllegalStateException(prefix + obj);
    }

    public static void throwInvalidKey(String message) throws InvalidKeyException {
        throw new InvalidKeyException(message);
    }

    public static void throwInvalidKeySpec(Object obj, String prefix) throws InvalidKeySpecException {
        throw new InvalidKeySpecException(prefix + obj);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwInvalidParameterSpec(Object obj, String prefix) throws InvalidParameterSpecException {
        throw new InvalidParameterSpecException(prefix + obj);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWith(Object obj, String prefix) {
        throw new IllegalArgumentException(prefix + obj);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwInvalidKeyWith(Object obj, String prefix) throws InvalidKeyException {
        throw new InvalidKeyException(prefix + obj);
    }

    public static void throwInvalidKeySpecUnchecked(String message) {
        sneakyThrow(new InvalidKeySpecException(message));
    }

    public static void throwIllegalArgumentAppend(Object obj, String prefix) {
        throw new IllegalArgumentException(prefix + obj);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged while
        // call sites see no checked exception.
        throw (T) th;
    }

    public static void throwEmptyCollection() {
        throw new java.util.NoSuchElementException("Collection is empty.");
    }
}
