package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ADB wire messages: a 24-byte little-endian header (command, arg0, arg1, payload length, byte sum
 * of the payload, command ^ 0xFFFFFFFF) followed by the payload.
 */
public final class AdbMessage {
    public static final int CNXN = 0x4e584e43;
    public static final int STLS = 0x534c5453;
    public static final int AUTH = 0x48545541;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int WRTE = 0x45545257;
    public static final int CLSE = 0x45534c43;
    public static final byte[] CONNECT_PAYLOAD = "host::\u0000".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    public final int command;
    public final int arg0;
    public final int arg1;
    public final byte[] payload;

    public AdbMessage(int command, int arg0, int arg1, byte[] payload) {
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.payload = payload;
    }

    public static byte[] generate(int command, int arg0, int arg1, byte[] payload) {
        int length = payload != null ? payload.length : 0;
        ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(length);
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += payload[i] & 0xff;
        }
        buffer.putInt(sum).putInt(~command);
        if (length > 0) {
            buffer.put(payload);
        }
        return buffer.array();
    }

    /** Reads one message; the magic must match the command. */
    public static AdbMessage read(java.io.InputStream in) throws java.io.IOException {
        byte[] header = new byte[24];
        new java.io.DataInputStream(in).readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int command = buffer.getInt(), arg0 = buffer.getInt(), arg1 = buffer.getInt(), length = buffer.getInt();
        buffer.getInt();
        if (buffer.getInt() != ~command || length < 0 || length > 16 << 20) {
            throw new java.io.IOException("bad adb message header");
        }
        byte[] payload = new byte[length];
        new java.io.DataInputStream(in).readFully(payload);
        return new AdbMessage(command, arg0, arg1, payload);
    }
}
