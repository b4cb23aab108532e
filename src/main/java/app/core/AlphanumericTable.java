package app.core;

import java.nio.charset.Charset;

/**
 * The QR code's alphanumeric alphabet (0-9, A-Z, space $ % * + - . / :), the Shift_JIS kanji test,
 * and whether a bit count fits a version's data capacity.
 */
public abstract class AlphanumericTable {
    /** Code of each char below '`', or -1 for chars outside the alphabet. */
    public static final int[] codes = new int[96];

    static {
        java.util.Arrays.fill(codes, -1);
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        for (int i = 0; i < alphabet.length(); i++) {
            codes[alphabet.charAt(i)] = i;
        }
    }

    /** True when the text is one double-byte Shift_JIS kanji, which kanji mode can hold. */
    public static boolean isAlphanumeric(String text) {
        try {
            byte[] bytes = text.getBytes(Charset.forName("Shift_JIS"));
            if (bytes.length == 0 || bytes.length % 2 != 0) {
                return false;
            }
            for (int i = 0; i < bytes.length; i += 2) {
                int first = bytes[i] & 0xFF;
                if ((first < 0x81 || first > 0x9F) && (first < 0xE0 || first > 0xEB)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether that many bits fit the version's data codewords at this level. */
    public static boolean fits(int bits, QrVersion version, ErrorCorrectionLevel level) {
        return QrMatrix.dataCodewords(version, level) >= (bits + 7) / 8;
    }
}
