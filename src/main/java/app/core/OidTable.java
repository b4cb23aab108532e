/*
 * Holds two object identifiers as shared interface constants.
 */
package app.core;

public interface OidTable {
    public static final ObjectIdentifier firstOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    public static final ObjectIdentifier secondOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
