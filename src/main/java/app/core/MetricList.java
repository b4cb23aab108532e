package app.core;

import java.util.ArrayList;

/**
 * The overlay's metric chips for one tick. Built with add, then sealed; the overlay compares the
 * sealed list with the last one to decide whether it must lay out again.
 */
public final class MetricList extends ArrayList<OptionItem> {
    /** Shared empty list used when a tick has no chips. */
    public static final MetricList EMPTY = new MetricList(0);

    public boolean sealed;
    public int count;

    public MetricList(int capacity) {
        super(capacity);
    }

    @Override
    public final boolean add(OptionItem item) {
        // A sealed list is shared with the view, so it must not change any more.
        if (sealed) throw new UnsupportedOperationException("sealed");
        count++;
        return super.add(item);
    }

    /** Fixes the count; the caller then sets sealed. */
    public final void seal() {
        count = size();
    }

    static {
        EMPTY.sealed = true;
    }
}
