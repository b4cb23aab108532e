package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A sequence that starts from the first value and asks the next function for each following one,
 * ending at the first null (Kotlin's generateSequence).
 */
public final class GeneratorSequence implements ItemSequence {
    public final Action first;
    public final Transformer next;

    public GeneratorSequence(Action first, Transformer next) {
        this.first = first;
        this.next = next;
    }

    @Override
    public final Iterator iterator() {
        return new Iterator() {
            private Object item;
            private int state = -2; // -2 before the first value, -1 to compute, 0 done, 1 ready

            private void advance() {
                item = state == -2 ? first.invoke() : next.apply2(item);
                state = item == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                if (state < 0) {
                    advance();
                }
                return state == 1;
            }

            @Override
            public Object next() {
                if (state < 0) {
                    advance();
                }
                if (state == 0) {
                    throw new NoSuchElementException();
                }
                state = -1;
                return item;
            }
        };
    }
}
