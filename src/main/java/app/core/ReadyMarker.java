/*
 * An empty interface: implementing it adds no methods, only the type.
 */
package app.core;

public interface ReadyMarker {
}
