/*
 * Provides static string helpers: null-tolerant case-insensitive equality, replacement of every
 * occurrence of a substring, and a prefix test.
 */
package app.core;

public abstract class StringUtil extends NumberParser {
    public static boolean equalsIgnoreCaseSafe(String str, String str2) {
        // Two nulls are equal, and a null never equals a non-null string.
        if (str == null) {return str2 == null;}
        return str.equalsIgnoreCase(str2);
    }

    public static String replaceAll(String text, String find, String replacement) {
        String tok = find;
        int index = StringUtils.indexOf(0, text, tok, false);
        if (index < 0) {return text;}
        int tokLen = tok.length();
        // The initial capacity assumes a single replacement; a negative value can only come from
        // int overflow and throws OutOfMemoryError.
        int capacity = replacement.length() + (text.length() - tokLen);
        if (capacity < 0) {throw new OutOfMemoryError();}
        StringBuilder sb = new StringBuilder(capacity);
        int copyFrom = 0;
        do {
            sb = sb.append(text, copyFrom, index).append(replacement);
            copyFrom = index + tokLen;
            if (index >= text.length()) {break;}
            // The search resumes past the match, and an empty token advances by one so the loop
            // never revisits the same index.
            index = StringUtils.indexOf(index + (tokLen >= 1 ? tokLen : 1), text, tok, false);
        } while (index > 0);
        sb = sb.append(text, copyFrom, text.length());
        return sb.toString();
    }

    public static boolean startsWithStr(String text, String str) {
        return text.startsWith(str);
    }
}
