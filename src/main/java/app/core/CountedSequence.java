/*
 * Wraps a sequence together with a count that the constructor rejects when negative. asIterable
 * returns a copy with the count raised by one. take builds a SubSequence over the source from
 * count to count + 4.
 */
package app.core;

import java.util.Iterator;

public final class CountedSequence implements ItemSequence, PullSource {
   public final ItemSequence source;
   public final int count;

   public CountedSequence(ItemSequence source, int count) {
      this.source = source;
      this.count = count;
      if (count < 0) {
         String message = "count must be non-negative, but was " + count + ".";
         throw new IllegalArgumentException(message);
      }
   }

   @Override
   public final ItemSequence asIterable() {
      int next = this.count + 1;
      // On overflow, wrap this sequence instead of adding to the count
      if (next < 0) {
         return new CountedSequence(this, 1);
      }
      return new CountedSequence(this.source, next);
   }

   @Override
   public final Iterator iterator() {
      return new SkippingIterator(this);
   }

   @Override
   public final ItemSequence take() {
      int count = this.count;
      int end = count + 4;
      if (end < 0) {
         return new WindowedSequence(this);
      }
      return new SubSequence(this.source, count, end);
   }
}
