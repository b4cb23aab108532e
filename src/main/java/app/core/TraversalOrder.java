package app.core;

/**
 * The order of a file walk: a directory before its entries, or after them (which deleting needs).
 */
public enum TraversalOrder {
    TOP_DOWN,
    BOTTOM_UP
}
