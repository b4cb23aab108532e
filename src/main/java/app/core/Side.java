/*
 * Two-valued enum with LEFT at ordinal 0 and RIGHT at ordinal 1.
 */
package app.core;

public enum Side {
    LEFT,
    RIGHT;
}
