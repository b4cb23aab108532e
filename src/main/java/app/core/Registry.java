package app.core;

/**
 * The registry PostQuantumNames keeps beside its name set; it holds nothing yet.
 */
public final class Registry {
}
