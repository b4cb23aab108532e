/*
 * Holds two byte arrays as a fixed pair of references; the constructor stores the given arrays
 * directly without copying them.
 */
package app.core;

public final class BytePair {
   public final byte[] first;
   public final byte[] second;

   public BytePair(byte[] first, byte[] second) {
      this.first = first;
      this.second = second;
   }
}
