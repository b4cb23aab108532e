/*
 * Holds one shared PreconditionChecks instance, created when the class initializes.
 */
package app.core;

public abstract class PreconditionHolder {
    public static final PreconditionChecks checks = new PreconditionChecks();
}
