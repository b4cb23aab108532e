package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One stream opened with OPEN on an ADB connection. The connection's reader thread queues each
 * WRTE payload here; read() blocks for the next one and gives null once the device closed the
 * stream (CLSE) and nothing is left.
 */
public final class AdbStream implements Closeable {
    public final AdbProtocolConnection connection;
    public final int localId;
    public volatile int remoteId;
    public volatile boolean closed;
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    // Queued after CLSE so a blocked read() wakes up.
    static final byte[] END = new byte[0];

    public AdbStream(AdbProtocolConnection connection, int localId) {
        this.connection = connection;
        this.localId = localId;
    }

    public byte[] read() throws InterruptedException {
        if (closed && queue.isEmpty()) {
            return null;
        }
        byte[] data = queue.take();
        if (data == END) {
            queue.offer(END);
            return null;
        }
        return data;
    }

    public void write(byte[] data) throws IOException {
        if (closed) {
            throw new IOException("stream closed");
        }
        connection.send(AdbMessage.generate(AdbMessage.WRTE, localId, remoteId, data));
    }

    public boolean isClosed() {
        return closed;
    }

    /** Called by the reader thread when the device sends CLSE or the connection drops. */
    void remoteClosed() {
        closed = true;
        queue.offer(END);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        remoteClosed();
        connection.streams.remove(localId);
        if (!connection.socket.isClosed()) {
            connection.send(AdbMessage.generate(AdbMessage.CLSE, localId, remoteId, null));
        }
    }
}
