package app.core;

/**
 * How the FPS overlay lays out its values: a one-line pill or a column.
 */
public enum LayoutMode {
    PILL,
    COLUMN
}
