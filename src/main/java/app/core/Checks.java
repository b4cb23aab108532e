package app.core;

/**
 * A small bag of checks under the name some screens call; each member delegates to its owner.
 */
public final class Checks {
    private Checks() {
    }

    // --- A6 licence/Pro: the second Pro condition (GameRunRefreshTask's name for it) ---
    public static boolean isVerified(android.content.Context context) {
        return ProAccess.isVerified(context);
    }
}
