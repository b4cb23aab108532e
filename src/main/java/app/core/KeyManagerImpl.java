/*
 * Supplies one fixed client key pair from a KeyHolder to a TLS handshake. chooseClientAlias
 * returns the single alias "key" when the peer accepts RSA. getCertificateChain and getPrivateKey
 * then hand out the holder's certificate and private key for that alias only. Every server-side or
 * listing method returns null, so this manager cannot act as a server key source.
 */
package app.core;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Key manager that offers a single client key under the alias "key".
 */
public final class KeyManagerImpl extends X509ExtendedKeyManager {
    public final KeyHolder keyHolder;

    // Public constructor
    public KeyManagerImpl(KeyHolder keyHolder) {
        this.keyHolder = keyHolder;
    }

    // ──────────────────────────────────────────────────────────────────────────────
    // Client-side key alias selection
    // ──────────────────────────────────────────────────────────────────────────────

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // keyTypes must be non-null, and each entry must be non-null because equals is called on
        // it; the first "RSA" found wins.
        for (String keyType : keyTypes) {
            if (keyType.equals("RSA")) {
                return "key";
            }
        }
        // Returning null tells the handshake that no client certificate is offered.
        return null;
    }

    // Server-side alias selection
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        // Always null, so no server alias is ever chosen.
        return null;
    }

    // ──────────────────────────────────────────────────────────────────────────────
    // Certificate chain and key retrieval
    // ──────────────────────────────────────────────────────────────────────────────

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        if ("key".equals(alias)) {
            // The chain holds only the leaf certificate, cast from the holder's field, so no
            // intermediate certificates are sent.
            return new X509Certificate[]{(X509Certificate) this.keyHolder.certificate};
        }
        return null;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Returns null, not the "key" alias, so callers that enumerate aliases see none.
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        // Any alias other than "key", including null, gets null here.
        if ("key".equals(alias)) {
            return (PrivateKey) this.keyHolder.privateKey;
        }
        return null;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
