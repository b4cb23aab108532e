package app.core;

import java.util.Locale;

/** Byte counts in decimal units for the storage test's verdicts: "512 MB", "3.2 GB", "1.50 TB". */
public final class SizeFormatter {
    public static String formatSize(long bytes) {
        double d = bytes;
        if (d >= 1e12) {
            return String.format(Locale.US, "%.2f TB", d / 1e12);
        }
        if (d >= 1e9) {
            return String.format(Locale.US, "%.1f GB", d / 1e9);
        }
        return String.format(Locale.US, "%.0f MB", d / 1e6);
    }
}
