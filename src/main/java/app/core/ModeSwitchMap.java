/*
 * Maps Surface ordinals to switch case numbers: ordinal 0 to case 1, ordinal 3 to case 2, and
 * every other ordinal to 0.
 */
package app.core;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$app$core$Surface;

    static {
        int[] mapping = new int[Surface.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$core$Surface = mapping;
    }
}
