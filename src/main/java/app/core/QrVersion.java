/*
 * Holds a static table of the 40 QR code versions and their error-correction block layouts, built
 * once when the class loads. Each constructor call keeps the version number and its groups. It
 * then derives totalCodewords from the first group alone, summing block count times data plus
 * error-correction codewords. forVersion maps a number from 1 to 40 straight to its row. toString
 * prints that number.
 */
package app.core;

/**
 * One QR code version with its error-correction block layout. Each SeriesGroup holds the
 * error-correction codewords per block (kind). It also holds one or two DataBlocks items, where
 * first is a block count and second is the data codewords per block, as the constructor reads
 * them.
 */
public final class QrVersion {
    /**
     * Number from 1 to 40, equal to this row's index in VERSIONS plus one.
     */
    public final byte version;
    /**
     * Data plus error-correction codewords over all blocks, taken from ecBlocks[0] only. Version 1
     * gives (19 + 7) × 1 = 26. Version 40 gives (118 + 30) × 19 + (119 + 30) × 6 = 2812 + 894 =
     * 3706.
     */
    public final int totalCodewords;
    /**
     * Every row passes four groups, in the L, M, Q, H order of the QR standard tables. This
     * matches version 1's error-correction counts rising 7, 10, 13, 17.
     */
    public final SeriesGroup[] ecBlocks;

    /**
     * Index i holds version i + 1, and forVersion depends on that order. Nothing compares
     * VERSIONS[i].version with i + 1, so rows must stay sorted with none missing.
     */
    public static final QrVersion[] VERSIONS;

    static {
        // Within one version every group describes the same total. For example, version 5 gives
        // (108 + 26) × 1 = 134 for its first group and (15 + 18) × 2 + (16 + 18) × 2 = 66 + 68 =
        // 134 for its third. Every two-item group lists blocks one data codeword apart, shorter
        // first, as in version 10's first group (2 of 68, 2 of 69). All numbers are cast to byte.
        // The largest, 123, is below the byte limit of 127, and counts reach at most 67.
        VERSIONS = new QrVersion[]{
            new QrVersion(1, 
                new SeriesGroup(7, new DataBlocks((byte) 1, (byte) 19)), 
                new SeriesGroup(10, new DataBlocks((byte) 1, (byte) 16)), 
                new SeriesGroup(13, new DataBlocks((byte) 1, (byte) 13)), 
                new SeriesGroup(17, new DataBlocks((byte) 1, (byte) 9))),
            new QrVersion(2, 
                new SeriesGroup(10, new DataBlocks((byte) 1, (byte) 34)), 
                new SeriesGroup(16, new DataBlocks((byte) 1, (byte) 28)), 
                new SeriesGroup(22, new DataBlocks((byte) 1, (byte) 22)), 
                new SeriesGroup(28, new DataBlocks((byte) 1, (byte) 16))),
            new QrVersion(3, 
                new SeriesGroup(15, new DataBlocks((byte) 1, (byte) 55)), 
                new SeriesGroup(26, new DataBlocks((byte) 1, (byte) 44)), 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 17)), 
                new SeriesGroup(22, new DataBlocks((byte) 2, (byte) 13))),
            new QrVersion(4, 
                new SeriesGroup(20, new DataBlocks((byte) 1, (byte) 80)), 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 32)), 
                new SeriesGroup(26, new DataBlocks((byte) 2, (byte) 24)), 
                new SeriesGroup(16, new DataBlocks((byte) 4, (byte) 9))),
            new QrVersion(5, 
                new SeriesGroup(26, new DataBlocks((byte) 1, (byte) 108)), 
                new SeriesGroup(24, new DataBlocks((byte) 2, (byte) 43)), 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 15), new DataBlocks((byte) 2, (byte) 16)), 
                new SeriesGroup(22, new DataBlocks((byte) 2, (byte) 11), new DataBlocks((byte) 2, (byte) 12))),
            new QrVersion(6, 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 68)), 
                new SeriesGroup(16, new DataBlocks((byte) 4, (byte) 27)), 
                new SeriesGroup(24, new DataBlocks((byte) 4, (byte) 19)), 
                new SeriesGroup(28, new DataBlocks((byte) 4, (byte) 15))),
            new QrVersion(7, 
                new SeriesGroup(20, new DataBlocks((byte) 2, (byte) 78)), 
                new SeriesGroup(18, new DataBlocks((byte) 4, (byte) 31)), 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 14), new DataBlocks((byte) 4, (byte) 15)), 
                new SeriesGroup(26, new DataBlocks((byte) 4, (byte) 13), new DataBlocks((byte) 1, (byte) 14))),
            new QrVersion(8, 
                new SeriesGroup(24, new DataBlocks((byte) 2, (byte) 97)), 
                new SeriesGroup(22, new DataBlocks((byte) 2, (byte) 38), new DataBlocks((byte) 2, (byte) 39)), 
                new SeriesGroup(22, new DataBlocks((byte) 4, (byte) 18), new DataBlocks((byte) 2, (byte) 19)), 
                new SeriesGroup(26, new DataBlocks((byte) 4, (byte) 14), new DataBlocks((byte) 2, (byte) 15))),
            new QrVersion(9, 
                new SeriesGroup(30, new DataBlocks((byte) 2, (byte) 116)), 
                new SeriesGroup(22, new DataBlocks((byte) 3, (byte) 36), new DataBlocks((byte) 2, (byte) 37)), 
                new SeriesGroup(20, new DataBlocks((byte) 4, (byte) 16), new DataBlocks((byte) 4, (byte) 17)), 
                new SeriesGroup(24, new DataBlocks((byte) 4, (byte) 12), new DataBlocks((byte) 4, (byte) 13))),
            new QrVersion(10, 
                new SeriesGroup(18, new DataBlocks((byte) 2, (byte) 68), new DataBlocks((byte) 2, (byte) 69)), 
                new SeriesGroup(26, new DataBlocks((byte) 4, (byte) 43), new DataBlocks((byte) 1, (byte) 44)), 
                new SeriesGroup(24, new DataBlocks((byte) 6, (byte) 19), new DataBlocks((byte) 2, (byte) 20)), 
                new SeriesGroup(28, new DataBlocks((byte) 6, (byte) 15), new DataBlocks((byte) 2, (byte) 16))),
            new QrVersion(11, 
                new SeriesGroup(20, new DataBlocks((byte) 4, (byte) 81)), 
                new SeriesGroup(30, new DataBlocks((byte) 1, (byte) 50), new DataBlocks((byte) 4, (byte) 51)), 
                new SeriesGroup(28, new DataBlocks((byte) 4, (byte) 22), new DataBlocks((byte) 4, (byte) 23)), 
                new SeriesGroup(24, new DataBlocks((byte) 3, (byte) 12), new DataBlocks((byte) 8, (byte) 13))),
            new QrVersion(12, 
                new SeriesGroup(24, new DataBlocks((byte) 2, (byte) 92), new DataBlocks((byte) 2, (byte) 93)), 
                new SeriesGroup(22, new DataBlocks((byte) 6, (byte) 36), new DataBlocks((byte) 2, (byte) 37)), 
                new SeriesGroup(26, new DataBlocks((byte) 4, (byte) 20), new DataBlocks((byte) 6, (byte) 21)), 
                new SeriesGroup(28, new DataBlocks((byte) 7, (byte) 14), new DataBlocks((byte) 4, (byte) 15))),
            new QrVersion(13, 
                new SeriesGroup(26, new DataBlocks((byte) 4, (byte) 107)), 
                new SeriesGroup(22, new DataBlocks((byte) 8, (byte) 37), new DataBlocks((byte) 1, (byte) 38)), 
                new SeriesGroup(24, new DataBlocks((byte) 8, (byte) 20), new DataBlocks((byte) 4, (byte) 21)), 
                new SeriesGroup(22, new DataBlocks((byte) 12, (byte) 11), new DataBlocks((byte) 4, (byte) 12))),
            new QrVersion(14, 
                new SeriesGroup(30, new DataBlocks((byte) 3, (byte) 115), new DataBlocks((byte) 1, (byte) 116)), 
                new SeriesGroup(24, new DataBlocks((byte) 4, (byte) 40), new DataBlocks((byte) 5, (byte) 41)), 
                new SeriesGroup(20, new DataBlocks((byte) 11, (byte) 16), new DataBlocks((byte) 5, (byte) 17)), 
                new SeriesGroup(24, new DataBlocks((byte) 11, (byte) 12), new DataBlocks((byte) 5, (byte) 13))),
            new QrVersion(15, 
                new SeriesGroup(22, new DataBlocks((byte) 5, (byte) 87), new DataBlocks((byte) 1, (byte) 88)), 
                new SeriesGroup(24, new DataBlocks((byte) 5, (byte) 41), new DataBlocks((byte) 5, (byte) 42)), 
                new SeriesGroup(30, new DataBlocks((byte) 5, (byte) 24), new DataBlocks((byte) 7, (byte) 25)), 
                new SeriesGroup(24, new DataBlocks((byte) 11, (byte) 12), new DataBlocks((byte) 7, (byte) 13))),
            new QrVersion(16, 
                new SeriesGroup(24, new DataBlocks((byte) 5, (byte) 98), new DataBlocks((byte) 1, (byte) 99)), 
                new SeriesGroup(28, new DataBlocks((byte) 7, (byte) 45), new DataBlocks((byte) 3, (byte) 46)), 
                new SeriesGroup(24, new DataBlocks((byte) 15, (byte) 19), new DataBlocks((byte) 2, (byte) 20)), 
                new SeriesGroup(30, new DataBlocks((byte) 3, (byte) 15), new DataBlocks((byte) 13, (byte) 16))),
            new QrVersion(17, 
                new SeriesGroup(28, new DataBlocks((byte) 1, (byte) 107), new DataBlocks((byte) 5, (byte) 108)), 
                new SeriesGroup(28, new DataBlocks((byte) 10, (byte) 46), new DataBlocks((byte) 1, (byte) 47)), 
                new SeriesGroup(28, new DataBlocks((byte) 1, (byte) 22), new DataBlocks((byte) 15, (byte) 23)), 
                new SeriesGroup(28, new DataBlocks((byte) 2, (byte) 14), new DataBlocks((byte) 17, (byte) 15))),
            new QrVersion(18, 
                new SeriesGroup(30, new DataBlocks((byte) 5, (byte) 120), new DataBlocks((byte) 1, (byte) 121)), 
                new SeriesGroup(26, new DataBlocks((byte) 9, (byte) 43), new DataBlocks((byte) 4, (byte) 44)), 
                new SeriesGroup(28, new DataBlocks((byte) 17, (byte) 22), new DataBlocks((byte) 1, (byte) 23)), 
                new SeriesGroup(28, new DataBlocks((byte) 2, (byte) 14), new DataBlocks((byte) 19, (byte) 15))),
            new QrVersion(19, 
                new SeriesGroup(28, new DataBlocks((byte) 3, (byte) 113), new DataBlocks((byte) 4, (byte) 114)), 
                new SeriesGroup(26, new DataBlocks((byte) 3, (byte) 44), new DataBlocks((byte) 11, (byte) 45)), 
                new SeriesGroup(26, new DataBlocks((byte) 17, (byte) 21), new DataBlocks((byte) 4, (byte) 22)), 
                new SeriesGroup(26, new DataBlocks((byte) 9, (byte) 13), new DataBlocks((byte) 16, (byte) 14))),
            new QrVersion(20, 
                new SeriesGroup(28, new DataBlocks((byte) 3, (byte) 107), new DataBlocks((byte) 5, (byte) 108)), 
                new SeriesGroup(26, new DataBlocks((byte) 3, (byte) 41), new DataBlocks((byte) 13, (byte) 42)), 
                new SeriesGroup(30, new DataBlocks((byte) 15, (byte) 24), new DataBlocks((byte) 5, (byte) 25)), 
                new SeriesGroup(28, new DataBlocks((byte) 15, (byte) 15), new DataBlocks((byte) 10, (byte) 16))),
            new QrVersion(21, 
                new SeriesGroup(28, new DataBlocks((byte) 4, (byte) 116), new DataBlocks((byte) 4, (byte) 117)), 
                new SeriesGroup(26, new DataBlocks((byte) 17, (byte) 42)), 
                new SeriesGroup(28, new DataBlocks((byte) 17, (byte) 22), new DataBlocks((byte) 6, (byte) 23)), 
                new SeriesGroup(30, new DataBlocks((byte) 19, (byte) 16), new DataBlocks((byte) 6, (byte) 17))),
            new QrVersion(22, 
                new SeriesGroup(28, new DataBlocks((byte) 2, (byte) 111), new DataBlocks((byte) 7, (byte) 112)), 
                new SeriesGroup(28, new DataBlocks((byte) 17, (byte) 46)), 
                new SeriesGroup(30, new DataBlocks((byte) 7, (byte) 24), new DataBlocks((byte) 16, (byte) 25)), 
                new SeriesGroup(24, new DataBlocks((byte) 34, (byte) 13))),
            new QrVersion(23, 
                new SeriesGroup(30, new DataBlocks((byte) 4, (byte) 121), new DataBlocks((byte) 5, (byte) 122)), 
                new SeriesGroup(28, new DataBlocks((byte) 4, (byte) 47), new DataBlocks((byte) 14, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 11, (byte) 24), new DataBlocks((byte) 14, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 16, (byte) 15), new DataBlocks((byte) 14, (byte) 16))),
            new QrVersion(24, 
                new SeriesGroup(30, new DataBlocks((byte) 6, (byte) 117), new DataBlocks((byte) 4, (byte) 118)), 
                new SeriesGroup(28, new DataBlocks((byte) 6, (byte) 45), new DataBlocks((byte) 14, (byte) 46)), 
                new SeriesGroup(30, new DataBlocks((byte) 11, (byte) 24), new DataBlocks((byte) 16, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 30, (byte) 16), new DataBlocks((byte) 2, (byte) 17))),
            new QrVersion(25, 
                new SeriesGroup(26, new DataBlocks((byte) 8, (byte) 106), new DataBlocks((byte) 4, (byte) 107)), 
                new SeriesGroup(28, new DataBlocks((byte) 8, (byte) 47), new DataBlocks((byte) 13, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 7, (byte) 24), new DataBlocks((byte) 22, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 22, (byte) 15), new DataBlocks((byte) 13, (byte) 16))),
            new QrVersion(26, 
                new SeriesGroup(28, new DataBlocks((byte) 10, (byte) 114), new DataBlocks((byte) 2, (byte) 115)), 
                new SeriesGroup(28, new DataBlocks((byte) 19, (byte) 46), new DataBlocks((byte) 4, (byte) 47)), 
                new SeriesGroup(28, new DataBlocks((byte) 28, (byte) 22), new DataBlocks((byte) 6, (byte) 23)), 
                new SeriesGroup(30, new DataBlocks((byte) 33, (byte) 16), new DataBlocks((byte) 4, (byte) 17))),
            new QrVersion(27, 
                new SeriesGroup(30, new DataBlocks((byte) 8, (byte) 122), new DataBlocks((byte) 4, (byte) 123)), 
                new SeriesGroup(28, new DataBlocks((byte) 22, (byte) 45), new DataBlocks((byte) 3, (byte) 46)), 
                new SeriesGroup(30, new DataBlocks((byte) 8, (byte) 23), new DataBlocks((byte) 26, (byte) 24)), 
                new SeriesGroup(30, new DataBlocks((byte) 12, (byte) 15), new DataBlocks((byte) 28, (byte) 16))),
            new QrVersion(28, 
                new SeriesGroup(30, new DataBlocks((byte) 3, (byte) 117), new DataBlocks((byte) 10, (byte) 118)), 
                new SeriesGroup(28, new DataBlocks((byte) 3, (byte) 45), new DataBlocks((byte) 23, (byte) 46)), 
                new SeriesGroup(30, new DataBlocks((byte) 4, (byte) 24), new DataBlocks((byte) 31, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 11, (byte) 15), new DataBlocks((byte) 31, (byte) 16))),
            new QrVersion(29, 
                new SeriesGroup(30, new DataBlocks((byte) 7, (byte) 116), new DataBlocks((byte) 7, (byte) 117)), 
                new SeriesGroup(28, new DataBlocks((byte) 21, (byte) 45), new DataBlocks((byte) 7, (byte) 46)), 
                new SeriesGroup(30, new DataBlocks((byte) 1, (byte) 23), new DataBlocks((byte) 37, (byte) 24)), 
                new SeriesGroup(30, new DataBlocks((byte) 19, (byte) 15), new DataBlocks((byte) 26, (byte) 16))),
            new QrVersion(30, 
                new SeriesGroup(30, new DataBlocks((byte) 5, (byte) 115), new DataBlocks((byte) 10, (byte) 116)), 
                new SeriesGroup(28, new DataBlocks((byte) 19, (byte) 47), new DataBlocks((byte) 10, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 15, (byte) 24), new DataBlocks((byte) 25, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 23, (byte) 15), new DataBlocks((byte) 25, (byte) 16))),
            new QrVersion(31, 
                new SeriesGroup(30, new DataBlocks((byte) 13, (byte) 115), new DataBlocks((byte) 3, (byte) 116)), 
                new SeriesGroup(28, new DataBlocks((byte) 2, (byte) 46), new DataBlocks((byte) 29, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 42, (byte) 24), new DataBlocks((byte) 1, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 23, (byte) 15), new DataBlocks((byte) 28, (byte) 16))),
            new QrVersion(32, 
                new SeriesGroup(30, new DataBlocks((byte) 17, (byte) 115)), 
                new SeriesGroup(28, new DataBlocks((byte) 10, (byte) 46), new DataBlocks((byte) 23, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 10, (byte) 24), new DataBlocks((byte) 35, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 19, (byte) 15), new DataBlocks((byte) 35, (byte) 16))),
            new QrVersion(33, 
                new SeriesGroup(30, new DataBlocks((byte) 17, (byte) 115), new DataBlocks((byte) 1, (byte) 116)), 
                new SeriesGroup(28, new DataBlocks((byte) 14, (byte) 46), new DataBlocks((byte) 21, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 29, (byte) 24), new DataBlocks((byte) 19, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 11, (byte) 15), new DataBlocks((byte) 46, (byte) 16))),
            new QrVersion(34, 
                new SeriesGroup(30, new DataBlocks((byte) 13, (byte) 115), new DataBlocks((byte) 6, (byte) 116)), 
                new SeriesGroup(28, new DataBlocks((byte) 14, (byte) 46), new DataBlocks((byte) 23, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 44, (byte) 24), new DataBlocks((byte) 7, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 59, (byte) 16), new DataBlocks((byte) 1, (byte) 17))),
            new QrVersion(35, 
                new SeriesGroup(30, new DataBlocks((byte) 12, (byte) 121), new DataBlocks((byte) 7, (byte) 122)), 
                new SeriesGroup(28, new DataBlocks((byte) 12, (byte) 47), new DataBlocks((byte) 26, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 39, (byte) 24), new DataBlocks((byte) 14, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 22, (byte) 15), new DataBlocks((byte) 41, (byte) 16))),
            new QrVersion(36, 
                new SeriesGroup(30, new DataBlocks((byte) 6, (byte) 121), new DataBlocks((byte) 14, (byte) 122)), 
                new SeriesGroup(28, new DataBlocks((byte) 6, (byte) 47), new DataBlocks((byte) 34, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 46, (byte) 24), new DataBlocks((byte) 10, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 2, (byte) 15), new DataBlocks((byte) 64, (byte) 16))),
            new QrVersion(37, 
                new SeriesGroup(30, new DataBlocks((byte) 17, (byte) 122), new DataBlocks((byte) 4, (byte) 123)), 
                new SeriesGroup(28, new DataBlocks((byte) 29, (byte) 46), new DataBlocks((byte) 14, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 49, (byte) 24), new DataBlocks((byte) 10, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 24, (byte) 15), new DataBlocks((byte) 46, (byte) 16))),
            new QrVersion(38, 
                new SeriesGroup(30, new DataBlocks((byte) 4, (byte) 122), new DataBlocks((byte) 18, (byte) 123)), 
                new SeriesGroup(28, new DataBlocks((byte) 13, (byte) 46), new DataBlocks((byte) 32, (byte) 47)), 
                new SeriesGroup(30, new DataBlocks((byte) 48, (byte) 24), new DataBlocks((byte) 14, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 42, (byte) 15), new DataBlocks((byte) 32, (byte) 16))),
            new QrVersion(39, 
                new SeriesGroup(30, new DataBlocks((byte) 20, (byte) 117), new DataBlocks((byte) 4, (byte) 118)), 
                new SeriesGroup(28, new DataBlocks((byte) 40, (byte) 47), new DataBlocks((byte) 7, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 43, (byte) 24), new DataBlocks((byte) 22, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 10, (byte) 15), new DataBlocks((byte) 67, (byte) 16))),
            new QrVersion(40, 
                new SeriesGroup(30, new DataBlocks((byte) 19, (byte) 118), new DataBlocks((byte) 6, (byte) 119)), 
                new SeriesGroup(28, new DataBlocks((byte) 18, (byte) 47), new DataBlocks((byte) 31, (byte) 48)), 
                new SeriesGroup(30, new DataBlocks((byte) 34, (byte) 24), new DataBlocks((byte) 34, (byte) 25)), 
                new SeriesGroup(30, new DataBlocks((byte) 20, (byte) 15), new DataBlocks((byte) 61, (byte) 16)))
        };
    }

    /**
     * Callers pass one SeriesGroup per error-correction level. At least one is required, because
     * ecBlocks[0] is read directly and a call with none throws ArrayIndexOutOfBoundsException.
     */
    public QrVersion(int version, SeriesGroup... ecBlocks) {
        // Narrowed to a byte. The table passes only 1 to 40, which the cast leaves unchanged,
        // while a value above 127 would wrap to a negative number.
        this.version = (byte) version;
        // Stores the array received, which for a varargs call is the one built at the call site.
        // The final modifier fixes only the reference, so ecBlocks[i] can still be replaced by any
        // code holding this object.
        this.ecBlocks = ecBlocks;
        // Accumulator for the loop below. A first group with no items would leave totalCodewords
        // at 0.
        int total = 0;
        // Only the first group feeds the total, so the other groups must describe the same
        // codeword count for totalCodewords to hold at every level. Version 2 gives 44 from each
        // of its four groups: 34 + 10, 28 + 16, 22 + 22 and 16 + 28.
        SeriesGroup ecBlock = ecBlocks[0];
        // Error-correction codewords per block for this group. They are added once for every
        // block, so version 1's first group contributes 7 to its single block.
        byte ecCodewords = ecBlock.kind;
        DataBlocks[] items = ecBlock.items;
        int itemCount = items.length;
        // One pass per DataBlocks item. Each block of that size carries its own data codewords
        // plus the group's error-correction codewords.
        for (int num = 0; num < itemCount; num++) {
            DataBlocks item = items[num];
            // For example, version 7's first group, with 20 error-correction codewords and 2
            // blocks of 78, adds (78 + 20) × 2 = 196. A group with two items, such as version 10's
            // (18 with 2 of 68 and 2 of 69), adds 86 × 2 + 87 × 2 = 346.
            total += (item.second + ecCodewords) * item.first;
        }
        // The largest result in the table is 3706, for version 40, far from int overflow.
        this.totalCodewords = total;
    }

    /**
     * Throws IllegalArgumentException with no message for any number outside 1 to 40, before the
     * array is read. Callers therefore never see ArrayIndexOutOfBoundsException from this method.
     */
    public static QrVersion forVersion(int version) {
        if (version < 1 || version > 40) {
            throw new IllegalArgumentException();
        }
        // Returns the shared table entry rather than a new object. forVersion(7) yields
        // VERSIONS[6], and repeated calls return the same instance.
        return VERSIONS[version - 1];
    }
    
    @Override
    public final String toString() {
        // String.valueOf takes the int overload for a byte, giving the plain decimal number, such
        // as "7".
        return String.valueOf(version);
    }
}
