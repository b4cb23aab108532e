/*
 * Gives the default behaviour of an object whose base form acts as an ASN.1 NULL: it matches only
 * NullValue instances, encodes as primitive tag 5 with NullValue.EMPTY_BYTES as contents, and
 * reports itself as constructed. The final equals and isEqualTo both defer to the overridable
 * canEqual. fromBytes parses one whole encoding through Asn1InputStream.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class Asn1Object extends Encodable {

  /**
   * A ValueProvider is unwrapped through get before canEqual, so it compares by the object it
   * yields; null and other types are equal only when identical.
   */
  @Override
  public final boolean equals(Object o) {
    // equalness is canEqual and same
    return this == o
        || ((o instanceof ValueProvider) && canEqual(((ValueProvider) o).get()));
  }

  @Override
  public int hashCode() {
    // Every instance hashes to -1, so any canEqual rule stays consistent with hashing.
    return -1;
  }

  /**
   * null fails the instanceof test, so it gives false.
   */
  public boolean canEqual(Asn1Object other) {
    if (!(other instanceof NullValue)) {
      return false;
    }
    return true;
  }

  public void encode(StreamWriter out, boolean derEncoding) {
    int tagNo = 5;
    byte[] empty = NullValue.EMPTY_BYTES;
    out.writePrimitive(derEncoding, tagNo, empty);
  }

  @Override
  public final Asn1Object get() {
    return this;
  }

  public boolean isConstructed() {
    return true;
  }

  public final void encodeTo(OutputStream stream) {
    new SelfNode(stream).attach(this);
  }

  public int encodedLength(boolean derEncoding) {
    int constructed = 1;
    return StreamWriter.sizeWithFlag(derEncoding, constructed);
  }

  /**
   * The stream is bounded by the array length, and any byte left unread after one object raises
   * IOException. Every Throwable, checked or not, leaves unwrapped through sneakyThrow.
   */
  public static Asn1Object fromBytes(byte[] encoding) {
    try {
      boolean anonymous = false;
      ByteArrayInputStream bais = new ByteArrayInputStream(encoding);
      Asn1InputStream aIn = new Asn1InputStream(bais, encoding.length, anonymous);
      try {
        Asn1Object parsed = aIn.readObject();
        int available = aIn.available();

        if (available != 0) {
          throw new IOException("Extra data detected in stream");
        }
        return parsed;
      } catch (ClassCastException e) {
        ThrowUtil.throwIoUnchecked("cannot recognise object in stream");
        return null;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** fromBytes, declaring the IOException it throws on bad input. */
  public static Asn1Object fromByteArray(byte[] encoding) throws IOException {
    return fromBytes(encoding);
  }

  /**
   * Unlike equals, this applies no ValueProvider unwrapping.
   */
  public final boolean isEqualTo(Asn1Object other) {
    return this == other ? true : canEqual(other);
  }

  public Asn1Object toPrimitive() {
    return this;
  }

  public Asn1Object toDerObject() {
    return this;
  }

  public Asn1Object toDLObject() {
    return this;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original throwable is rethrown unchanged.
    throw (T) thrown;
  }
}
