/*
 * Checks product license keys offline. parseKey normalizes the typed key, checks its prefix,
 * length and serial, and base32-decodes the payload into a six-byte header and a 64-byte signature
 * inside a TableRecord. verifyLicense compares the record text with the expected product. For
 * records whose languageId is 1, it also verifies the signature with ECDSA over SHA-256 against
 * the given X.509-encoded public key, after toDerInteger rewraps the raw signature into DER.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

public abstract class LicenseVerifier {
    public static final LocalDate CUTOFF_DATE;

    static {
        LocalDate of = LocalDate.of(2026, 1, 1);
        of.getClass();
        CUTOFF_DATE = of;
    }

    /**
     * Outcomes: a blank key gives Verdict.bad, an unparsable key Verdict.warn, another product
     * text an OtherDeviceResult, and a languageId other than 1 Verdict.good. Otherwise a signature
     * that verifies gives Verdict.skip, while a failed check or any thrown error gives
     * Verdict.good.
     */
    public static LicenseResult verifyLicense(String key, String product, byte[] publicKey) {
        if (StringUtils.isBlank(key)) {
            return Verdict.bad;
        }
        TableRecord record = parseKey(key);
        if (record == null) {
            return Verdict.warn;
        }
        String text = record.text;
        if (!text.equals(product)) {
            return new OtherDeviceResult(text);
        }
        if (record.languageId != 1) {
            return Verdict.good;
        }
        Object result;
        try {
            PublicKey ecKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(ecKey);
            byte[] header = record.rawBytes;
            // The signed message is "PFK1" plus the record text in UTF-8, followed by the six
            // header bytes.
            byte[] prefix = "PFK1".concat(text).getBytes(Charsets.UTF_8);
            prefix.getClass();
            verifier.update(ArrayUtils.concatBytes(prefix, header));
            byte[] signature = record.checksum;
            // Raw r||s signature rewrapped as a DER SEQUENCE of two INTEGERs
            byte[] sequence = ArrayUtils.concatBytes(toDerInteger(ArrayUtils.sliceBytes(signature, 0, 32)), toDerInteger(ArrayUtils.sliceBytes(signature, 32, 64)));
            // Each INTEGER is at most 35 bytes, so the content is at most 70 bytes. That stays
            // under 128, so a single length byte after 48 is enough.
            result = verifier.verify(ArrayUtils.concatBytes(new byte[]{48, (byte) sequence.length}, sequence));
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Boolean fallback = Boolean.FALSE;
        return ((Boolean) (result instanceof Failure ? fallback : result)).booleanValue() ? Verdict.skip : Verdict.good;
    }

    public static String normalizeKey(String str) {
        String upperCase = str.toUpperCase(Locale.ROOT);
        upperCase.getClass();
        ArrayList mapped = new ArrayList(upperCase.length());
        int i = 0;
        while (i < upperCase.length()) {
            char charAt = upperCase.charAt(i);
            if (charAt == 'I' || charAt == 'L') {
                charAt = '1';
            } else if (charAt == 'O') {
                charAt = '0';
            }
            mapped.add(Character.valueOf(charAt));
            i++;
        }
        ArrayList filtered = new ArrayList();
        for (Object obj : mapped) {
            char charValue = ((Character) obj).charValue();
            if (('A' <= charValue && charValue < '[') || ('0' <= charValue && charValue < ':')) {
                filtered.add(obj);
            }
        }
        return ListUtils.joinToString(filtered, "", null, 62);
    }

    public static TableRecord parseKey(String str) {
        String normalizeKey = normalizeKey(str);
        // The 126 characters are "PFK1", a 10-character serial and a 112-character payload. 112 ×
        // 5 bits is 560 bits, exactly the 70 bytes checked below.
        if (!normalizeKey.startsWith("PFK1") || normalizeKey.length() != 126) {
            return null;
        }
        String serial = normalizeKey.substring(4, 14);
        for (int i = 0; i < serial.length(); i++) {
            // The 32-symbol alphabet leaves out I, L, O and U. The first three were already
            // folded, so a U makes the key invalid.
            if (StringUtils.indexOf("0123456789ABCDEFGHJKMNPQRSTVWXYZ", serial.charAt(i)) < 0) {
                return null;
            }
        }
        String payload = normalizeKey.substring(14);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // Base32 decode, five bits per character
        for (int i = 0; i < payload.length(); i++) {
            int indexOfChar = StringUtils.indexOf("0123456789ABCDEFGHJKMNPQRSTVWXYZ", payload.charAt(i));
            if (indexOfChar < 0) {
                return null;
            }
            buffer = (buffer << 5) | indexOfChar;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                // Once eight or more bits are buffered, the top eight are emitted and the mask
                // below keeps only the leftover bits. The buffer therefore never holds more than
                // 12 bits.
                byteArrayOutputStream.write((buffer >> bits) & 255);
            }
            buffer &= (1 << bits) - 1;
        }
        byte[] decoded = byteArrayOutputStream.toByteArray();
        if (decoded.length != 70) {
            return null;
        }
        byte[] sliceBytes = ArrayUtils.sliceBytes(decoded, 0, 6);
        // The record text is "PFM-" plus the serial split 5/5. Alongside it go header byte 0, a
        // 24-bit big-endian value from bytes 1–3, a 16-bit value from bytes 4–5, the six header
        // bytes and the 64 signature bytes.
        return new TableRecord(Helpers.concatFour("PFM-", serial.substring(0, 5), "-", serial.substring(5)), sliceBytes[0] & 255, ((sliceBytes[1] & 255) << 16) | ((sliceBytes[2] & 255) << 8) | (sliceBytes[3] & 255), ((sliceBytes[4] & 255) << 8) | (sliceBytes[5] & 255), sliceBytes, ArrayUtils.sliceBytes(decoded, 6, 70));
    }

    /**
     * Strips leading zero bytes but keeps at least one, then adds a 0 pad when the top bit is set
     * so the INTEGER stays positive. For example, 32 bytes starting 0x80 become tag 2, length 33,
     * then 0 and the 32 bytes.
     */
    public static final byte[] toDerInteger(byte[] value) {
        int start = 0;
        while (true) {
            if (start >= value.length - 1 || value[start] != 0) {
                break;
            }
            start++;
        }
        byte[] sliceBytes = ArrayUtils.sliceBytes(value, start, value.length);
        if ((sliceBytes[0] & 128) != 0) {
            sliceBytes = ArrayUtils.concatBytes(new byte[]{0}, sliceBytes);
        }
        return ArrayUtils.concatBytes(new byte[]{2, (byte) sliceBytes.length}, sliceBytes);
    }
}
