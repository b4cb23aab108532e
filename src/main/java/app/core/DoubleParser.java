package app.core;

public abstract class DoubleParser extends AbstractEncodable {
    public static final boolean isParsableDouble(String text) {
        int end = text.length() - 1;
        int index = 0;
        // The loop only steps over leading blanks; once a non-blank is found, every path returns.
        while (index <= end) {
            if (text.charAt(index) <= ' ') {
                index++;
                continue;
            }
            while (end > index && text.charAt(end) <= ' ') {
                end--;
            }
            if (text.charAt(index) == '+' || text.charAt(index) == '-') {
                index++;
            }
            if (index > end) {
                return false;
            }
            boolean isHex;
            if (text.charAt(index) == '0') {
                int next = index + 1;
                // A lone zero after the optional sign, such as "-0", is accepted at once.
                if (next > end) {
                    return true;
                }
                // ORing with a space folds an ASCII letter to lower case, so 120 matches both x
                // and X.
                if ((text.charAt(next) | ' ') == 120) {
                    index += 2;
                    int digitsEnd;
                    for (digitsEnd = index; digitsEnd <= end; digitsEnd++) {
                        char ch = text.charAt(digitsEnd);
                        // Subtracting and masking to 16 bits makes characters below the range wrap
                        // to large values, so one unsigned comparison tests 0-9, and another tests
                        // a-f after case folding.
                        if (((ch - '0') & 65535) >= 10 && (((ch | ' ') - 'a') & 65535) >= 6) {
                            break;
                        }
                    }
                    boolean hasDigits = index != digitsEnd;
                    if (digitsEnd <= end) {
                        boolean hasFraction;
                        if (text.charAt(digitsEnd) == '.') {
                            digitsEnd++;
                            for (index = digitsEnd; index <= end; index++) {
                                char ch = text.charAt(index);
                                if (((ch - '0') & 65535) >= 10 && (((ch | ' ') - 'a') & 65535) >= 6) {
                                    break;
                                }
                            }
                            hasFraction = digitsEnd != index;
                        } else {
                            index = digitsEnd;
                            hasFraction = false;
                        }
                        // A hex mantissa needs digits before or after the point, so "0x." and
                        // "0xp1" fail.
                        if (!hasDigits && !hasFraction) {
                            index = -1;
                        }
                    } else {
                        // a hex number needs a binary exponent
                        index = -1;
                    }
                    if (index == -1 || index > end) {
                        return false;
                    }
                    isHex = true;
                } else {
                    isHex = false;
                }
            } else {
                isHex = false;
            }
            if (!isHex) {
                int digitsEnd;
                // This loop reads decimal integer digits; a fraction may follow, so "1.", ".5" and
                // "1.5" all pass.
                for (digitsEnd = index; digitsEnd <= end && ((text.charAt(digitsEnd) - '0') & 65535) < 10; digitsEnd++) {
                }
                boolean hasDigits = index != digitsEnd;
                if (digitsEnd > end) {
                    index = digitsEnd;
                } else {
                    boolean hasFraction;
                    if (text.charAt(digitsEnd) == '.') {
                        digitsEnd++;
                        for (index = digitsEnd; index <= end && ((text.charAt(index) - '0') & 65535) < 10; index++) {
                        }
                        hasFraction = digitsEnd != index;
                    } else {
                        index = digitsEnd;
                        hasFraction = false;
                    }
                    if (!hasDigits && !hasFraction) {
                        String name;
                        // With no digits, the rest must be exactly three characters matching NaN
                        // or eight matching Infinity. For example, "-Infinity" has index 1 and end
                        // 8.
                        if (end == index + 2) {
                            name = "NaN";
                        } else if (end == index + 7) {
                            name = "Infinity";
                        } else {
                            name = null;
                        }
                        if (name != null && StringUtils.matchAt(index, text, name, false) == index) {
                            // Moving index past end makes the check below return true.
                            index = end + 1;
                        } else {
                            index = -1;
                        }
                    }
                }
                if (index == -1) {
                    return false;
                }
                if (index > end) {
                    return true;
                }
            }
            // The exponent marker must be p/P (112) for hex or e/E (101) for decimal. Otherwise
            // the only other decimal ending is a single final f/F (102) or d/D (100). For example,
            // "1.5f" stops at index 3 on 'f', and 4 > end.
            int expIndex = index + 1;
            int ch3 = text.charAt(index) | ' ';
            if (ch3 != (isHex ? 112 : 101)) {
                return !isHex && (ch3 == 102 || ch3 == 100) && expIndex > end;
            }
            // A marker or sign with nothing after it, as in "1e" or "1e+", is rejected.
            if (expIndex > end) {
                return false;
            }
            if (text.charAt(expIndex) == '+' || text.charAt(expIndex) == '-') {
                expIndex = index + 2;
                if (expIndex > end) {
                    return false;
                }
            }
            while (expIndex <= end) {
                if (((text.charAt(expIndex) - '0') & 65535) < 10) {
                    expIndex++;
                    continue;
                }
                // A non-digit in the exponent is accepted only as the last character when it is f
                // or d, as in "2e3d" or "0x1p3f".
                if (expIndex == end) {
                    int suffix = text.charAt(expIndex) | ' ';
                    return suffix == 102 || suffix == 100;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the parsed value, or null when the shape check rejects the text or parseDouble still
     * throws NumberFormatException.
     */
    public static Double toDoubleOrNull(String value) {
        Double d;
        try {
            if (isParsableDouble(value)) {
                d = Double.valueOf(Double.parseDouble(value));
            } else {
                d = null;
            }
            return d;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
