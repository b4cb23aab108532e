/*
 * An OutputStream that writes nothing out and instead passes every written byte to the signature
 * field, so data can be streamed into signing or checking. signature must be set and initialized
 * before the first write. A SignatureException, which an uninitialized Signature throws, is
 * rethrown through ErrorHelpers.wrapSignatureError with its message and cause.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public final class SignatureOutputStream extends OutputStream {
    public Signature signature;

    @Override
    public final void write(int b) throws IOException {
        try {
            // Only the low 8 bits of b are used, as OutputStream.write(int) specifies.
            this.signature.update((byte) b);
        } catch (SignatureException e) {
            throw ErrorHelpers.wrapSignatureError(e.getMessage(), e);
        }
    }

    @Override
    public final void write(byte[] b) throws IOException {
        try {
            this.signature.update(b);
        } catch (SignatureException e) {
            throw ErrorHelpers.wrapSignatureError(e.getMessage(), e);
        }
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        try {
            // The range rules follow Signature.update; an invalid off or len fails there.
            this.signature.update(b, off, len);
        } catch (SignatureException e) {
            throw ErrorHelpers.wrapSignatureError(e.getMessage(), e);
        }
    }
}
