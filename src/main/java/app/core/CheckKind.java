/*
 * Three-way choice among the AUTO, HANDS and LOOK check kinds.
 */
package app.core;

public enum CheckKind {
    AUTO,
    HANDS,
    LOOK
}
