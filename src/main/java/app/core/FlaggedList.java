/*
 * Immutable pairing of a raw list with a boolean flag, both set once by the constructor.
 */
package app.core;

import java.util.List;

public final class FlaggedList {
    public final List items;
    public final boolean flagged;

    public FlaggedList(List items, boolean flagged) {
        this.items = items;
        this.flagged = flagged;
    }
}
