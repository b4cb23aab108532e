/*
 * Four distinct shared instances of Verdict, named good, bad, warn and skip, with no state of
 * their own.
 */
package app.core;

public final class Verdict extends LicenseResult {
    public static final Verdict good = new Verdict();
    public static final Verdict bad = new Verdict();
    public static final Verdict warn = new Verdict();
    public static final Verdict skip = new Verdict();
}
