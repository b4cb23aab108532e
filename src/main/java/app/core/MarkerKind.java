/*
 * Gives four constant Action instances that differ only in a byte kind, plus four more names that
 * all refer to NONE. invoke returns null for every kind, so calling any instance has no effect and
 * yields no value.
 */
package app.core;

public final class MarkerKind implements Action {
   public static final MarkerKind NONE = new MarkerKind((byte) 0);
   public static final MarkerKind CIRCLE = new MarkerKind((byte) 1);
   public static final MarkerKind SQUARE = new MarkerKind((byte) 2);
   public static final MarkerKind DIAMOND = new MarkerKind((byte) 3);
   /** The answers a hands-on check starts with, before it sets its own: no detail text. */
   public static final MarkerKind INITIAL_YES = NONE;
   public static final MarkerKind INITIAL_NO = NONE;
   public static final MarkerKind DEFAULT_YES = NONE;
   public static final MarkerKind DEFAULT_NO = NONE;
   /**
    * Tells the shared instances apart; invoke reads it but the result does not depend on it.
    */
   public final byte kind;

   public MarkerKind(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      byte kind = this.kind;
      return null;
   }
}
