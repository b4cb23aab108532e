/*
 * Supplies a label string from a Result, with the behaviour chosen by kind.
 */
package app.core;

public final class VerdictLabelProvider implements Action {
    public final Result result;
    public final byte kind;

    public VerdictLabelProvider(Result result, byte b) {
        this.kind = b;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        String str;
        byte b = this.kind;
        Result result = this.result;
        // Kinds 0 and 1 fall back to a fixed label when result or its value is null. Other kinds
        // return value directly and throw NullPointerException if result is null.
        switch (b) {
            case 0:
                return (result == null || (str = result.value) == null) ? "Real" : str;
            case 1:
                return (result == null || (str = result.value) == null) ? "Fake or failing" : str;
            case 2:
                return result.value;
            default:
                return result.value;
        }
    }
}
