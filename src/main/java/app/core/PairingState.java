/*
 * Steps of a pairing flow, from not paired to ready or failed.
 */
package app.core;

public enum PairingState {
    NOT_PAIRED,
    NEEDS_WIRELESS_DEBUGGING,
    IDLE,
    WORKING,
    READY,
    FAILED
}
