package app.core;

/**
 * The phone checker's catalogue of checks and its result helpers (same catalogue as PhoneChecks'
 * checklist members). The phone-check area adds the members below.
 */
public final class PhoneChecks2 {
    private PhoneChecks2() {
    }
}
