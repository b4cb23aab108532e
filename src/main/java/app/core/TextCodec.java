/*
 * Static text helpers. Bytes and chars convert one to one using only the low 8 bits. Case changes
 * affect ASCII letters only and leave other characters untouched. A UTF-8 encoder works over
 * UTF-16 char arrays. The static block reads the line separator through a privileged action and,
 * if that throws, tries formatting %n instead.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AccessController;

public abstract class TextCodec {
    public static final int initFlag;

    static {
        initFlag = 0;
        try {
            String lineSep = (String) AccessController.doPrivileged(new PropertyAction());
        } catch (Exception e) {
            // No privilege to read the property directly; try the formatter instead.
            try {
                String.format("%n");
            } catch (Exception e1) {
                // No privilege to format either.
            }
        }
    }

    public static String bytesToString(byte[] bytes) {
        int size = bytes.length;
        char[] chars = new char[size];
        for (int i = 0; i != size; i++) {
            // Each byte is masked to 0–255 before widening, so byte -1 becomes U+00FF rather than
            // U+FFFF.
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return new String(chars);
    }

    public static byte[] stringToBytes(String value) {
        int size = value.length();
        byte[] bytes = new byte[size];
        for (int i = 0; i != size; i++) {
            // The cast keeps only the low 8 bits: U+00E9 gives 0xE9 and U+20AC gives 0xAC, so
            // characters above U+00FF do not round-trip.
            bytes[i] = (byte) value.charAt(i);
        }
        return bytes;
    }

    public static String toLowerAscii(String str) {
        char[] chars = str.toCharArray();
        boolean changed = false;
        int i = 0;
        while (i != chars.length) {
            char ch = chars[i];
            if ('A' <= ch && 'Z' >= ch) {
                chars[i] = (char) (ch + 'a' - 'A');
                changed = true;
            }
            i++;
        }
        // When no letter changed, the original instance is returned and no copy is made.
        if (changed) {
            return new String(chars);
        }
        return str;
    }

    public static void writeUtf8(char[] text, ByteArrayOutputStream out) throws IOException {
        int i = 0;
        while (i < text.length) {
            char ch = text[i];
            // Two-byte example: 'é' (U+00E9) is below 0x800 and becomes 0xC3 0xA9.
            if (ch < 0x80) {
                out.write(ch);
            } else if (ch < 0x800) {
                out.write(0xc0 | (ch >> 6));
                out.write(0x80 | (ch & 0x3f));
            } else if (ch < 0xd800 || ch > 0xdfff) {
                // Three bytes cover the rest of the Basic Multilingual Plane outside the surrogate
                // range: U+20AC gives 0xE2 0x82 0xAC.
                out.write(0xe0 | (ch >> 12));
                out.write(0x80 | ((ch >> 6) & 0x3f));
                out.write(0x80 | (ch & 0x3f));
            } else {
                // A surrogate takes the next char as its partner. If it is the last char, or the
                // first char is above 0xDBFF, throwIllegalState is called with "invalid UTF-16
                // codepoint".
                i++;
                if (i >= text.length) {
                    ThrowUtil.throwIllegalState("invalid UTF-16 codepoint");
                    break;
                }
                char ch2 = text[i];
                if (ch > 0xdbff) {
                    ThrowUtil.throwIllegalState("invalid UTF-16 codepoint");
                    break;
                }
                // For example, U+1F600 arrives as D83D DE00; ((0x3D << 10) | 0x200) + 0x10000 =
                // 0x1F600, which is written as F0 9F 98 80.
                int codePoint = ((ch & 0x03ff) << 10 | (ch2 & 0x03ff)) + 0x10000;
                out.write(0xf0 | (codePoint >> 18));
                out.write(0x80 | ((codePoint >> 12) & 0x3f));
                out.write(0x80 | ((codePoint >> 6) & 0x3f));
                out.write(0x80 | (codePoint & 0x3f));
            }
            // Moves past the current char; the surrogate branch has already moved once for the
            // partner.
            i++;
        }
    }

    /**
     * Mirrors toLowerAscii: only a–z shift by 32, so characters such as 'ß' or 'é' are returned
     * unchanged.
     */
    public static String toUpperAscii(String str) {
        char[] chars = str.toCharArray();
        boolean changed = false;
        int i = 0;
        while (i != chars.length) {
            char ch = chars[i];
            if ('a' <= ch && 'z' >= ch) {
                chars[i] = (char) (ch - ('a' - 'A'));
                changed = true;
            }
            i++;
        }
        if (changed) {
            return new String(chars);
        }
        return str;
    }
}
