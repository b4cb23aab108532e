package app.core;

/**
 * Stores the tag picked in the report's tag editor into its holder. Kinds 0 (graphics) and 1 (FPS
 * setting) keep the text; kind 2 turns "Cooler on"/"No cooler" into a Boolean (null clears it).
 */
public final class SettingWriter implements Transformer {
    public final RegexHolder holder;
    public final byte kind;

    public SettingWriter(RegexHolder holder, byte kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object picked) {
        if (kind == 2) {
            holder.value = picked == null ? null : Boolean.valueOf("Cooler on".equals(picked));
        } else {
            holder.value = picked;
        }
        return UnitValue.INSTANCE;
    }
}
