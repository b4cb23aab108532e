package app.core;

import java.util.Locale;

/**
 * The locale time texts are formatted in: digits must be ASCII whatever the device locale.
 */
public final class TimeLocale {
    public static final Locale DEFAULT = Locale.US;
}
