package app.core;

/**
 * The object PreconditionHolder keeps as its one shared instance. Nothing calls a member of it,
 * so it has none.
 */
public final class PreconditionChecks {
}
