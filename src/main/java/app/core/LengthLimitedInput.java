/*
 * Reads the bytes of one definite-length object from an underlying stream, either one at a time or
 * all at once. A source that ends before length bytes is reported as truncation, not as end of
 * data.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of one definite-length object: reads stop after length bytes.
 */
public final class LengthLimitedInput extends InputStream {
    public final InputStream in;
    public int remaining;

    public LengthLimitedInput(InputStream in, int length) {
        this.in = in;
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new java.io.EOFException("DEF length " + remaining + " object truncated");
        }
        remaining--;
        return b;
    }

    /** The rest of the contents. */
    public byte[] toByteArray() throws IOException {
        // readFully throws if fewer bytes remain, and remaining is cleared only after it succeeds.
        byte[] bytes = new byte[remaining];
        new DataInputStream(in).readFully(bytes);
        remaining = 0;
        return bytes;
    }
}
