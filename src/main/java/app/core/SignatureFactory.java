package app.core;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * Makes the JCA Signature for an AlgorithmIdentifier.
 */
public final class SignatureFactory {
    public Signature create(AlgorithmId id) throws NoSuchAlgorithmException {
        String name = AlgorithmRegistry.nameOf(id);
        if (name == null) {
            throw new NoSuchAlgorithmException("no signature for " + id.oid);
        }
        return Signature.getInstance(name);
    }
}
