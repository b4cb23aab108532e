/*
 * Holds one ShizukuManager reference, set once at construction.
 */
package app.core;

public final class ShizukuManagerHolder {
    public final ShizukuManager source;

    public ShizukuManagerHolder(ShizukuManager source) { this.source = source; }
}
