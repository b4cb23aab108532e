package app.core;

import java.io.InputStream;

/** Keeps a stream it forwards to. */
public abstract class GuardedInputStream extends InputStream {
    public final InputStream source;
    public final int limit;
    public GuardedInputStream(InputStream source, int limit) {this.source = source; this.limit = limit;}

    /** Lets a zero-terminated source check for its end marker. */
    public final void release() {
        if (source instanceof ZeroTerminatedInputStream) {
            ZeroTerminatedInputStream stream = (ZeroTerminatedInputStream) source;
            // The end check is enabled before checkEnd runs; sources of any other type are left
            // untouched.
            stream.isFirst = true;
            stream.checkEnd();
        }
    }
}
