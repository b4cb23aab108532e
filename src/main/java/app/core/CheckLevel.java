/*
 * Three levels a check result can take, in this declared order.
 */
package app.core;

public enum CheckLevel {
    OK, WARN, NONE
}
