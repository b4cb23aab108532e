/*
 * IOException subtype with only a message, so IOException handlers catch it.
 */
package app.core;

import java.io.IOException;

public final class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
