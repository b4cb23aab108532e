/*
 * Two scan directions: from the top down or from the bottom up.
 */
package app.core;

public enum ScanOrder {
    TOP_DOWN,
    BOTTOM_UP
}
