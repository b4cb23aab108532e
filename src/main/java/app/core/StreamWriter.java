/*
 * A single target field serves unrelated roles chosen by the constructor: a base64 alphabet
 * (no-argument), a storage-test directory (activity), or any given object such as an OutputStream,
 * File or List. As a file store it opens, syncs and deletes numbered test files in the directory;
 * as a list view it iterates the list. As an ASN.1 writer it writes tags, lengths and contents to
 * an OutputStream, with writeObject, writeAll and writeEncodables calling back into each object's
 * encode. Each method that uses target casts it to the type it needs, so a call that doesn't fit
 * the instance's role fails with ClassCastException.
 */
package app.core;

import com.bravara.fpsmeter.check.StorageTestActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class StreamWriter implements IndexedCollection, FileStore {
  public final Object target;

  /**
   * Byte count of a DER length field: one byte below 128, otherwise a prefix byte plus one byte
   * per significant byte. For example, 300 gives 3, matching 0x82 0x01 0x2C; negative values give
   * 1.
   */
  public static int sizeOfInt(final int contents) {
    int size = 1;
    if (contents >= 128) {
      size++;
      for (int i = contents; (i >>>= 8) != 0; size++) {
      }
    }
    return size;
  }

  public StreamWriter() {
    byte[] base64Table = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    // Only the forward table is kept, and encodeBase64 reads it.
    this.target = base64Table;

    byte[] base64Inverse = new byte[0x0080];

    int p;

    for (p = 0; p < base64Inverse.length; p++) {
      base64Inverse[p] = -1;
    }

    for (p = 0; p < base64Table.length; p++) {
      base64Inverse[base64Table[p]] = (byte) p;
    }
  }

  /**
   * Sums an optional one-byte tag, the length field and t content bytes; for example, true with
   * t=300 gives 1+3+300=304.
   */
  public static int sizeWithFlag(final boolean flag, final int t) {
    return (flag ? 1 : 0) + sizeOfInt(t) + t;
  }

  /**
   * Size of a tag: one byte below 31, otherwise the leading byte plus one per 7-bit group; for
   * example, 200 gives 3, as writeTag writes it.
   */
  public static int sizeOfBase128(final int contents) {
    int size = 1;
    if (contents >= 0x1F) {
      size++;
      for (int i = contents; (i >>>= 7) != 0; size++) {
      }
    }
    return size;
  }

  @Override
  public final FileOutputStream openWrite(final int version) throws FileNotFoundException {
    // Test files live in the target directory, named by StorageTestActivity.testFileName for the
    // version; openRead mirrors this.
    return new FileOutputStream(new File((File) this.target, StorageTestActivity.testFileName(version)));
  }

  @Override
  public final Integer indexOf(final Object o) {
    // Ignores target and narrows the number to an int.
    return ((Number) o).intValue();
  }

  @Override
  public final void writeTo(final OutputStream pool) throws IOException {
    // A null stream fails here first. The stream must be a FileOutputStream, whose descriptor sync
    // forces the written data to the device.
    pool.getClass();
    ((FileOutputStream) pool).getFD().sync();
  }

  @Override
  public final void clear() {
    FileUtils.deleteRecursively((File) this.target);
  }

  @Override
  public final Iterator iterator2() {
    return ((List) target).iterator();
  }

  @Override
  public final InputStream openRead(int version) throws FileNotFoundException {
    return new FileInputStream(new File((File) this.target, StorageTestActivity.testFileName(version)));
  }

  /**
   * Writes data[0..len) to bulkCache as base64, without line breaks, in chunks of 54 input bytes
   * (up to 72 characters each). It returns the encoded length with padding; for example, len 5
   * gives ((5+2)/3)*4 = 8.
   */
  public final int encodeBase64(final byte[] data, final int len, final ByteArrayOutputStream bulkCache) throws IOException {
    if (len < 0) {
      return 0;
    }
    int off = 0;
    int off3 = 0;
    byte[] buf = new byte[72];
    // 54 is a multiple of 3, so only the final chunk can leave a remainder and padding appears
    // only at the end.
    for (int i1 = len; i1 > 0; i1 -= 54) {
      off3 = off;
      int end = Math.min(54, i1);
      byte[] rLookup = (byte[]) this.target;
      int end3 = end + off;
      // Full triples are encoded while at least three bytes remain in the chunk.
      int end2 = end3 - 2;
      int n = 0;
      while (off < end2) {
        int i = data[off++];
        int i2 = data[off++] & 255;
        int i3 = data[off++];
        int i4 = i & 255;
        int i5 = i2 & 255;
        int i6 = i3 & 255;
        buf[n++] = rLookup[i4 >>> 2 & 0x3F];
        buf[n++] = rLookup[((i4 << 4) | (i5 >>> 4)) & 0x3F];
        buf[n++] = rLookup[((i5 << 2) | (i6 >>> 6)) & 0x3F];
        buf[n++] = rLookup[i6 & 0x3F];
      }
      // One or two leftover bytes are padded with '=' to a full four-character group; a remainder
      // of 0 adds nothing.
      switch (end - (off - off3)) {
        case 1: {
          int i = data[off++];
          int i4 = i & 255;
          buf[n++] = rLookup[i4 >> 2 & 0x3F];
          buf[n++] = rLookup[((i4 << 4)) & 0x3F];
          buf[n++] = '=';
          buf[n++] = '=';
          break;
        }
        case 2: {
          int i = data[off++];
          int i1b = data[off++];
          int i4 = i & 255;
          int i5 = i1b & 255;
          buf[n++] = rLookup[i4 >> 2 & 0x3F];
          buf[n++] = rLookup[((i4 << 4) | (i5 >> 4)) & 0x3F];
          buf[n++] = rLookup[((i5 << 2)) & 0x3F];
          buf[n++] = '=';
          break;
        }
      }
      off = end3;
      bulkCache.write(buf, 0, n);
    }
    return ((len + 2) / 3) << 2;
  }

  public SelfNode newDerOutputStream() {
    return new SelfNode((OutputStream) this.target);
  }

  public BerOutputWriter newBerOutputStream() {
    return new BerOutputWriter((OutputStream) this.target);
  }

  public final void writeByte(int b) {
    try {
      ((OutputStream) target).write(b);
    } catch (Throwable $ex) {
      // rethrow throws the caught exception unchanged, so a checked IOException escapes without a
      // throws clause; this throw is never reached.
      throw rethrow($ex);
    }
  }

  public final void writeBytes(byte[] b, int off, int len) {
    try {
      ((OutputStream) target).write(b, off, len);
    } catch (Throwable $ex) {
      throw rethrow($ex);
    }
  }

  /**
   * Short form below 128; otherwise long form, a 0x80|count byte followed by the big-endian length
   * bytes built from the end of the stack. For example, 300 writes 0x82 0x01 0x2C.
   */
  public final void writeLength(int length) {

    if (length < 128) {
      writeByte(length);
    } else {

      int index = 5;
      byte[] stack = new byte[5];
      // long form: big-endian length bytes preceded by 0x80 | byte count
      while (true) {
        int pos = index - 1;
        stack[pos] = (byte) (length);
        length >>>= 8;
        if (length == 0) {
          index -= 2;
          stack[index] = (byte) (5 - pos | 0x80);
          writeBytes(stack, index, 6 - pos);
          return;
        }
        index = pos;
      }
    }
  }

  public void writeEncodables(ValueProvider[] objs) {
    for (ValueProvider obj : objs) {
      obj.get().encode(this, true);
    }
  }

  /**
   * Definite-length encoding: optional identifier byte, then length, then the raw contents.
   */
  public final void writePrimitive(final boolean withTag, final int identifier, final byte[] contents) {
    writeOptionalTag(withTag, identifier);
    writeLength(contents.length);
    writeBytes(contents, 0, contents.length);
  }

  /**
   * Indefinite-length encoding: the 0x80 length byte, each child encoded with its tag, then two
   * zero end-of-contents bytes.
   */
  public final void writeConstructed(final boolean withTag, final int identifier, final ValueProvider[] objs) {
    writeOptionalTag(withTag, identifier);
    writeByte(0x80);
    writeEncodables(objs);
    writeByte(0x00);
    writeByte(0x00);
  }

  /**
   * Tag numbers below 31 fit in the identifier byte. From 31 up, that byte carries 0x1F and the
   * number follows in base 128, with every group but the last flagged by 0x80; for example, 200
   * writes flags|0x1F, 0x81, 0x48.
   */
  public final void writeTag(final int flags, int tagNo) {
    if (tagNo < 31) {
      writeByte(flags | tagNo);
    } else {
      int index = 6;
      byte[] stack = new byte[index];
      stack[--index] = (byte) (tagNo & 0x7F);

      while (tagNo > 127) {
        tagNo >>>= 7;
        stack[--index] = (byte) (tagNo & 0x7F | 0x80);
      }

      stack[--index] = (byte) (flags | 0x1F);
      writeBytes(stack, index, 6 - index);
    }
  }

  public final void writeOptionalTag(final boolean withTag, final int identifier) {
    if (withTag) {
      // Writes a single byte, so OutputStream.write keeps only the identifier's low 8 bits.
      writeByte(identifier);
    }
  }

  public void writeObject(final Asn1Object obj) {
    (obj).encode(this, true);
  }

  public void writeAll(final Asn1Object[] objs) {
    for (Asn1Object o : objs) {
      o.encode(this, true);
    }
  }

  public StreamWriter(final Object file) {
    this.target = file;
  }

  public StreamWriter(final StorageTestActivity activity) {
    // Creates storagetest under the app's files directory; the mkdirs result is ignored, so an
    // existing directory is fine.
    File file = new File(activity.getFilesDir(), "storagetest");
    //noinspection ResultOfMethodCallIgnored
    file.mkdirs();
    this.target = file;
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    // noinspection unchecked
    throw (T) th;
  }
}
