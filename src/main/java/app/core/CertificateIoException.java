/*
 * A certificate parsing exception whose getCause reports an IOException held in a public field,
 * null until a caller assigns it.
 */
package app.core;

import java.io.IOException;
import java.security.cert.CertificateParsingException;

public final class CertificateIoException extends CertificateParsingException {
    public IOException ioCause;

    public CertificateIoException(String str) {
        super(str);
    }

    @Override
    public final Throwable getCause() {
        return this.ioCause;
    }
}
