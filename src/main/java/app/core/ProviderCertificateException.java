/*
 * A CertificateException whose getCause() returns the public providerException field instead of
 * the standard cause, so the cause stays null until that field is assigned.
 */
package app.core;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public final class ProviderCertificateException extends CertificateException {
    public NoSuchProviderException providerException;

    @Override
    public final Throwable getCause() {
        return this.providerException;
    }

    public ProviderCertificateException(String message) {
        super(message);
    }
}
