/*
 * Key manager for TLS client authentication that always offers one fixed certificate and private
 * key. Every client alias query answers "key", whatever key types, issuers, socket or engine are
 * given. getCertificateChain and getPrivateKey ignore the alias, so the peer receives this single
 * certificate as the whole chain. Server alias queries return null, so the manager supplies
 * nothing when the local side acts as the TLS server.
 */
package app.core;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public final class SingleKeyManager extends X509ExtendedKeyManager {
    public final X509Certificate certificate;
    public final PrivateKey privateKey;

    public SingleKeyManager(X509Certificate cert, PrivateKey key) {
        super();
        this.certificate = cert;
        this.privateKey = key;
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return "key";
    }

    @Override // javax.net.ssl.X509ExtendedKeyManager
    public final String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
        return "key";
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override // javax.net.ssl.X509KeyManager
    public final X509Certificate[] getCertificateChain(String alias) {
        // A new one-element array is built on each call, with no intermediate certificates.
        return new X509Certificate[]{this.certificate};
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[]{"key"};
    }

    @Override // javax.net.ssl.X509KeyManager
    public final PrivateKey getPrivateKey(String alias) {
        return this.privateKey;
    }

    @Override // javax.net.ssl.X509KeyManager
    public final String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
