/*
 * Returns a value from a RegexHolder. Actions 0 and 1 return it as a string; any other action
 * turns a Boolean into a cooler label.
 */
package app.core;

public final class ReportValueSupplier implements Action {
    public final byte action;
    public final RegexHolder value;

    public ReportValueSupplier(RegexHolder value, byte action) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                return (String) value.value;
            case 1:
                return (String) value.value;
            default: {
                Boolean coolerOn = (Boolean) value.value;
                // A null flag gives null, not either label.
                if (coolerOn == null) return null;
                return coolerOn ? "Cooler on" : "No cooler";
            }
        }
    }
}
