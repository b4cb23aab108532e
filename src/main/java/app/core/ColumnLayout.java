/*
 * Builds one step in a chain of encoding choices, where each step holds the running total of bits
 * needed for the text up to and including its own characters. The constructor starts from the
 * parent's bits. It adds a 4-bit indicator plus the version's character-count field whenever a new
 * segment begins, then adds the data bits for this mode and character count.
 */
package app.core;

import java.nio.charset.Charset;

public final class ColumnLayout {
    public final Mode type;
    public final int offset;
    public final int width;
    public final byte scale;
    public final ColumnLayout parent;
    public final int bits;

    public ColumnLayout(OptimalEncoder encoder, Mode type, int offset, int width, int scale, ColumnLayout parent, QrVersion version) {
        super();
        this.type = type;
        this.offset = offset;
        int value;
        // Only BYTE steps keep their own width; other modes carry the parent's width, so a charset
        // switch can only begin at a BYTE step.
        if (this.type != Mode.BYTE) {
            value = width;
            if (parent != null) {
                value = parent.width;
            }
        } else {
            value = width;
        }

        this.width = value;
        this.scale = (byte) scale;
        this.parent = parent;
        boolean charsetChanged = false;
        if (this.parent != null) {
            value = this.parent.bits;
        } else {
            value = 0;
        }

        // A charset switch is either a root BYTE step with non-zero width or any step whose width
        // differs from its parent's.
        if ((this.type == Mode.BYTE && this.parent == null && this.width != 0) || (this.parent != null && this.width != this.parent.width)) {
            charsetChanged = true;
        }

        boolean overhead = charsetChanged;
        if (this.parent != null) {
            if (this.type == this.parent.type && !overhead) {
                overhead = false;
            } else {
                overhead = true;
            }
        } else {
            overhead = true;
        }

        // A new segment starts at a root, on a mode change, or on a charset switch, and each costs
        // 4 bits plus characterCountBits(version).
        if (overhead) {
            value += this.type.characterCountBits(version) + 4;
        }

        // extra bits per mode, by the mode's ordinal (4 is BYTE)
        switch (this.type.ordinal()) {
            // Groups of 1, 2 or more characters cost 4, 7 or 10 bits, so scale 3 gives 10.
            case 1:
                if (scale == 1) {
                    value += 4;
                } else if (scale == 2) {
                    value += 7;
                } else {
                    value += 10;
                }
                break;
            case 2:
                if (scale == 1) {
                    value += 6;
                } else {
                    value += 11;
                }
                break;
            case 4:
                // Bytes are counted in the charset chosen by width, so a two-character chunk that
                // encodes to 4 bytes adds 32 bits; a charset switch adds a further 12.
                String chunk = encoder.text.substring(offset, scale + offset);
                Charset charset = encoder.encoderSet.encoders[width].charset();
                int byteCount = chunk.getBytes(charset).length;
                value += byteCount * 8;
                if (charsetChanged) {
                    value += 12;
                }
                break;
            case 6:
                value += 13;
                break;
            default:
        }

        this.bits = value;
    }
}
