/*
 * Gathers extensions keyed by OID, keeps their insertion order in a separate vector, and copies
 * both into a new Extensions on build.
 */
package app.core;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects extensions in the order they are added; build() makes the Extensions.
 */
public final class ExtensionsBuilder {
    public final Hashtable extensions = new Hashtable();
    public final Vector order = new Vector();

    public void addExtension(ObjectIdentifier oid, boolean critical, Encodable value) throws IOException {
        // A repeated OID is rejected before anything is recorded, so the table and the order stay
        // in step.
        if (extensions.containsKey(oid)) {
            throw new IllegalArgumentException("extension " + oid + " already added");
        }
        order.addElement(oid);
        // The value is encoded to bytes when it is added and wrapped as the extnValue OCTET
        // STRING.
        extensions.put(oid, new Extension(oid, critical, new Octets(value.toBytes())));
    }

    public Extensions build() {
        Extensions built = new Extensions();
        // Both are copied, so later adds to this builder leave an already built Extensions
        // unchanged.
        built.extensionTable = new Hashtable(extensions);
        built.ordering = new Vector(order);
        return built;
    }
}
