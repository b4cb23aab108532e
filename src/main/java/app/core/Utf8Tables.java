package app.core;

import java.util.Arrays;

/**
 * Tables for BinaryValue's table-driven UTF-8 decoder. leadStates, indexed by a lead byte's low
 * seven bits, holds the code point bits it carries (high byte) and the first state (low byte);
 * transitions, indexed by state + (continuation byte >>> 4), gives the next state. -1 ends a
 * sequence, -2 marks it invalid.
 */
public final class Utf8Tables {
    static final byte ERR = -2, END = -1, CS1 = 0x00, CS2 = 0x10, CS3 = 0x20, P3A = 0x30, P3B = 0x40, P4A = 0x50, P4B = 0x60;
    public static final short[] leadStates = new short[128];
    public static final byte[] transitions = new byte[P4B + 16];

    static {
        // Lead byte categories: 0 invalid, 1-3 continuation bytes, 4 two-byte lead, 5-7 three-byte
        // leads (E0, E1-EC/EE-EF, ED), 8-10 four-byte leads (F0, F1-F3, F4).
        byte[] categories = new byte[128];
        Arrays.fill(categories, 0x00, 0x10, (byte) 1);
        Arrays.fill(categories, 0x10, 0x20, (byte) 2);
        Arrays.fill(categories, 0x20, 0x40, (byte) 3);
        Arrays.fill(categories, 0x42, 0x60, (byte) 4);
        categories[0x60] = 5;
        Arrays.fill(categories, 0x61, 0x6D, (byte) 6);
        categories[0x6D] = 7;
        Arrays.fill(categories, 0x6E, 0x70, (byte) 6);
        categories[0x70] = 8;
        Arrays.fill(categories, 0x71, 0x74, (byte) 9);
        categories[0x74] = 10;
        Arrays.fill(transitions, ERR);
        Arrays.fill(transitions, CS1 + 0x8, CS1 + 0xC, END);
        Arrays.fill(transitions, CS2 + 0x8, CS2 + 0xC, CS1);
        Arrays.fill(transitions, CS3 + 0x8, CS3 + 0xC, CS2);
        Arrays.fill(transitions, P3A + 0xA, P3A + 0xC, CS1);
        Arrays.fill(transitions, P3B + 0x8, P3B + 0xA, CS1);
        Arrays.fill(transitions, P4A + 0x9, P4A + 0xC, CS2);
        transitions[P4B + 0x8] = CS2;
        byte[] masks = {0x00, 0x00, 0x00, 0x00, 0x1F, 0x0F, 0x0F, 0x0F, 0x07, 0x07, 0x07};
        byte[] firstStates = {ERR, ERR, ERR, ERR, CS1, P3A, CS2, P3B, P4A, CS3, P4B};
        for (int i = 0; i < 128; i++) {
            byte category = categories[i];
            leadStates[i] = (short) (((i & masks[category]) << 8) | (firstStates[category] & 0xff));
        }
    }
}
