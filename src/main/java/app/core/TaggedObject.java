/*
 * Encodes a context-specific tagged value. body() encodes the inner value in full, then returns
 * that encoding as it is for an explicit tag, or only its contents for an implicit one. encode
 * writes a context tag, setting the constructed bit when needed, then the body's length and the
 * body. Equality and hash combine the tag number with the inner value.
 */
package app.core;

import java.io.ByteArrayOutputStream;

/**
 * A context-specific [tagNumber] value. Explicit tags wrap the whole inner encoding; implicit
 * ones replace its tag. contents keeps the raw contents when the object was parsed.
 */
public class TaggedObject extends Asn1Object {
    public final boolean explicit;
    public final int tagNumber;
    public final ValueProvider value;
    public byte[] contents;

    public TaggedObject(boolean explicit, int tagNumber, ValueProvider value, byte kind) {
        this.explicit = explicit;
        this.tagNumber = tagNumber;
        this.value = value;
    }

    @Override
    public boolean canEqual(Asn1Object other) {
        return other instanceof TaggedObject && ((TaggedObject) other).tagNumber == tagNumber
                && ((TaggedObject) other).explicit == explicit && value.get().isEqualTo(((TaggedObject) other).value.get());
    }

    @Override
    public int hashCode() {
        return tagNumber * 7919 ^ value.get().hashCode();
    }

    byte[] body() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        value.get().toPrimitive().encode(new StreamWriter(buf), true);
        byte[] whole = buf.toByteArray();
        if (explicit) {
            return whole;
        }
        // Implicit: drop the inner tag and length, keeping only the contents.
        int at = 1;
        // When the low five bits are all set, the tag number runs on over further bytes, up to and
        // including the first byte without its high bit.
        if ((whole[0] & 0x1f) == 0x1f) {
            while ((whole[at++] & 0x80) != 0) {
            }
        }
        // Above 0x80 the low bits count the length bytes that follow. For example, inner bytes 04
        // 02 AB CD leave at at 2 and return AB CD.
        int lengthByte = whole[at++] & 0xff;
        if (lengthByte > 0x80) {
            at += lengthByte - 0x80;
        }
        return java.util.Arrays.copyOfRange(whole, at, whole.length);
    }

    @Override
    public void encode(StreamWriter out, boolean withTag) {
        boolean constructed = explicit || value.get().isConstructed();
        out.writeTag(0x80 | (constructed ? 0x20 : 0), tagNumber);
        byte[] body = body();
        out.writeLength(body.length);
        out.writeBytes(body, 0, body.length);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return StreamWriter.sizeOfBase128(tagNumber) + StreamWriter.sizeOfInt(body().length) + body().length;
    }
}
