/*
 * ASN.1 primitive that carries raw bytes, encodes them under tag 12 (the UTF8String tag) and turns
 * them back into text with a strict UTF-8 decode. label decodes through the Utf8Tables state
 * tables into a char buffer and throws on malformed or truncated input. toString returns that
 * label, so printing a malformed value fails too. canEqual and hashCode both work on the byte
 * contents rather than the array identity.
 */
package app.core;

import java.util.Arrays;

public final class BinaryValue extends Asn1Object implements Labeled {
    public final byte[] bytes;

    public BinaryValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override // app.core.Labeled
    public final String label() {
        int initFlag = TextCodec.initFlag;
        byte[] input = this.bytes;
        int length = input.length;
        // One char per input byte is always enough, because a 1- to 3-byte sequence yields one
        // char and a 4-byte sequence yields two, so the UTF-16 length never exceeds the byte
        // count.
        char[] chars = new char[length];
        short[] leadStates = Utf8Tables.leadStates;
        int end = input.length;
        int i = 0;
        int out = 0;
        // Table-driven UTF-8 decode; out becomes -1 on malformed input
        while (i < end) {
            int next = i + 1;
            byte b = input[i];
            decode:
            {
                if (b < 0) {
                    short s = leadStates[b & Byte.MAX_VALUE];
                    int codePoint = s >>> 8;
                    byte state = (byte) s;
                    while (state >= 0) {
                        // A multi-byte sequence cut off by the end of the array leaves the
                        // labelled block, and the whole input is then marked invalid.
                        if (next >= end) {
                            break decode;
                        }
                        byte continuation = input[next];
                        codePoint = (codePoint << 6) | (continuation & 63);
                        state = Utf8Tables.transitions[state + ((continuation & 255) >>> 4)];
                        next++;
                    }
                    if (state != -2) {
                        if (codePoint <= 65535) {
                            if (out < length) {
                                chars[out] = (char) codePoint;
                                out++;
                                i = next;
                                continue;
                            }
                        } else if (out < length - 1) {
                            int low = out + 1;
                            // Code points above 65535 become a surrogate pair. For U+1F600,
                            // 0x1F600 >>> 10 is 125, and adding 55232 gives 0xD83D; the low ten
                            // bits, 0x200, OR 56320 give 0xDE00.
                            chars[out] = (char) ((codePoint >>> 10) + 55232);
                            out += 2;
                            chars[low] = (char) ((codePoint & 1023) | 56320);
                            i = next;
                            continue;
                        }
                    }
                } else if (out < length) {
                    chars[out] = (char) b;
                    i = next;
                    out++;
                    continue;
                }
            }
            // This is reached only when no branch above continued: a rejecting state, a truncated
            // sequence or a full buffer.
            out = -1;
            break;
        }
        if (out >= 0) {
            return new String(chars, 0, out);
        }
        ThrowUtil.throwIllegalArgument("Invalid UTF-8 input");
        return null;
    }

    @Override
    public final int hashCode() {
        return DeviceDiagnostics.hashBytes(this.bytes);
    }

    @Override // app.core.Asn1Object
    public final boolean canEqual(Asn1Object asn1Object) {
        if (!(asn1Object instanceof BinaryValue)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((BinaryValue) asn1Object).bytes);
    }

    @Override // app.core.Asn1Object
    public final boolean isConstructed() {
        return false;
    }

    @Override // app.core.Asn1Object
    public final int encodedLength(boolean withTag) {
        return StreamWriter.sizeWithFlag(withTag, this.bytes.length);
    }

    @Override // app.core.Asn1Object
    public final void encode(StreamWriter streamWriter, boolean withTag) {
        streamWriter.writePrimitive(withTag, 12, this.bytes);
    }

    @Override
    public final String toString() {
        return label();
    }
}
