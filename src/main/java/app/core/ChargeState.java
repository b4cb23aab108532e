/*
 * Enumerates four charge states: works, charging, draining and unclear.
 */
package app.core;

public enum ChargeState {
    WORKS,
    CHARGING,
    DRAINING,
    UNCLEAR;

    ChargeState() {
    }
}
