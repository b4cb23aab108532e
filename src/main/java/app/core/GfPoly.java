/*
 * Represents a polynomial over a GaloisField, storing coefficients from the highest degree down to
 * the constant term. The constructor normalizes the array so its first entry is nonzero unless the
 * polynomial is zero. That makes degree() the array length minus one and isZero() a check of the
 * first entry alone. add combines two polynomials of the same field term by term. toString prints
 * the terms, writing coefficients as powers of a taken from the field's logTable.
 */
package app.core;

public final class GfPoly {
    public final GaloisField field;
    public final int[] coefficients;

    public GfPoly(GaloisField gf, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = gf;
        int len = coefficients.length;
        // Arrays of one element, or with a nonzero leading entry, are stored as given, without a
        // copy.
        if (len <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
            return;
        }
        int i = 1;
        while (i < len && coefficients[i] == 0) {
            i++;
        }
        // All-zero input collapses to the single-entry zero polynomial {0}; otherwise leading
        // zeros are dropped, e.g. {0, 0, 3, 5} becomes {3, 5}.
        if (i == len) {
            this.coefficients = new int[]{0};
            return;
        }
        int[] res = new int[len - i];
        this.coefficients = res;
        System.arraycopy(coefficients, i, res, 0, res.length);
    }

    public final GfPoly add(GfPoly other) {
        GaloisField otherField = other.field;
        GaloisField thisField = this.field;
        if (!thisField.equals(otherField)) {
            ThrowUtil.throwIllegalArgument("GenericGFPolys do not have same GenericGF field");
            return null;
        }
        // Adding zero returns the other operand object itself rather than a new polynomial.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] largerCoefficients = other.coefficients;
        int[] smallerCoefficients = this.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = largerCoefficients;
            largerCoefficients = smallerCoefficients;
            smallerCoefficients = temp;
        }
        // Sums align at the constant end: the larger array's extra high-order entries are copied,
        // and the overlap is XORed. E.g. {1, 2, 3} plus {4, 5}: lengthDiff is 1, result {1, 2 XOR
        // 4, 3 XOR 5} = {1, 6, 6}.
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
        }
        // The constructor trims leading zeros the XOR produced, e.g. {3, 5} plus {3, 1} gives {0,
        // 4}, stored as {4}.
        return new GfPoly(thisField, sumDiff);
    }

    public final int degree() {
        return this.coefficients.length - 1;
    }

    public final boolean isZero() {
        return this.coefficients[0] == 0;
    }

    public final String toString() {
        if (isZero()) {
            return "0";
        }
        // The buffer starts with room for eight characters per degree.
        StringBuilder result = new StringBuilder(degree() << 3);
        for (int degree = degree(); degree >= 0; degree--) {
            int coefficient2 = this.coefficients[(this.coefficients.length - 1) - degree];
            if (coefficient2 != 0) {
                if (coefficient2 < 0) {
                    if (degree == degree()) {
                        result.append("-");
                    } else {
                        result.append(" - ");
                    }
                    coefficient2 = -coefficient2;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }
                // A coefficient of 1 is omitted before x terms but printed for the constant term;
                // other coefficients print as a power of a. E.g. a coefficient whose logTable
                // entry is 3, at degree 2, prints a^3x^2.
                if (degree == 0 || coefficient2 != 1) {
                    GaloisField gf = this.field;
                    if (coefficient2 == 0) {
                        throw new IllegalArgumentException();
                    }
                    int alphaPower = gf.logTable[coefficient2];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
