package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers with Kotlin's string semantics (trim by whitespace, split keeping empty parts,
 * indexOf with ignore-case). It extends StringUtil so that the whole StringUtil, NumberParser and
 * DoubleParser chain is reachable under this name.
 */
public abstract class StringUtils extends StringUtil {
    /** Kotlin's whitespace: Java whitespace or a Unicode space separator. */
    private static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end >= start && isWhitespace(text.charAt(end))) {
            end--;
        }
        return text.subSequence(start, end + 1);
    }

    /** True when empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean regionMatches(CharSequence text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        if (otherOffset < 0 || offset < 0 || offset > text.length() - length || otherOffset > other.length() - length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char a = text.charAt(offset + i);
            char b = other.charAt(otherOffset + i);
            if (a == b) {
                continue;
            }
            if (!ignoreCase || (Character.toUpperCase(a) != Character.toUpperCase(b)
                    && Character.toLowerCase(a) != Character.toLowerCase(b))) {
                return false;
            }
        }
        return true;
    }

    /** The first index at or after start where find occurs, or -1. */
    public static int indexOf(int start, CharSequence text, String find, boolean ignoreCase) {
        if (!ignoreCase && text instanceof String) {
            return ((String) text).indexOf(find, Math.max(start, 0));
        }
        for (int i = Math.max(start, 0); i <= text.length() - find.length(); i++) {
            if (regionMatches(text, i, find, 0, find.length(), ignoreCase)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(String text, char c) {
        return text.indexOf(c);
    }

    /** The index of the first match of find from index on; callers compare it with index. */
    public static int matchAt(int index, CharSequence text, String find, boolean ignoreCase) {
        return indexOf(index, text, find, ignoreCase);
    }

    /** The first index at or after start of any of the chars, or -1. */
    public static int indexOfAny(CharSequence text, char[] chars, int start) {
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char d : chars) {
                if (c == d) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return indexOf(0, text, other.toString(), ignoreCase) >= 0;
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        return regionMatches(text, 0, prefix, 0, prefix.length(), true);
    }

    /**
     * Splits at each of the delimiter chars, keeping empty parts, into at most limit parts (0 = no
     * limit). The int mask is the compiled default-argument mask: bit 4 means the limit was not
     * given. SourceChoiceAction finds the delimiters, MatchIterator cuts the ranges.
     */
    public static List split(CharSequence text, char[] delimiters, int limit, int mask) {
        if ((mask & 4) != 0) {
            limit = 0;
        }
        PatternInput input = new PatternInput(text, limit, new SourceChoiceAction(delimiters, (byte) 1));
        ArrayList<String> parts = new ArrayList<>(10);
        for (Object range : new ChartSeriesIterable(input)) {
            IndexRange r = (IndexRange) range;
            parts.add(text.subSequence(r.first, r.last + 1).toString());
        }
        return parts;
    }

    /** The lines of the text, split at \r\n, \n or \r (by LineIterator). */
    public static List lines(CharSequence text) {
        return SequenceUtils.toList(new IterableWrapper(text, (byte) 2));
    }

    /** The part before the first delimiter, or the whole text when there is none. */
    public static String substringBefore(String text, char delimiter) {
        int at = text.indexOf(delimiter);
        return at < 0 ? text : text.substring(0, at);
    }

    public static String stripPrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** The first n chars (all of a shorter text). */
    public static String take(int n, String text) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }

    /** The text without its last char (empty stays empty). */
    public static String dropLastChar(String text) {
        return text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    /** A split limit must not be negative. */
    public static void checkBounds(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }

}
