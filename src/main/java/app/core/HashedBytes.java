/*
 * Wraps a byte array for use as a hash key: the hash is taken once at construction, and equals
 * compares the array contents.
 */
package app.core;

import java.util.Arrays;

/** Byte-array wrapper with a precomputed content hash. */
public final class HashedBytes {
    public final int hash;
    public final byte[] data;

    public HashedBytes(byte[] data) {
        this.hash = DeviceDiagnostics.hashBytes(data);
        // The array is kept as given, so changing it later would leave hash stale.
        this.data = data;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof HashedBytes && Arrays.equals(data, ((HashedBytes) other).data);
    }

    @Override
    public final int hashCode() { return hash; }
}
