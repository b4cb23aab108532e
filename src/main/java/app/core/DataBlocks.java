/*
 * Immutable pair of bytes; the constructor keeps each int's low eight bits.
 */
package app.core;

public final class DataBlocks {
    public final byte first;
    public final byte second;

    public DataBlocks(int first, int second) {
        this.first = (byte) first;
        this.second = (byte) second;
    }
}
