package app.core;

/**
 * Pairs an ItemData with an int index; neither field can be reassigned.
 */
public final class IndexedItem {
    public final ItemData item;
    public final int index;

    public IndexedItem(ItemData item, int index) {
        this.item = item;
        this.index = index;
    }
}
