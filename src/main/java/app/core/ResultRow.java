/*
 * One comparison row between two optional readings, from and to. It formats values at zero or one
 * decimal place and computes a delta from the displayed numbers.
 */
package app.core;

import java.util.Arrays;
import java.util.Locale;

public final class ResultRow {
    public final String label;
    public final Double from;
    public final Double to;
    public final boolean digits;  // one decimal when true
    public final int better;
    public final String unit;

    public ResultRow(String label, Double a, Double b, int digits, int better, String unit) {
        this.label = label;
        this.from = a;
        this.to = b;
        // Any nonzero digits argument selects one decimal place; zero selects whole numbers.
        this.digits = digits != 0;
        this.better = better;
        this.unit = unit;
    }

    public final String format(double value) {
        StringBuilder sb = new StringBuilder();
        sb.append("%.");
        sb.append(digits ? 1 : 0);
        sb.append("f");
        
        Object[] args = {Double.valueOf(value)};
        // Locale.US fixes the decimal separator as a dot, which delta relies on because
        // Double.parseDouble does not accept a comma.
        return String.format(Locale.US, sb.toString(), Arrays.copyOf(args, 1));
    }

    public final Double delta() {
        // Returns null when either side is missing. Both values are rounded to their displayed
        // precision before subtracting, so the delta matches what is shown: with one decimal,
        // 59.96 and 60.04 both format as 60.0, giving 0.0 rather than 0.08.
        if (from == null || to == null) return null;

        double d1 = Double.parseDouble(format(to));
        double d2 = Double.parseDouble(format(from));
        return d1 - d2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ResultRow) {
                ResultRow row = (ResultRow) obj;
                // label and unit are dereferenced here and in hashCode, so neither may be null.
                if (label.equals(row.label) && PhoneChecks.objectsEqual(from, row.from)
                        && PhoneChecks.objectsEqual(to, row.to) && digits == row.digits && better == row.better
                        && unit.equals(row.unit)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = label.hashCode() * 31;
        int hashCode2 = (hashCode + (from == null ? 0 : from.hashCode())) * 31;
        int hashCode3 = (hashCode2 + (to == null ? 0 : to.hashCode())) * 31;
        int hashCode4 = (hashCode3 + (digits ? 1 : 0)) * 31;
        int hashCode5 = (hashCode4 + better) * 31;
        return unit.hashCode() + hashCode5;
    }

    @Override
    public final String toString() {
        return "Row(label=" + label + ", a=" + from + ", b=" + to + ", digits=" + (digits ? 1 : 0) + ", better="
                + better + ", unit=" + unit + ")";
    }
}
