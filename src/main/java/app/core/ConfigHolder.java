/*
 * Holds one ShizukuManager reference in a final field and nothing else.
 */
package app.core;

public final class ConfigHolder {
    public final ShizukuManager holder;

    public ConfigHolder(ShizukuManager shizukuManager) {
        this.holder = shizukuManager;
    }
}
