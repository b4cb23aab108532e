package app.core;

/**
 * Another name for PhoneChecks' equality and lateinit helpers; the members delegate there.
 */
public final class Checks {
    private Checks() {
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
