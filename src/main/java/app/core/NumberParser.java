/*
 * Parses base-10 text into an Integer or a Long without throwing, and returns null for empty,
 * sign-only, non-digit or out-of-range input. Both methods take an optional leading sign, then
 * fold the digits into a negative accumulator. Each multiply and add is checked against a limit
 * first, and the result is negated at the end unless the sign was minus.
 */
package app.core;

public abstract class NumberParser extends DoubleParser {
    /**
     * str must be non-null because its length is read directly. "2147483647" parses, while
     * "2147483648" returns null: with the positive limit -2147483647, the last step computes
     * -2147483640, which is below limit + 8 = -2147483639.
     */
    public static Integer parseIntOrNull(String str) {
        BaseFileEntry.checkRadix(10);
        int length = str.length();
        if (length != 0) {
            // Digits are accumulated as a negative number so that the minimum value fits.
            int result = 0;
            char firstChar = str.charAt(0);
            int limit = -2147483647;
            int index;
            boolean negative;
            // A character below '0' is valid only as a leading sign, and a sign on its own gives
            // null.
            if (firstChar < '0') {
                index = 1;
                if (length == 1) {
                    return null;
                }
                if (firstChar != '+') {
                    if (firstChar != '-') {
                        return null;
                    }
                    limit = Integer.MIN_VALUE;
                    negative = true;
                } else {
                    negative = false;
                }
            } else {
                negative = false;
                index = 0;
            }
            // This is a coarse first bound. Once the accumulator passes it, the exact bound limit
            // / 10 replaces it, and passing that too means the next multiply would overflow.
            int limitBeforeMultiply = -59652323;
            while (index < length) {
                // Character.digit also accepts decimal digits from other Unicode scripts, not just
                // ASCII.
                int digit = Character.digit((int) str.charAt(index), 10);
                if (digit < 0) {
                    return null;
                }
                if (result < limitBeforeMultiply) {
                    if (limitBeforeMultiply != -59652323) {
                        return null;
                    }
                    limitBeforeMultiply = limit / 10;
                    if (result < limitBeforeMultiply) {
                        return null;
                    }
                }
                int multiplied = result * 10;
                if (multiplied < limit + digit) {
                    return null;
                }
                result = multiplied - digit;
                index++;
            }
            if (negative) {
                return Integer.valueOf(result);
            }
            return -result;
        }
        return null;
    }

    /**
     * Uses the same method as parseIntOrNull with long bounds. "-9223372036854775808" parses
     * because a minus sign lowers the limit to Long.MIN_VALUE.
     */
    public static Long parseLongOrNull(String str) {
        BaseFileEntry.checkRadix(10);
        int length = str.length();
        if (length != 0) {
            // Digits are accumulated as a negative number so that the minimum value fits.
            int index = 0;
            char firstChar = str.charAt(0);
            long limit = -9223372036854775807L;
            boolean negative;
            if (firstChar < '0') {
                negative = true;
                if (length == 1) {
                    return null;
                }
                if (firstChar != '+') {
                    if (firstChar != '-') {
                        return null;
                    }
                    limit = Long.MIN_VALUE;
                    index = 1;
                } else {
                    negative = false;
                    index = 1;
                }
            } else {
                negative = false;
            }
            long result = 0L;
            long limitBeforeMultiply = -256204778801521550L;
            while (index < length) {
                int digit = Character.digit((int) str.charAt(index), 10);
                if (digit < 0) {
                    return null;
                }
                if (result < limitBeforeMultiply) {
                    if (limitBeforeMultiply != -256204778801521550L) {
                        return null;
                    }
                    limitBeforeMultiply = limit / 10;
                    if (result < limitBeforeMultiply) {
                        return null;
                    }
                }
                long multiplied = result * 10;
                long digitValue = (long) digit;
                if (multiplied < limit + digitValue) {
                    return null;
                }
                result = multiplied - digitValue;
                index++;
            }
            if (negative) {
                return Long.valueOf(result);
            }
            return Long.valueOf(-result);
        }
        return null;
    }
}
