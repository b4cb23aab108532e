/*
 * Reads from a source stream while holding the next two bytes in byteZero and byteOne, so a pair
 * of zero bytes can be recognized as the end and never returned. The constructor fills this
 * lookahead and checks for an immediate end. Single-byte reads shift one byte through the
 * lookahead. Bulk reads put the two held bytes at the front of the buffer and then refill them.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/* Reads content that ends with two zero bytes, keeping two bytes of lookahead. */
public final class ZeroTerminatedInputStream extends GuardedInputStream {
    public int byteOne;
    public int byteZero;
    public boolean eof = false;
    public boolean isFirst = true;

    public ZeroTerminatedInputStream(InputStream inputStream, int i) throws IOException {
        super(inputStream, i);
        this.byteZero = inputStream.read();
        // A source that ends before two bytes are read is treated as truncated.
        if ((this.byteOne = inputStream.read()) < 0) {
            throw new EOFException();
        }
        checkEnd();
    }

    public final boolean checkEnd() {
        // Once eof is set it is never cleared, so release runs only on the first detection.
        if (!this.eof && this.isFirst && this.byteZero == 0 && this.byteOne == 0) {
            this.eof = true;
            release();
        }
        return this.eof;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        // Buffers shorter than 3 bytes cannot fit the two held bytes plus new data, so they go to
        // the superclass read, as does isFirst.
        if (this.isFirst || i2 < 3) {
            return super.read(bArr, i, i2);
        }
        if (this.eof) {
            return -1;
        }
        InputStream inputStream = this.source;
        // New data is written from offset i + 2, leaving the first two slots for the held bytes.
        int read = inputStream.read(bArr, i + 2, i2 - 2);
        if (read < 0) {
            throw new EOFException();
        }
        bArr[i] = (byte) this.byteZero;
        bArr[i + 1] = (byte) this.byteOne;
        // The lookahead is refilled from the source bytes that follow the copied block.
        this.byteZero = inputStream.read();
        if ((this.byteOne = inputStream.read()) < 0) {
            throw new EOFException();
        }
        return read + 2;
    }

    @Override
    public final int read() throws IOException {
        if (checkEnd()) {
            return -1;
        }
        int read = this.source.read();
        if (read < 0) {
            throw new EOFException();
        }
        // The oldest held byte is returned: with a lookahead of (5, 7) and source byte 9, the call
        // returns 5 and leaves (7, 9).
        int i = this.byteZero;
        this.byteZero = this.byteOne;
        this.byteOne = read;
        return i;
    }
}
