package app.core;

/**
 * A moment marked during a long run: whole seconds since the run started and what was marked.
 * Equality covers both fields, since runs compare their marker lists.
 */
public final class RunMarker {
    public final int sec;
    public final ScenarioKind kind;

    public RunMarker(int sec, ScenarioKind kind) {
        this.sec = sec;
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof RunMarker && sec == ((RunMarker) other).sec && kind == ((RunMarker) other).kind);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(sec) * 31 + kind.hashCode();
    }

    @Override
    public final String toString() {
        return "Marker(sec=" + sec + ", kind=" + kind + ")";
    }
}
