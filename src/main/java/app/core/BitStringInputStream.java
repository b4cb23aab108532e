/*
 * Presents a series of nested segments read from a DerStream as one continuous byte stream. Each
 * segment is pulled on demand, opened and drained, then replaced by the next until the source
 * yields no more objects. Only the last segment may carry a nonzero padding code. Once a finished
 * segment's code is recorded as padding, fetching another segment calls Failures.fail. atStart
 * separates a fresh stream from an exhausted one, so end of stream stays -1 on later calls.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class BitStringInputStream extends InputStream {
    public StreamSource currentSegment;
    public InputStream currentStream;
    public boolean atStart = true;
    public int padding = 0;
    public final DerStream source;

    public BitStringInputStream(DerStream derStream) {
        this.source = derStream;
    }

    /**
     * Reads one tag byte. A negative value means the source is at its end, so null is returned
     * without calling readObject. Any object that is not a StreamSource raises an IOException
     * naming its class.
     */
    public final StreamSource readNextSegment() throws IOException {
        DerStream derStream = this.source;
        int tag = derStream.input.read();
        ValueProvider readObject;
        if (tag < 0) {
            readObject = null;
        } else {
            readObject = derStream.readObject(tag);
        }
        if (readObject == null) {
            return null;
        }
        if (!(readObject instanceof StreamSource)) {
            throw new IOException("unknown object encountered: " + String.valueOf(readObject.getClass()));
        }
        if (this.padding == 0) {
            return (StreamSource) readObject;
        }
        Failures.fail("only the last nested bitstring can have padding");
        return null;
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        // The first call opens the first segment. After the last segment ends, currentStream is
        // null and atStart is false, so later calls return -1 at once.
        InputStream inputStream = this.currentStream;
        if (inputStream == null) {
            if (!this.atStart) {
                return -1;
            }
            StreamSource readNextSegment = readNextSegment();
            this.currentSegment = readNextSegment;
            if (readNextSegment == null) {
                return -1;
            }
            this.atStart = false;
            inputStream = readNextSegment.openStream();
            this.currentStream = inputStream;
        }
        // Counts the bytes copied for this request. Reading continues across segment boundaries
        // until exactly i2 bytes are copied or the segments run out.
        int i3 = 0;
        while (true) {
            int read = inputStream.read(bArr, i + i3, i2 - i3);
            if (read < 0) {
                // The finished segment's code is kept as padding before the next one is fetched,
                // which is how readNextSegment detects a padded segment that is not the last.
                this.padding = this.currentSegment.getCode();
                StreamSource readNextSegment2 = readNextSegment();
                this.currentSegment = readNextSegment2;
                if (readNextSegment2 == null) {
                    this.currentStream = null;
                    // When all segments are done, a partial fill returns its count; for example, 3
                    // bytes copied of 8 requested returns 3. Only a call that copied nothing
                    // returns -1.
                    if (i3 < 1) {
                        return -1;
                    }
                    return i3;
                }
                inputStream = readNextSegment2.openStream();
                this.currentStream = inputStream;
            } else {
                i3 += read;
                if (i3 == i2) {
                    return i3;
                }
            }
        }
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        InputStream inputStream = this.currentStream;
        if (inputStream == null) {
            if (!this.atStart) {
                return -1;
            }
            StreamSource readNextSegment = readNextSegment();
            this.currentSegment = readNextSegment;
            if (readNextSegment == null) {
                return -1;
            }
            this.atStart = false;
            inputStream = readNextSegment.openStream();
            this.currentStream = inputStream;
        }
        while (true) {
            // Walks the segments the same way as the array read, one byte at a time. An empty
            // segment is skipped by looping to the next one.
            int read = inputStream.read();
            if (read >= 0) {
                return read;
            }
            this.padding = this.currentSegment.getCode();
            StreamSource readNextSegment2 = readNextSegment();
            this.currentSegment = readNextSegment2;
            if (readNextSegment2 == null) {
                this.currentStream = null;
                return -1;
            }
            inputStream = readNextSegment2.openStream();
            this.currentStream = inputStream;
        }
    }
}
