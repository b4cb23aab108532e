/*
 * Builds, once at class load, an ordinal-indexed table that gives case numbers 1, 2 and 3 to Stage
 * ordinals 0, 3 and 5; every other ordinal keeps 0.
 */
package app.core;

public abstract class StageSwitchMap {
    // Case numbers for Stage values, indexed by ordinal.
    public static final int[] SWITCH_MAP;

    static {
        int[] map = new int[Stage.values().length];
        try {
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[5] = 3;
        } catch (NoSuchFieldError e) {
        }
        SWITCH_MAP = map;
    }
}
