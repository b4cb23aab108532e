/*
 * Implements an X509TrustManager that passes chain checks to the platform's default trust manager,
 * which is looked up once at construction. A chain the platform rejects has its
 * CertificateException rethrown as an unchecked IllegalArgumentException, with the original
 * exception as the cause. getAcceptedIssuers returns a new empty array for every mode.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    public final byte mode;
    private final X509TrustManager platformTrust;

    public TrustAllManager(byte mode) {
        this.mode = mode;
        this.platformTrust = platformTrustManager();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            factory.init((KeyStore) null);
            // The first X509 manager the factory offers is used. If none exists, or the setup
            // throws, an IllegalStateException is thrown and construction fails.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    // Checks the client chain against the platform's default trust store.
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            this.platformTrust.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // These overrides declare no checked exceptions, so a rejection has to leave as an
            // unchecked exception.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // Checks the server chain against the platform's default trust store.
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            this.platformTrust.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        switch (this.mode) {
            case 0:
                return new X509Certificate[0];
            default:
                return new X509Certificate[0];
        }
    }

    private final void recordClientAlert(X509Certificate[] chain, String authType) {
    }

    private final void recordClientChain(X509Certificate[] chain, String authType) {
    }

    private final void recordServerAlert(X509Certificate[] chain, String authType) {
    }

    private final void recordServerChain(X509Certificate[] chain, String authType) {
    }
}
