/*
 * Lists the QR code error correction levels. Each level carries the two-bit code that the QR
 * format stores for it, and that code does not follow declaration order.
 */
package app.core;

public enum ErrorCorrectionLevel {
    L(1),
    M(0),
    Q(3),
    H(2);
    
    public final byte bits;

    private ErrorCorrectionLevel(int i) {
        this.bits = (byte) i;
    }
}
