package app.core;

/**
 * Another name for PhoneChecks' equality and lateinit helpers; the members delegate there.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object a, Object b) {
        return PhoneChecks.objectsEqual(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return PhoneChecks.objectsEqual(a, b);
    }

    public static void throwUninitialized(String propertyName) {
        PhoneChecks.throwNotInitialized(propertyName);
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        PhoneChecks.throwNotInitialized(propertyName);
    }

    /** The half-open range from..untilExclusive. */
    public static IntSpan until(int from, int untilExclusive) {
        return PhoneChecks.intRange(from, untilExclusive);
    }

    // --- A6 licence/Pro: the second Pro condition (GameRunRefreshTask's name for it) ---
    public static boolean isVerified(android.content.Context context) {
        return ProAccess.isVerified(context);
    }
}
