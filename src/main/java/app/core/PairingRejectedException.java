package app.core;

import java.io.IOException;

/**
 * The pairing peer could not decrypt our key or we could not decrypt its answer: the code was
 * wrong.
 */
public final class PairingRejectedException extends IOException {
    public PairingRejectedException() {
        super("pairing code rejected");
    }
}
