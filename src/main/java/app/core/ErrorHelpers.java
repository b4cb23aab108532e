package app.core;

import java.io.IOException;

/**
 * Wraps a signing failure met while the certificate's bytes are streamed into the signer, so it
 * leaves the stream as an IOException.
 */
public final class ErrorHelpers {
    public static IOException wrapSignatureError(String message, Exception cause) {
        return new IOException("exception in content signer: " + message, cause);
    }
}
