/*
 * Holds one channel's state on a protocol connection. That state is a queue of incoming items, a
 * read buffer, a sequence counter, and readable and closed flags that other threads read. The
 * constructor requires connect() to have been attempted first and then blocks until the connection
 * reports ready. signal() sets the flags and wakes threads waiting on either the stream or the
 * queue. close() closes the stream once and then sends the close frame.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per-channel stream over an AdbProtocolConnection; closing sends a CLSE frame carrying this
 * channel's id and current sequence.
 */
public final class ChannelStream implements Closeable {

    public volatile int sequence;

    public volatile boolean readable;

    public final AdbProtocolConnection connection;

    public final int channelId;

    public final ConcurrentLinkedQueue queue;

    public final ByteBuffer buffer;

    public final AtomicBoolean reading;

    public volatile boolean closed;

    public ChannelStream(AdbProtocolConnection connection, int channelId) {
        this.connection = connection;
        this.channelId = channelId;
        this.queue = new ConcurrentLinkedQueue<>();
        if (!connection.connectionAttempted) {
            ThrowUtil.throwIllegalState("connect() must be called first");
            throw null;
        }
        connection.awaitReady(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        // The buffer is flipped straight after allocation, so its limit is zero and it starts with
        // no readable bytes.
        this.buffer = (ByteBuffer) ((Buffer) ByteBuffer.allocate(connection.bufferSize)).flip();
        this.reading = new AtomicBoolean(false);
        this.closed = false;
    }

    public final void signal(boolean drain) {
        // Pending data is still readable when draining; otherwise the stream is closed.
        if (drain && !this.queue.isEmpty()) {
            this.readable = true;
        } else {
            this.closed = true;
        }
        synchronized (this) {
            this.notifyAll();
        }
        synchronized (this.queue) {
            this.queue.notifyAll();
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            // The closed check and signal(false) run under one lock, so concurrent close() calls
            // send at most one frame. If the stream was already closed by an earlier
            // signal(false), no frame is sent at all.
            signal(false);
        }
        // 1163086915 is the "CLSE" command
        this.connection.send(PacketEncoder.encodeFrame(1163086915, this.channelId, this.sequence, null));
    }
}
