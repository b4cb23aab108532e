package app.core;

/**
 * Declaration order fixes ordinal() and compareTo results.
 */
public enum HeadTrackingMode {
    AUTO,
    HANDS,
    LOOK
}
