package app.core;

/**
 * The "no result" value that actions and dispatchers return (Kotlin's Unit). UpdateManager's kind 2
 * plays the same part for the older dispatchers; both print as "kotlin.Unit". The kind only tells
 * instances made for other uses apart, such as ShellProvider's lock object.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue((byte) 0);

    public final byte kind;

    public UnitValue(byte kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
