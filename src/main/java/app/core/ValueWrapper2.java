/*
 * Holds a sequence and a tagged object; get returns only primary, which is null until a caller
 * assigns it.
 */
package app.core;

public final class ValueWrapper2 extends Encodable {
   public Asn1Sequence primary;
   public TaggedObject fallback;

   @Override
   public final Asn1Object get() {
      return this.primary;
   }
}
