/*
 * Immutable option entry whose equality covers all three fields: value and label are compared with
 * equals, and icon by reference. hashCode mixes the same fields, so equal items hash alike; a null
 * value or label makes hashCode throw.
 */
package app.core;

public final class OptionItem {
    public final String value;
    public final String label;
    public final CheckCategory icon;

    public OptionItem(String value, String label, CheckCategory icon) {
        this.value = value;
        this.label = label;
        this.icon  = icon;
    }
    @Override
    public final boolean equals(Object other) {
        if (this != other) { // is same instance?
            if (other instanceof OptionItem) {
                OptionItem that = (OptionItem) other;
                if (this.value.equals(that.value) && this.label.equals(that.label) && this.icon == that.icon) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // Computed as (value·31 + label)·31 + icon, the usual 31-multiplier combination.
        return  this.icon.hashCode() + ((this.label.hashCode() + this.value.hashCode() * 31) * 31);
    }
    @Override
    public final String toString() {
        return "Item(value=" + this.value + ", label=" + this.label + ", icon=" + this.icon + ")";
    }
}
