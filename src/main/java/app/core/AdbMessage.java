package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One received ADB wire message (PacketEncoder builds them): a 24-byte little-endian header
 * (command, arg0, arg1, payload length, byte sum of the payload, command ^ 0xFFFFFFFF) followed by
 * the payload.
 */
public final class AdbMessage {
    public static final int CNXN = 0x4e584e43;
    public static final int STLS = 0x534c5453;
    public static final int AUTH = 0x48545541;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int WRTE = 0x45545257;
    public static final int CLSE = 0x45534c43;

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
