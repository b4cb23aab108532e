/*
 * encode chooses the plan and version, and build then fills one instance in a fixed order: data
 * bits into a BitBuffer, interleaved codewords, function patterns, data modules, then a trial of
 * all eight masks. modules and isFunction are the shared state. Every set call marks its module in
 * isFunction, and drawCodewords and applyMask skip marked modules, so the function patterns must
 * be drawn before the data. Masks are XOR, so each trial is undone by applying it again, and only
 * the best is kept with its format bits. The static helpers pack bits and do Reed-Solomon
 * arithmetic without touching instance state.
 */
package app.core;

import java.nio.charset.StandardCharsets;

/**
 * Writes text into a QR code symbol: byte mode, the smallest version from QrVersion's table that
 * holds it at the given error-correction level, Reed-Solomon blocks over GaloisField, then the
 * function patterns, the data in its zigzag and the mask with the lowest penalty. modules[y][x] is
 * true for a dark module.
 */
public final class QrMatrix {
    public final int version;
    public final int size;
    public final boolean[][] modules;
    /**
     * Marks finder, timing, alignment, format and version modules; data placement and masking
     * leave these alone.
     */
    public final boolean[][] isFunction;
    public final ErrorCorrectionLevel level;

    public QrMatrix(int version, ErrorCorrectionLevel level) {
        this.version = version;
        this.level = level;
        // Four modules per version plus 17, so version 1 gives 21 and version 40 gives 177; both
        // grids start all false until build draws them.
        this.size = version * 4 + 17;
        this.modules = new boolean[size][size];
        this.isFunction = new boolean[size][size];
    }

    /**
     * The segment plan comes from OptimalEncoder: one plan per group of versions that share count
     * widths (1-9, 10-26, 27-40), and the first that fits wins. Null when the text is too long
     * for version 40 at this level.
     */
    public static QrMatrix encode(String text, ErrorCorrectionLevel level) {
        OptimalEncoder encoder = new OptimalEncoder(text, StandardCharsets.UTF_8, false, level);
        // Groups are tried in order, so a short text ends with a plan for the smallest count
        // widths; the loop only moves on when the plan's version fails the fits check.
        for (int group = 1; group <= 3; group++) {
            SegmentOptimizer plan;
            try {
                plan = encoder.encode(OptimalEncoder.charCountBits(group));
            } catch (MeterException e) {
                return null;
            }
            if (AlphanumericTable.fits(plan.bitLength(plan.version), plan.version, level)) {
                QrMatrix qr = new QrMatrix(plan.version.version, level);
                qr.build(plan);
                return qr;
            }
        }
        return null;
    }

    /**
     * Adds block count times data bytes per block over the level's items, reading first and second
     * the same way interleave does.
     */
    public static int dataCodewords(QrVersion version, ErrorCorrectionLevel level) {
        int total = 0;
        for (DataBlocks item : version.ecBlocks[level.ordinal()].items) {
            total += item.first * item.second;
        }
        return total;
    }

    public final void build(SegmentOptimizer plan) {
        QrVersion table = QrVersion.forVersion(version);
        SeriesGroup group = table.ecBlocks[level.ordinal()];
        // Capacity is in bytes. encode calls build only after the fits check, so the segments fit
        // in capacity * 8 bits.
        int capacity = dataCodewords(table, level);
        // The segments, up to four zero bits, then pad bytes.
        BitBuffer bits = new BitBuffer(capacity * 8);
        appendSegments(plan, bits);
        // The terminator is shortened when fewer than four bits remain: 2 bits left gives 2 zeros,
        // and none left gives none.
        bits.append(0, Math.min(4, capacity * 8 - bits.length));
        // Rounds up to a byte boundary: length 83 gets 5 zeros to reach 88, while 80 gets none.
        bits.append(0, (8 - bits.length % 8) % 8);
        // XOR with 0xEC ^ 0x11 flips pad between 0xEC and 0x11, so the pad bytes alternate,
        // starting with 0xEC.
        for (int pad = 0xEC; bits.length < capacity * 8; pad ^= 0xEC ^ 0x11) {
            bits.append(pad, 8);
        }
        byte[] codewords = interleave(bits.toBytes(), group);
        // Must come before drawCodewords, which fills only modules that isFunction leaves free.
        drawFunctionPatterns();
        drawCodewords(codewords);
        int best = 0;
        int bestPenalty = Integer.MAX_VALUE;
        // Each mask is applied and its format bits written so they count in the penalty, then the
        // mask is scored and undone by applying it again; strict less-than keeps the lowest mask
        // number on a tie.
        for (int mask = 0; mask < 8; mask++) {
            applyMask(mask);
            drawFormatBits(mask);
            int penalty = penalty();
            if (penalty < bestPenalty) {
                best = mask;
                bestPenalty = penalty;
            }
            applyMask(mask);
        }
        // The winner is applied for good, and its format bits overwrite those left by the last
        // trial, mask 7.
        applyMask(best);
        drawFormatBits(best);
    }

    /** Each segment: mode indicator, character count, then the characters packed for its mode. */
    public static void appendSegments(SegmentOptimizer plan, BitBuffer bits) {
        OptimalEncoder params = plan.params;
        for (Object item : plan.segments) {
            QrSegment segment = (QrSegment) item;
            Mode mode = segment.mode;
            // Every segment starts with its four-bit mode indicator.
            bits.append(mode.bits, 4);
            // An ECI segment carries only its 8-bit assignment number, with no count or data.
            if (mode == Mode.ECI) {
                bits.append(eciNumber(params.encoderSet.encoders[segment.encodingIndex].charset()), 8);
                continue;
            }
            // FNC1 in first position is the mode indicator alone.
            if (mode == Mode.FNC1_FIRST_POSITION) {
                continue;
            }
            String part = params.text.substring(segment.start, segment.start + segment.byteCount);
            // Byte segments count encoded bytes (byteLength) and other modes count characters; the
            // width of the count depends on mode and version.
            bits.append(mode == Mode.BYTE ? segment.byteLength() : segment.byteCount, mode.charCountBits(plan.version));
            switch (mode) {
                case NUMERIC:
                    // Three digits take 10 bits, a trailing pair 7 and a lone digit 4 (length * 3
                    // + 1); "12345" becomes 123 in 10 bits, then 45 in 7.
                    for (int i = 0; i < part.length(); i += 3) {
                        String digits = part.substring(i, Math.min(i + 3, part.length()));
                        bits.append(Integer.parseInt(digits), digits.length() * 3 + 1);
                    }
                    break;
                case ALPHANUMERIC:
                    // Pairs pack as first * 45 + second into 11 bits, and an odd last character
                    // takes 6 bits alone.
                    for (int i = 0; i < part.length(); i += 2) {
                        int first = AlphanumericTable.codes[part.charAt(i)];
                        if (i + 1 < part.length()) {
                            bits.append(first * 45 + AlphanumericTable.codes[part.charAt(i + 1)], 11);
                        } else {
                            bits.append(first, 6);
                        }
                    }
                    break;
                case KANJI: {
                    byte[] sjis = part.getBytes(java.nio.charset.Charset.forName("Shift_JIS"));
                    for (int i = 0; i + 1 < sjis.length; i += 2) {
                        int code = (sjis[i] & 0xFF) << 8 | (sjis[i + 1] & 0xFF);
                        // Each Shift_JIS pair is rebased and packed into 13 bits: 0x935F minus
                        // 0x8140 is 0x121F, and 0x12 * 0xC0 + 0x1F gives 3487.
                        code -= code <= 0x9FFC ? 0x8140 : 0xC140;
                        bits.append((code >> 8) * 0xC0 + (code & 0xFF), 13);
                    }
                    break;
                }
                default:
                    // Byte mode, and any mode not listed above, writes the segment's bytes in its
                    // encoder's charset, 8 bits each.
                    for (byte b : part.getBytes(params.encoderSet.encoders[segment.encodingIndex].charset())) {
                        bits.append(b & 0xFF, 8);
                    }
                    break;
            }
        }
    }

    /** ECI assignment numbers of the charsets EncoderSet offers. */
    public static int eciNumber(java.nio.charset.Charset charset) {
        // Any charset name not listed maps to 26.
        switch (charset.name()) {
            case "ISO-8859-1":
                return 3;
            case "Shift_JIS":
                return 20;
            case "UTF-16BE":
                return 25;
            default:
                return 26;
        }
    }

    /** Splits the data into the level's blocks, adds each block's error correction, interleaves. */
    public static byte[] interleave(byte[] data, SeriesGroup group) {
        // Read as the count of error-correction bytes per block, the same for every block.
        int ecLen = group.kind;
        int blocks = 0;
        for (DataBlocks item : group.items) {
            blocks += item.first;
        }
        byte[][] dataBlocks = new byte[blocks][];
        byte[][] ecBlocks = new byte[blocks][];
        int[] divisor = divisor(ecLen);
        int k = 0;
        int offset = 0;
        int longest = 0;
        for (DataBlocks item : group.items) {
            for (int b = 0; b < item.first; b++) {
                byte[] block = new byte[item.second];
                // Blocks take consecutive slices, so data must hold at least the sum of the block
                // lengths; build passes exactly dataCodewords bytes.
                System.arraycopy(data, offset, block, 0, block.length);
                offset += block.length;
                dataBlocks[k] = block;
                ecBlocks[k] = remainder(block, divisor);
                longest = Math.max(longest, block.length);
                k++;
            }
        }
        byte[] out = new byte[data.length + ecLen * blocks];
        int n = 0;
        // Data goes out column by column: byte i of each block in block order, and a block is
        // skipped once it runs out. With blocks of 15 and 16 bytes, the last column holds byte 15
        // of the longer blocks only.
        for (int i = 0; i < longest; i++) {
            for (byte[] block : dataBlocks) {
                if (i < block.length) {
                    out[n++] = block[i];
                }
            }
        }
        // All error-correction blocks have ecLen bytes, so they interleave after the data without
        // gaps.
        for (int i = 0; i < ecLen; i++) {
            for (byte[] block : ecBlocks) {
                out[n++] = block[i];
            }
        }
        return out;
    }

    /** Generator polynomial of the given degree, roots alpha^0 .. alpha^(degree-1), leading 1 left out. */
    public static int[] divisor(int degree) {
        GaloisField gf = GaloisField.QR_CODE_FIELD_256;
        int[] result = new int[degree];
        // Starts from the constant 1 and multiplies by (x - root) once per degree, with root
        // running through powers of 2; coefficients go from highest to lowest degree. Degree 1
        // gives {1}, that is x + 1.
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = gf.multiply(result[j], root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = gf.multiply(root, 2);
        }
        return result;
    }

    /**
     * Long division in GF(256): each data byte XOR the top coefficient gives the factor, the
     * remainder shifts one place, and factor times the divisor is subtracted. The result has
     * divisor.length bytes, highest degree first.
     */
    public static byte[] remainder(byte[] data, int[] divisor) {
        GaloisField gf = GaloisField.QR_CODE_FIELD_256;
        int[] result = new int[divisor.length];
        for (byte b : data) {
            int factor = (b & 0xFF) ^ result[0];
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= gf.multiply(divisor[i], factor);
            }
        }
        byte[] out = new byte[result.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) result[i];
        }
        return out;
    }

    public final void drawFunctionPatterns() {
        // Timing patterns on row and column 6 are dark at even positions; the finder and alignment
        // patterns drawn next overwrite the parts they cover.
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        // The finder centres sit 3 modules in from every corner but the bottom right.
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);
        int[] align = alignmentPositions();
        for (int i = 0; i < align.length; i++) {
            for (int j = 0; j < align.length; j++) {
                // The three corners already hold finder patterns.
                if ((i == 0 && j == 0) || (i == 0 && j == align.length - 1) || (i == align.length - 1 && j == 0)) {
                    continue;
                }
                // A 5x5 alignment pattern: the centre and the outer ring are dark, and the ring at
                // distance 1 is light.
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        set(align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
        }
        // Reserves the format areas (rewritten per mask) and draws the version blocks.
        drawFormatBits(0);
        if (version >= 7) {
            // The 6-bit version is divided by a generator polynomial to get 12 check bits, 18 bits
            // in all.
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean bit = ((bits >>> i) & 1) != 0;
                // Bit i goes to column size-11+i%3, row i/3 in a block 3 wide and 6 tall at the
                // top right, and transposed into a block 6 wide and 3 tall at the bottom left.
                int a = size - 11 + i % 3;
                int b = i / 3;
                set(a, b, bit);
                set(b, a, bit);
            }
        }
    }

    public final int[] alignmentPositions() {
        // Version 1 has no alignment patterns.
        if (version == 1) {
            return new int[0];
        }
        // The first position is 6, the last is size-7, and the others are step apart going back
        // from the last. Version 7: count 3, size 45, step (28+6+1)/4*2 = 16, giving 6, 22, 38.
        int count = version / 7 + 2;
        // For version 32 the formula gives (128+12+1)/10*2 = 28, so 26 is set directly.
        int step = version == 32 ? 26 : (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        int[] result = new int[count];
        result[0] = 6;
        for (int i = count - 1, pos = size - 7; i >= 1; i--, pos -= step) {
            result[i] = pos;
        }
        return result;
    }

    public final void finder(int cx, int cy) {
        // Covers a 9x9 area clipped at the symbol edge: distances 0, 1 and 3 are dark and 2 and 4
        // light, the light outer ring being the separator.
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                if (x >= 0 && x < size && y >= 0 && y < size) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    set(x, y, dist != 2 && dist != 4);
                }
            }
        }
    }

    /** Level bits and mask, BCH-protected, in both copies, plus the always-dark module. */
    public final void drawFormatBits(int mask) {
        // Two level bits above three mask bits; ten BCH bits are appended, and the 15 bits are
        // then XORed with the standard's fixed pattern.
        int data = level.bits << 3 | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        // First copy, around the top-left finder: bits 0-5 down column 8, bits 6 and 7 skipping
        // the timing module at row 6, bit 8 at column 7, and bits 9-14 leftward along row 8 from
        // column 5.
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        // Second copy: bits 0-7 leftward along row 8 from the right edge, and bits 8-14 down
        // column 8 in the last seven rows.
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    /** Two-column zigzag from the bottom right, skipping the vertical timing column. */
    public final void drawCodewords(byte[] data) {
        int i = 0;
        // Column pairs run right to left. When a pair would start at the timing column 6 it moves
        // to 5, so the pairs 5-4, 3-2 and 1-0 follow.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // Direction alternates per pair: for size 21 the pair at 20 (21 & 2 = 0) goes
                    // upward and the pair at 18 goes downward.
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    // Bits are read most significant first; free modules left after the last bit
                    // stay light.
                    if (!isFunction[y][x] && i < data.length * 8) {
                        modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    /** XOR, so applying the same mask twice undoes it. */
    public final void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Function modules are never flipped, so finder, timing and format areas keep what
                // set drew.
                if (isFunction[y][x]) {
                    continue;
                }
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                modules[y][x] ^= invert;
            }
        }
    }

    /** The standard's four penalty rules: runs, 2x2 blocks, finder look-alikes, dark balance. */
    public final int penalty() {
        int result = 0;
        int dark = 0;
        // Pass 0 scans rows and pass 1 columns with the same loop: a is the line and b the
        // position along it.
        for (int pass = 0; pass < 2; pass++) {
            for (int a = 0; a < size; a++) {
                int run = 1;
                for (int b = 0; b < size; b++) {
                    boolean m = pass == 0 ? modules[a][b] : modules[b][a];
                    if (b > 0) {
                        boolean prev = pass == 0 ? modules[a][b - 1] : modules[b - 1][a];
                        if (m == prev) {
                            run++;
                            // A run reaching 5 adds 3, and each further module adds 1, so a run of
                            // 7 scores 5.
                            if (run == 5) {
                                result += 3;
                            } else if (run > 5) {
                                result++;
                            }
                        } else {
                            run = 1;
                        }
                    }
                    // Adds 40 for each 11-module window that matches the look-alike in either
                    // direction; the bound keeps the window inside the line.
                    if (b + 10 < size && finderLike(pass, a, b)) {
                        result += 40;
                    }
                    // Dark modules are counted on pass 0 only, so each is counted once.
                    if (pass == 0 && m) {
                        dark++;
                    }
                }
            }
        }
        // Adds 3 for each 2x2 square of one colour, with overlapping squares each counted.
        for (int y = 0; y + 1 < size; y++) {
            for (int x = 0; x + 1 < size; x++) {
                boolean c = modules[y][x];
                if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
                    result += 3;
                }
            }
        }
        int total = size * size;
        // k is the distance from half dark in 5 percent steps, rounded up, minus 1. Size 21, total
        // 441, 250 dark: |5000-4410| = 590 and (590+440)/441 = 2, so k = 1 and 10 points. Size is
        // always odd, so the difference is never zero and k is never negative.
        int k = (Math.abs(dark * 20 - total * 10) + total - 1) / total - 1;
        return result + k * 10;
    }

    private boolean finderLike(int pass, int a, int b) {
        // Dark, light, three dark, light, dark, then four light; backward matches the mirror
        // image, with the four light modules first.
        boolean[] p1 = {true, false, true, true, true, false, true, false, false, false, false};
        boolean forward = true;
        boolean backward = true;
        for (int i = 0; i < 11; i++) {
            boolean m = pass == 0 ? modules[a][b + i] : modules[b + i][a];
            forward &= m == p1[i];
            backward &= m == p1[10 - i];
        }
        return forward || backward;
    }

    /**
     * Every function module is drawn through here, which is how it gets marked in isFunction.
     */
    private void set(int x, int y, boolean dark) {
        modules[y][x] = dark;
        isFunction[y][x] = true;
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    /** Bits appended most significant first. */
    public static final class BitBuffer {
        /**
         * Backing array rounded up to whole bytes; toBytes returns this array itself, not a copy.
         */
        public final byte[] bytes;
        public int length;

        public BitBuffer(int capacityBits) {
            this.bytes = new byte[(capacityBits + 7) / 8];
        }

        /**
         * Writes the low count bits of value, highest first, by ORing into zero-initialised bytes;
         * count 0 writes nothing, and writing past capacity raises an index exception.
         */
        public final void append(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                if (((value >>> i) & 1) != 0) {
                    bytes[length >>> 3] |= (byte) (0x80 >>> (length & 7));
                }
                length++;
            }
        }

        public final byte[] toBytes() {
            return bytes;
        }
    }
}
