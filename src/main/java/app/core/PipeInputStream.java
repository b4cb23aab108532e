/*
 * Reads bytes that a ChannelStream holds, sharing its buffer, queue, closed and readable fields
 * with whatever writes them. A read first drains what is left in the shared buffer. Only when the
 * buffer is empty does it lock the queue, poll the next packet into the buffer and copy out from
 * there, waiting on the queue when nothing is queued. The writer has to call notify on the queue
 * after adding a packet or closing, or a waiting read will not resume.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// Reads the chunks queued on a ChannelStream, one chunk at a time through its buffer.
// A read on an empty queue waits until a chunk arrives or the stream is closed.
public final class PipeInputStream extends InputStream {
  public ChannelStream pipe;

  @Override
  public final void close() {
  }

  @Override
  public final int read() throws IOException {
    byte[] buf = new byte[1];
    // Masking keeps a 0xFF byte as 255, so it cannot be mistaken for -1 at end of stream.
    return this.read(buf, 0, 1) == -1 ? -1 : buf[0] & 0xFF;
  }

  @Override
  public final int read(byte[] buffer) throws IOException {
    return this.read(buffer, 0, buffer.length);
  }

  @Override
  public final int read(byte[] target, int offset, int length) throws IOException {
    // A pipe already marked closed reports end of stream here, without an exception.
    if (this.pipe.closed) {
      return -1;
    }
    ChannelStream pipe = this.pipe;
    int count = 0;
    // This path may return fewer bytes than asked for, for example 3 when 3 remain and length is
    // 10.
    if (pipe.buffer.hasRemaining()) {
      ByteBuffer source = pipe.buffer;
      for (int index = offset; index < offset + length; index++) {
        if (source.hasRemaining()) {
          target[index] = source.get();
          count++;
        }
      }
      return count;
    }
    synchronized (pipe.queue) {
      while (true) {
        byte[] packet = (byte[]) pipe.queue.poll();
        if (packet != null) {
          ((Buffer) pipe.buffer).clear();
          pipe.buffer.put(packet);
          ((Buffer) pipe.buffer).flip();
          if (pipe.buffer.hasRemaining()) {
            ByteBuffer source = pipe.buffer;
            for (int index = offset; index < offset + length; index++) {
              if (source.hasRemaining()) {
                target[index] = source.get();
                count++;
              }
            }
            return count;
          }
          // A zero-length packet leaves the loop and, unless the pipe is closed, ends this call
          // with -1.
          break;
        }
        if (pipe.closed) {
          break;
        }
        try {
          // Waiting releases the queue lock so a writer can add a packet; an interrupt becomes an
          // IOException that carries it as the cause.
          pipe.queue.wait();
        } catch (InterruptedException e) {
          throw (IOException) new IOException().initCause(e);
        }
      }
      // A pipe closed while this read waited gives an exception rather than -1.
      if (pipe.closed) {
        throw new IOException("Stream closed.");
      }
      // Once the pipe is readable and nothing is queued, it is marked closed, so the next read
      // returns -1 at once.
      if (pipe.readable && pipe.queue.isEmpty()) {
        pipe.closed = true;
      }
      return -1;
    }
  }

  @Override
  public final int available() throws IOException {
    ChannelStream pipe = this.pipe;
    int remaining;
    // Returns what remains in the buffer, or the size of the next queued packet when the buffer is
    // drained, or 0 if none is queued; a closed pipe throws.
    synchronized (pipe) {
      if (pipe.closed) {
        throw new IOException("Stream closed.");
      }
      if (!pipe.buffer.hasRemaining()) {
        byte[] next = (byte[]) pipe.queue.peek();
        return next == null ? 0 : next.length;
      }
      remaining = pipe.buffer.remaining();
    }
    return remaining;
  }
}
