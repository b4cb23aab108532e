package app.core;

/**
 * How one compatibility check came out. CheckCatalog.statusLabel and priority read the ordinal,
 * so the order is fixed: OK, UNPLUG, ALLOW, NOT_CONNECTED, MISSING, NEEDS_CONNECTION.
 */
public enum Status {
    /** Reads; the item carries its value and unit. */
    OK,
    /** Readable only while the charger is unplugged. */
    UNPLUG,
    /** Needs a permission the user can grant. */
    ALLOW,
    /** The privileged shell connection itself is not set up. */
    NOT_CONNECTED,
    /** This phone does not report it. */
    MISSING,
    /** Reads only through the privileged shell, which is not connected. */
    NEEDS_CONNECTION;

    public static final EnumList ENTRIES = new EnumList(values());
}
