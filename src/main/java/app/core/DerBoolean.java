/*
 * Represents an ASN.1 BOOLEAN (tag 1) as one content byte, where zero is false and any other value
 * is true. fromBytes2 reuses the shared TRUE (0xFF) and FALSE (0) instances for those exact bytes,
 * and toDerObject maps any value onto one of them. Equality, hashing and text all go through
 * booleanValue, so a value of 0x01 and TRUE compare equal and hash alike.
 */
package app.core;

public final class DerBoolean extends Asn1Object {
   public static final DerBoolean FALSE;
   public static final DerBoolean TRUE;
   public final byte value;

   public DerBoolean(byte value) {
      this.value = value;
   }

   @Override
   public final void encode(StreamWriter out, boolean explicitTag) {
      out.writeOptionalTag(explicitTag, 1);
      out.writeLength(1);
      out.writeByte(this.value);
   }

   @Override
   public final Asn1Object toDerObject() {
      // DER allows only 0xFF for true, so any nonzero byte maps to the shared TRUE.
      DerBoolean of;
      if (this.value != 0) {
         of = TRUE;
      } else {
         of = FALSE;
      }

      return of;
   }

   @Override
   public final boolean isConstructed() {
      return false;
   }

   /**
    * Content of any length other than 1 goes to throwIllegalArgument. The null assignment after it
    * only completes the branch.
    */
   public static DerBoolean fromBytes2(byte[] content) {
      DerBoolean result;
      if (content.length == 1) {
         byte first = content[0];
         if (first != (byte)-1) {
            if (first != 0) {
               // A nonzero byte other than 0xFF keeps its raw value, so encode writes it back
               // unchanged until toDerObject turns it into TRUE.
               result = new DerBoolean(first);
            } else {
               result = FALSE;
            }
         } else {
            result = TRUE;
         }
      } else {
         ThrowUtil.throwIllegalArgument("BOOLEAN value should have 1 byte in it");
         result = null;
      }

      return result;
   }

   public final boolean booleanValue() {
      boolean result;
      if (this.value != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final boolean canEqual(Asn1Object other) {
      boolean isBoolean = other instanceof DerBoolean;
      boolean result = false;
      boolean equal;
      if (!isBoolean) {
         equal = false;
      } else {
         DerBoolean otherBoolean = (DerBoolean)other;
         if (this.booleanValue() == otherBoolean.booleanValue()) {
            equal = true;
         } else {
            equal = false;
         }
      }

      if (equal) {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // The hash is 1 or 0 from booleanValue, which keeps it consistent with canEqual for
      // different raw true bytes.
      int result;
      if (this.booleanValue()) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   @Override
   public final String toString() {
      String result;
      if (this.booleanValue()) {
         result = "TRUE";
      } else {
         result = "FALSE";
      }

      return result;
   }

   static {
      new TypeDescriptor(DerBoolean.class, (byte) 1);
      TRUE = new DerBoolean((byte)-1);
      FALSE = new DerBoolean((byte)0);
   }
}
