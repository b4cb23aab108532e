package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sequence operations with Kotlin's semantics: a lazy map, and the terminal steps toList,
 * joinToString and associate (a list of the pairs the transformer makes, for MapFactory).
 */
public final class SequenceUtils {
    private SequenceUtils() {
    }

    /** Each element through the transformer, as it is pulled. */
    public static Sequence map(Sequence sequence, Transformer transform) {
        return new SeriesIterable(sequence, transform, (byte) 2);
    }

    /** The non-null results of the transformer, in order. */
    public static Sequence mapNotNull(Sequence sequence, Transformer transform) {
        final ArrayList results = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            Object mapped = transform.apply2(it.next());
            if (mapped != null) {
                results.add(mapped);
            }
        }
        return results::iterator;
    }

    public static List toList(Sequence sequence) {
        ArrayList list = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public static String joinToString(Sequence sequence, CharSequence separator) {
        StringBuilder sb = new StringBuilder();
        Iterator it = sequence.iterator();
        int count = 0;
        while (it.hasNext()) {
            if (++count > 1) {
                sb.append(separator);
            }
            ListUtils.appendElement(sb, it.next(), null);
        }
        return sb.toString();
    }

    /**
     * The pairs the transformer makes of each element, for MapFactory.toMap. Both callers parse
     * text line by line and give null for a line they can't read (a blank line, an unknown key),
     * so those are left out.
     */
    public static List associate(Sequence sequence, Transformer toPair) {
        return toList(mapNotNull(sequence, toPair));
    }
}
