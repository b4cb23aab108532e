/*
 * Holds a map from status level to a one-letter code, plus two helpers: one reads a DER INTEGER
 * into a fixed 32-byte big-endian form, the other turns a stored result into a single-line text of
 * at most 40 characters.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StatusLetters {
    public static final Map letterByStatus = MapFactory.mapOf(new Pair[] {
        new Pair(StatusLevel.OK, 'O'),
        new Pair(StatusLevel.INFO, 'I'),
        new Pair(StatusLevel.WARN, 'W'),
        new Pair(StatusLevel.PROBLEM, 'P'),
        new Pair(StatusLevel.TODO, 'T'),
        new Pair(StatusLevel.SKIPPED, 'S')
    });

    // Reads an INTEGER field at the box's position, strips leading zeros and left-pads it to 32 bytes.
    public static final byte[] readPaddedField(byte[] data, BooleanBox positionBox) {
        int positionPtr = positionBox.count;
        // 0x02 is the INTEGER tag; any other byte fails the requirement.
        if (!(data[positionPtr] == (byte) 0x02)) {
            ThrowUtil.throwIllegalArgument("Failed requirement.");
            return null;
        }
        // The length comes from one signed byte, so only lengths up to 127 are read as given.
        byte length7 = data[positionPtr + 1];
        byte[] valueBytes = ArrayUtils.sliceBytes(data, positionPtr + 2, positionPtr + 2 + length7);
        // Moves the shared position past tag, length and value, so the caller can read the next
        // field.
        positionBox.count = length7 + 2 + positionBox.count;
        ArrayList usedBytes = new ArrayList();
        boolean skippingPadding = false;
        // Example: value 00 A1 B2 keeps A1 B2, and 30 zero bytes go in front; an all-zero value
        // gives 32 zeros, and more than 32 kept bytes make the padding size negative and throw
        // NegativeArraySizeException.
        for (byte b2 : valueBytes) {
            if (skippingPadding) {
                usedBytes.add(Byte.valueOf(b2));
            } else if (b2 != 0) {
                usedBytes.add(Byte.valueOf(b2));
                skippingPadding = true;
            }
        }
        byte[] usedArray = ListUtils.toByteArray(usedBytes);
        byte[] paddingBytes = new byte[32 - usedArray.length];
        return ArrayUtils.concatBytes(paddingBytes, usedArray);
    }

    public static final String cleanTruncated(LinkedHashMap source, String key) {
        Result result = (Result) source.get(key);
        String string = result != null ? result.value : null;
        if (string == null) {
            string = "";
        }
        // A missing key or null value gives an empty string; pipes become slashes and newlines
        // become spaces before the cut to 40 characters.
        String clean = string.replace('|', '/');
        clean.getClass();
        return StringUtils.take(40, clean.replace('\n', ' '));
    }
}
