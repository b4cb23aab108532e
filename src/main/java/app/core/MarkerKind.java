package app.core;

public final class MarkerKind implements Action {
   public static final MarkerKind NONE = new MarkerKind((byte) 0);
   public static final MarkerKind CIRCLE = new MarkerKind((byte) 1);
   public static final MarkerKind SQUARE = new MarkerKind((byte) 2);
   public static final MarkerKind DIAMOND = new MarkerKind((byte) 3);
   public final byte kind;

   public MarkerKind(byte kind) {
      this.kind = kind;
   }

   /**
    * Every instance returns null. The stored kind byte is read but does not change the result.
    */
   @Override
   public final Object invoke() {
      byte kind = this.kind;
      return null;
   }
}
