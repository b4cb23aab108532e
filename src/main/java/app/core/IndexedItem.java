package app.core;

/**
 * Pairs a run segment's SampleCollector with its start second; neither field can be reassigned.
 */
public final class IndexedItem {
    public final SampleCollector item;
    public final int index;

    public IndexedItem(SampleCollector item, int index) {
        this.item = item;
        this.index = index;
    }
}
