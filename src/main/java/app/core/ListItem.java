/*
 * Immutable row pairing a feature with its status and an optional value and unit, compared by
 * value.
 */
package app.core;

public final class ListItem {
    public final Feature key;
    /** Same as key; CompatActivity reads it under this name. */
    public final Feature feature;
    public final Status state;
    public final String value;
    public final String unit;

    public ListItem(Feature key, Status state, String value, String unit) {
        // Fails fast with a NullPointerException when key is null; hashCode relies on key being
        // non-null.
        key.getClass();
        this.key = key;
        this.feature = key;
        this.state = state;
        this.value = value;
        this.unit = unit;
    }

    public ListItem(Feature key, Status state, String value, int defaultFillFlags) {
        // mask bit 4 set: value becomes null; unit is always null
        this(key, state, (defaultFillFlags & 4) != 0 ? null : value, null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListItem)) return false;
        ListItem other = (ListItem) o;
        // Key and state are compared by reference; value and unit are compared by content, with
        // two nulls counting as equal.
        return this.key == other.key
                && this.state == other.state
                && PhoneChecks.objectsEqual(this.value, other.value)
                && PhoneChecks.objectsEqual(this.unit, other.unit);
    }

    @Override
    public final int hashCode() {
        // Combines the same four fields that equals checks, with a multiplier of 31; nulls count
        // as 0.
        int h = key.hashCode();
        h = h * 31 + state.hashCode();
        h = h * 31 + (value == null ? 0 : value.hashCode());
        h = h * 31 + (unit == null ? 0 : unit.hashCode());
        return h;
    }

    @Override
    public final String toString() {
        return "Item(key=" + key + ", state=" + state
                + ", value=" + value + ", unit=" + unit + ")";
    }
}
