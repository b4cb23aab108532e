/*
 * Immutable record pairing a text with its language id, its offset and length, and raw and
 * checksum byte arrays that are stored as passed.
 */
package app.core;

public final class TableRecord {
    public final short languageId;
    public final String text;

    public final int offset;
    public final int length;

    public final byte[] checksum;
    public final byte[] rawBytes;

    public TableRecord(String text, int languageId, int offset, int length, byte[] rawBytes, byte[] checksum) {
        this.text = text;
        // The int is narrowed to a short, so values above 32767 wrap, and 65535 is stored as -1.
        this.languageId = (short) languageId;
        this.offset = offset;
        this.length = length;
        this.rawBytes = rawBytes;
        this.checksum = checksum;
    }
}
