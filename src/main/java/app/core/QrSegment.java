/*
 * One segment of the text to encode: it covers byteCount characters starting at start in a given
 * mode, and encodingIndex selects a charset encoder from the optimizer's encoder set. byteLength
 * measures the segment's encoded size, and toString prints the mode with a readable sample of the
 * segment.
 */
package app.core;

public final class QrSegment {

    public final Mode mode;

    public final SegmentOptimizer symbol;
    public final int start;
    public final int encodingIndex;
    public final int byteCount;

    public QrSegment(SegmentOptimizer symbol, Mode mode, int start, int encodingIndex, int byteCount) {
        this.symbol = symbol;
        this.mode = mode;
        this.start = start;
        this.encodingIndex = encodingIndex;
        this.byteCount = byteCount;
    }

    public final int byteLength() {
        if (this.mode == Mode.BYTE) {
            // In byte mode the length is the size of the substring encoded in the selected
            // charset, so a single "é" counts as two bytes in UTF-8; other modes return the
            // character count unchanged.
            return this.symbol.params.text.substring(this.start, this.byteCount + this.start).getBytes(this.symbol.params.encoderSet.encoders[this.encodingIndex].charset()).length;
        }
        return this.byteCount;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.mode);
        sb.append('(');
        Mode mode = this.mode;
        OptimalEncoder optimalEncoder = this.symbol.params;
        // An ECI segment shows its charset's name; other segments show their text with every
        // character outside 32–126 replaced by '.', so "A\nB" in byte mode prints "BYTE(A.B)".
        if (mode == Mode.ECI) {
            sb.append(optimalEncoder.encoderSet.encoders[this.encodingIndex].charset().displayName());
        } else {
            String segment = optimalEncoder.text.substring(this.start, this.byteCount + this.start);
            StringBuilder printableSegment = new StringBuilder();
            for (int c = 0; c < segment.length(); ++c) {
                if (segment.charAt(c) >= 32 && segment.charAt(c) <= 126) {
                    printableSegment.append(segment.charAt(c));
                } else {
                    printableSegment.append('.');
                }
            }
            sb.append(printableSegment.toString());
        }
        sb.append(')');
        return sb.toString();
    }
}
