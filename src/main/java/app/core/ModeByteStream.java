/*
 * Byte buffer stream whose close and whole-array write depend on the mode byte. Mode 0 makes close
 * do nothing and routes write(byte[]) through the offset form; other modes keep the superclass
 * behaviour. getBuffer exposes the internal array, which may be longer than the bytes written.
 */
package app.core;

import java.io.IOException;

public final class ModeByteStream extends java.io.ByteArrayOutputStream {
    public final byte mode;

    public ModeByteStream(int initialCapacity, byte mode) {
        super(initialCapacity);
        this.mode = mode;
    }

    private final void discard() {
    }

    public final byte[] getBuffer() {
        byte[] buf = this.buf;
        buf.getClass();
        return buf;
    }

    @Override
    public final void close() throws IOException {
        switch (mode) {
            case 0:
                return;
            default:
                super.close();
                return;
        }
    }

    @Override
    public final void write(byte[] data) throws IOException {
        switch (mode) {
            case 0:
                write(data, 0, data.length);
                return;
            default:
                super.write(data);
                return;
        }
    }
}
