/*
 * Wraps a sequence so it can be iterated only once. The first iterator call atomically takes the
 * stored source and clears it, and any later call, even from another thread, ends in
 * ThrowUtil.throwIllegalState.
 */
package app.core;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleUseSequence implements ItemSequence {
   public final AtomicReference source;

   public SingleUseSequence(GeneratorSequence sequence) {
      this.source = new AtomicReference<>(sequence);
   }

   @Override
   public final Iterator iterator() {
      ItemSequence sequence = (ItemSequence) this.source.getAndSet(null);
      if (sequence != null) {
         return sequence.iterator();
      }
      ThrowUtil.throwIllegalState("This sequence can be consumed only once.");
      return null;
   }
}
