/*
 * Lazy sequence whose iterator type is chosen by kind: 0 walks a file tree, 1 filters and any
 * other kind maps. Each iterator is given this object and reads series and xForIndex from it. The
 * File constructor sets up kind 0 with bottom-up traversal.
 */
package app.core;

import java.io.File;
import java.util.Iterator;

public final class SeriesIterable implements Sequence {
    public final byte kind;
    public final Object series;
    public final Object xForIndex;

    public SeriesIterable(Sequence sequence, Transformer labelFormatter, byte b) {
        this.kind = b;
        this.series = sequence;
        this.xForIndex = labelFormatter;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new FileTreeWalkIterator(this);
            case 1:
                return new FilteringIterator(this);
            default:
                return new MappedIterator(this);
        }
    }

    public SeriesIterable(File file) {
        this.kind = 0;
        this.series = file;
        this.xForIndex = TraversalOrder.BOTTOM_UP;
    }
}
