package app.core;

/**
 * QR code segment modes, in the order the encoder's ordinal switches expect (1 numeric, 2
 * alphanumeric, 4 byte, 5 ECI, 6 kanji). bits is the 4-bit mode indicator written before a segment.
 */
public enum Mode {
    TERMINATOR(0x00, 0, 0, 0),
    NUMERIC(0x01, 10, 12, 14),
    ALPHANUMERIC(0x02, 9, 11, 13),
    STRUCTURED_APPEND(0x03, 0, 0, 0),
    BYTE(0x04, 8, 16, 16),
    ECI(0x07, 0, 0, 0),
    KANJI(0x08, 8, 10, 12),
    FNC1_FIRST_POSITION(0x05, 0, 0, 0),
    FNC1_SECOND_POSITION(0x09, 0, 0, 0),
    HANZI(0x0D, 8, 10, 12);

    public final int bits;
    /** Width of the character count for versions 1-9, 10-26 and 27-40. */
    public final int[] countBits;

    Mode(int bits, int small, int medium, int large) {
        this.bits = bits;
        this.countBits = new int[]{small, medium, large};
    }

    public final int charCountBits(QrVersion version) {
        int v = version.version;
        return countBits[v <= 9 ? 0 : v <= 26 ? 1 : 2];
    }

    public final int characterCountBits(QrVersion version) {
        return charCountBits(version);
    }
}
