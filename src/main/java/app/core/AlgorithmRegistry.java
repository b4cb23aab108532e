/*
 * Keeps a table from upper-cased signature names to OID strings. find turns a name into an
 * AlgorithmId, and nameOf scans the same table the other way, by OID.
 */
package app.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Signature algorithm names to their AlgorithmIdentifiers (RSA ones carry a NULL parameter).
 */
public final class AlgorithmRegistry {
    static final Map<String, String> OIDS = new HashMap<>();

    static {
        OIDS.put("SHA256WITHRSA", "1.2.840.113549.1.1.11");
        OIDS.put("SHA384WITHRSA", "1.2.840.113549.1.1.12");
        OIDS.put("SHA512WITHRSA", "1.2.840.113549.1.1.13");
        OIDS.put("SHA256WITHECDSA", "1.2.840.10045.4.3.2");
    }

    public static AlgorithmId find(String name) {
        // Lookup ignores case: "sha256WithRSA" becomes "SHA256WITHRSA" before the get.
        String key = name.toUpperCase(Locale.ROOT);
        String oid = OIDS.get(key);
        if (oid == null) {
            throw new IllegalArgumentException("Unknown signature type requested: " + name);
        }
        // The ECDSA entry gets no parameter, so its sequence holds only the OID.
        return new AlgorithmId(new ObjectIdentifier(oid), key.endsWith("WITHRSA") ? NullValue.INSTANCE : null);
    }

    /** The JCA name for an algorithm id, or null. */
    public static String nameOf(AlgorithmId id) {
        // This is a linear scan, and it returns the upper-cased table key, not the caller's
        // spelling.
        for (Map.Entry<String, String> e : OIDS.entrySet()) {
            if (e.getValue().equals(id.oid.id)) {
                return e.getKey();
            }
        }
        return null;
    }
}
