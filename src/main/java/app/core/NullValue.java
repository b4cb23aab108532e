/*
 * Represents the ASN.1 NULL value as a shared singleton. It is primitive, and encodedLength passes
 * zero content bytes to sizeWithFlag.
 */
package app.core;

public final class NullValue extends Asn1Object {

   public static final NullValue INSTANCE = new NullValue();
   public static final byte[] EMPTY_BYTES = new byte[0];

   @Override
   public final boolean isConstructed() {
      return false;
   }

   @Override
   public final int encodedLength(boolean withTag) {
      return StreamWriter.sizeWithFlag(withTag, 0);
   }

   @Override
   public final String toString() {
      return "NULL";
   }
}
