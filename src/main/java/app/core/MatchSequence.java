/*
 * Wraps a regex matcher and the text it ran on, and hands out its groups as a list view. The view
 * is built on the first groups() call and reused, so every later call returns the same
 * IndexedView.
 */
package app.core;

import java.util.List;
import java.util.regex.Matcher;

public final class MatchSequence {
    public final Matcher matcher;

    // Built on first use
    public IndexedView cache;
    public final CharSequence input;

    public MatchSequence(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public final List groups() {
        IndexedView indexedView = this.cache;
        if (indexedView == null) {
            indexedView = new IndexedView(this, (byte) 0);
            this.cache = indexedView;
        }
        return indexedView;
    }
}
