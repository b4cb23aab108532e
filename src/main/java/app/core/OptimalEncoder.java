/*
 * Finds the split of text into encoding segments that costs the fewest bits for a given version,
 * by a shortest-path search. encode fills a grid edges[position][encoder][slot] in order of
 * increasing position. For each reached position, encodeAt proposes edges for every mode and
 * charset encoder that can take the next characters, and addEdge keeps only the cheapest edge in
 * each cell. The cheapest edge at the end position goes to SegmentOptimizer.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class OptimalEncoder {
    public final String text;
    public final EncoderSet encoderSet;
    public final boolean gs1;
    public final ErrorCorrectionLevel hints;

    public OptimalEncoder(String text, Charset highPriorityCharset, boolean gs1, ErrorCorrectionLevel hints) {
        this.text = text;
        this.gs1 = gs1;
        this.encoderSet = new EncoderSet(text, highPriorityCharset);
        this.hints = hints;
    }

    /**
     * The target cell is at position + edge.scale, under encoder edge.width. Each of the four
     * accepted mode ordinals has a fixed slot, and any other ordinal throws. An existing edge with
     * equal or fewer bits is kept, so on a tie the first edge found wins.
     */
    public static void addEdge(ColumnLayout[][][] edges, int position, ColumnLayout edge) {
        int slot;
        ColumnLayout[] vertex = edges[position + edge.scale][edge.width];
        int ordinal = edge.type.ordinal();
        if (ordinal == 1) {
            slot = 2;
        } else if (ordinal == 2) {
            slot = 1;
        } else if (ordinal != 4) {
            if (ordinal == 6) {
                slot = 0;
            } else {
                throw new IllegalStateException("Illegal mode " + edge.type);
            }
        } else {
            slot = 3;
        }
        if (vertex[slot] != null) {
            if (vertex[slot].bits <= edge.bits) {
                return;
            }
        }
        vertex[slot] = edge;
    }

    /**
     * Ordinal 4 accepts any character and an unlisted ordinal accepts none. For ordinal 2 the
     * table is indexed only for chars below '`', and a -1 entry means the char is not in the set.
     */
    public static boolean isInMode(Mode mode, char c) {
        int ordinal = mode.ordinal();
        if (ordinal == 1) {
            return c >= '0' && c <= '9';
        }
        if (ordinal == 2) {
            int[] codes = AlphanumericTable.codes;
            if ((c < '`' ? codes[c] : -1) != -1) {
                return true;
            }
            return false;
        } else if (ordinal == 4) {
            return true;
        } else if (ordinal != 6) {
            return false;
        } else {
            return AlphanumericTable.isAlphanumeric(String.valueOf(c));
        }
    }

    /**
     * A decremented size of 0 maps to version 9, 1 maps to version 26, and any other value maps to
     * version 40.
     */
    public static QrVersion charCountBits(int versionSize) {
        int decrementChecked = Helpers.decrementChecked(versionSize);
        if (decrementChecked == 0) {
            return QrVersion.forVersion(9);
        }
        if (decrementChecked != 1) {
            return QrVersion.forVersion(40);
        }
        return QrVersion.forVersion(26);
    }

    /**
     * If a preferred encoder exists and can encode the character at from, byte edges use only that
     * encoder; otherwise there is one byte edge per encoder that can. An alphanumeric edge takes
     * two characters when the next one also qualifies, and a numeric edge takes up to three
     * digits, so at "123A" the numeric edge covers "123".
     */
    public final void encodeAt(QrVersion version, ColumnLayout[][][] edges, int from, ColumnLayout previous) {
        int end = this.encoderSet.encoders.length;
        int preferredIndex = this.encoderSet.preferredIndex;
        int index = 0;
        if (preferredIndex >= 0 && this.encoderSet.encoders[preferredIndex].canEncode(String.valueOf(this.text.charAt(from)))) {
            index = preferredIndex;
            end = index + 1;
        }
        while (index < end) {
            CharsetEncoder charsetEncoder = this.encoderSet.encoders[index];
            String str = this.text;
            if (charsetEncoder.canEncode(String.valueOf(str.charAt(from)))) {
                addEdge(edges, from, new ColumnLayout(this, Mode.BYTE, from, index, 1, previous, version));
            }
            index++;
        }
        if (isInMode(Mode.KANJI, this.text.charAt(from))) {
            addEdge(edges, from, new ColumnLayout(this, Mode.KANJI, from, 0, 1, previous, version));
        }
        int textLength = this.text.length();
        if (isInMode(Mode.ALPHANUMERIC, this.text.charAt(from))) {
            int alphanumericCount = 2;
            if (from + 1 >= textLength || !isInMode(Mode.ALPHANUMERIC, this.text.charAt(from + 1))) {
                alphanumericCount = 1;
            }
            addEdge(edges, from, new ColumnLayout(this, Mode.ALPHANUMERIC, from, 0, alphanumericCount, previous, version));
        }
        if (isInMode(Mode.NUMERIC, this.text.charAt(from))) {
            int numericCount = 1;
            if (from + 1 < textLength && isInMode(Mode.NUMERIC, this.text.charAt(from + 1))) {
                numericCount = 2;
                if (from + 2 < textLength && isInMode(Mode.NUMERIC, this.text.charAt(from + 2))) {
                    numericCount = 3;
                }
            }
            addEdge(edges, from, new ColumnLayout(this, Mode.NUMERIC, from, 0, numericCount, previous, version));
        }
    }

    public final SegmentOptimizer encode(QrVersion version) throws MeterException {
        int length = this.text.length();
        int encoderCount = this.encoderSet.encoders.length;
        // There is one row per position, including length, whose row holds only finishing edges.
        // text must be non-empty because encodeAt reads charAt(0).
        ColumnLayout[][][] edges = new ColumnLayout[(length + 1)][encoderCount][4];
        encodeAt(version, edges, 0, (ColumnLayout) null);
        for (int i = 1; i <= length; i++) {
            for (int j = 0; j < this.encoderSet.encoders.length; j++) {
                for (int k = 0; k < 4; k++) {
                    // Cells in row length are never expanded because no characters remain after
                    // them.
                    if (edges[i][j][k] != null && i < length) {
                        encodeAt(version, edges, i, edges[i][j][k]);
                    }
                }
            }
        }
        int minimalSize = Integer.MAX_VALUE;
        ColumnLayout minimalEdge = null;
        int minimalEncoder = -1;
        for (int j = 0; j < this.encoderSet.encoders.length; j++) {
            for (int k = 0; k < 4; k++) {
                if (edges[length][j][k] != null) {
                    ColumnLayout edge = edges[length][j][k];
                    if (edge.bits < minimalSize) {
                        minimalEncoder = j;
                        minimalEdge = edge;
                        minimalSize = edge.bits;
                    }
                }
            }
        }
        if (minimalEncoder >= 0) {
            return new SegmentOptimizer(this, version, minimalEdge);
        }
        // This is reached only when no edge ends at the last position.
        throw new MeterException(Helpers.concatThree("Internal error: failed to encode \"", this.text, "\""));
    }
}
