/*
 * Each object is read by its tag from the DerStream's input, and its stream is opened only when
 * the previous one is exhausted. A negative tag or a null object ends the chain. hasPending stays
 * true until a first stream opens; once a chain that opened a stream ends, current is null and
 * hasPending is false, so every later read returns -1 without touching the source.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the content streams of consecutive objects as one stream.
 */
public final class ObjectChainInputStream extends InputStream {
    public final DerStream source;
    public InputStream current;
    public boolean hasPending = true;
    
    public ObjectChainInputStream(DerStream source) {
        super();
        this.source = source;
    }

    /**
     * A tag of -1 (end of input) or a null object gives null; any object that is not a
     * StreamSource raises an IOException naming its class.
     */
    public final StreamSource nextStream() throws IOException {
        int tag = source.input.read();
        ValueProvider obj = tag < 0 ? null : source.readObject(tag);
        if (obj == null) {
            return null;
        }
        if (obj instanceof StreamSource) {
            return ((StreamSource) obj);
        }
        throw new IOException("unknown object encountered: " + obj.getClass());
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        int totalRead = 0;

        if (current == null) {
            if (hasPending) {
                StreamSource source = nextStream();
                if (source == null) {
                    // First call to a stream and empty
                    return -1;
                }
                hasPending = false;
                current = source.openStream();
            } else {
                return -1;
            }
        }

        // Keeps filling b from successive streams until len bytes are in; with len 0 the first
        // read returns 0, which matches len, so the call returns 0.
        do {
            int numRead = current.read(b, off + totalRead, len - totalRead);
            
            if (numRead >= 0) {
                totalRead += numRead;

                if (totalRead == len) {
                    return totalRead;
                }
            } else {
                StreamSource source = nextStream();
                if (source == null) {
                    current = null;
                    // A partial fill is returned as its count; -1 comes only when this call read
                    // nothing.
                    return totalRead < 1 ? -1 : totalRead; 
                } else {
                    current = source.openStream();
                }
            }
                
        } while (true);
    }

    public int read() throws IOException {
        if (current == null) {
            if (hasPending) {
                StreamSource source = nextStream();
                if (source == null) {
                    // First call to a stream and empty
                    return -1;
                }
                hasPending = false;
                current = source.openStream();
            } else {
                return -1;
            }
        }
        // Single-byte form of the same walk: a stream at its end is replaced by the next, and -1
        // comes only when no object is left.
        for (;;) {
            int b = current.read();
            if (b < 0) {
                StreamSource source = nextStream();
                if (source == null) {
                    current = null;
                    return -1;
                } else {
                    current = source.openStream();
                }
            } else {
                return b;
            }
        }
    }
}
