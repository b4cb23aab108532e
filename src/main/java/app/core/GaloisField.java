package app.core;

/**
 * Arithmetic in GF(256) for the QR code's Reed-Solomon error correction, with the QR field's
 * primitive polynomial x^8 + x^4 + x^3 + x^2 + 1 (0x11D). Multiplication goes through the exp and
 * log tables.
 */
public final class GaloisField {
    public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x011D, 256);

    public final int primitive;
    public final int size;
    public final int[] expTable;
    public final int[] logTable;

    public GaloisField(int primitive, int size) {
        this.primitive = primitive;
        this.size = size;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // logTable[0] stays 0 and is never read: zero has no logarithm.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
    }

    /** alpha to the power a. */
    public final int exp(int a) {
        return expTable[a];
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
