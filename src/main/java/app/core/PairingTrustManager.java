package app.core;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every peer chain. adbd's pairing and connect ports present a self-signed certificate that
 * no trust store knows; the pairing code (SPAKE2) and the paired key are what authenticate them.
 */
public final class PairingTrustManager implements X509TrustManager {
    public final byte mode;

    public PairingTrustManager(byte mode) {
        this.mode = mode;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
