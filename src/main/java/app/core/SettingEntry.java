/*
 * Holds a FileKind together with an enabled flag; both are fixed at construction.
 */
package app.core;

public final class SettingEntry extends BaseProbe {
    public final FileKind value;
    public final boolean enabled;

    public SettingEntry(FileKind fileKind, boolean enabled) {
        this.value = fileKind;
        this.enabled = enabled;
    }
}
