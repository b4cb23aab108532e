package app.core;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The default X.500 name style: the usual attribute short names (CN, O, OU, C, ...) and their
 * OIDs. symbols maps OID to short name for printing; lookupAttribute goes the other way and also
 * takes a dotted OID or "OID.x.y".
 */
public final class NameStyle implements Asn1Type {
    public static final NameStyle INSTANCE = new NameStyle();
    public final Hashtable symbols = new Hashtable();
    public final Hashtable lookup = new Hashtable();

    NameStyle() {
        add("2.5.4.3", "CN");
        add("2.5.4.6", "C");
        add("2.5.4.7", "L");
        add("2.5.4.8", "ST");
        add("2.5.4.10", "O");
        add("2.5.4.11", "OU");
        add("2.5.4.5", "SERIALNUMBER");
        add("2.5.4.9", "STREET");
        add("1.2.840.113549.1.9.1", "E");
        add("0.9.2342.19200300.100.1.25", "DC");
        add("0.9.2342.19200300.100.1.1", "UID");
    }

    void add(String oid, String name) {
        ObjectIdentifier id = new ObjectIdentifier(oid);
        symbols.put(id, name);
        lookup.put(name.toLowerCase(Locale.ROOT), id);
    }

    @Override
    public ObjectIdentifier lookupAttribute(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith("oid.")) {
            return new ObjectIdentifier(name.substring(4));
        }
        if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
            return new ObjectIdentifier(name);
        }
        ObjectIdentifier oid = (ObjectIdentifier) lookup.get(lower);
        if (oid == null) {
            throw new IllegalArgumentException("Unknown object id - " + name + " - passed to distinguished name");
        }
        return oid;
    }
}
