/*
 * Names five service states, from NOT_INSTALLED through READY.
 */
package app.core;

public enum ServiceState {
    NOT_INSTALLED,
    NOT_RUNNING,
    NO_PERMISSION,
    CONNECTING,
    READY
}
