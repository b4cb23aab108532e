/*
 * Adds every element of an iterable to a target collection, using a single addAll call when the
 * source is already a Collection.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class CollectionCopy extends BaseRecord {
   public static void copyInto(Iterable source, AbstractCollection target) {
      if (source instanceof Collection) {
         target.addAll((Collection) source);
         return;
      }
      for (Object item : source) {
         target.add(item);
      }
   }
}
