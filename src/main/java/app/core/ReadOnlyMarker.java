package app.core;

/**
 * Has no members; it marks the read-only iterators and lists, whose remove is not supported.
 */
public interface ReadOnlyMarker {
}
