package app.core;

/**
 * The "no result" value that actions and dispatchers return. It is UpdateManager's kind 2 (whose
 * toString is "kotlin.Unit"), so both names give the same object.
 */
public final class UnitValue {
    public static final UpdateManager INSTANCE = UpdateManager.VARIANT_TWO;

    private UnitValue() {
    }
}
