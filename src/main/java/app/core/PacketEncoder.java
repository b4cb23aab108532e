package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Builds frames of a 24-byte little-endian header, optionally followed by a payload.
 */
public abstract class PacketEncoder {

    public static final byte[] HOST_PREFIX = "host::\u0000".getBytes(Charset.forName("UTF-8"));

    /**
     * Wraps [bytes] (or no payload if null) in a frame: three ints, the payload length, the sum of
     * the payload bytes and the inverted first int, then the payload itself.
     */
    public static byte[] encodeFrame(int channel, int messageType, int version, final byte[] bytes) {
        final int size = bytes == null ? 0 : bytes.length;
        ByteBuffer header = bytes != null
                ? ByteBuffer.allocate(size + 24).order(ByteOrder.LITTLE_ENDIAN)
                : ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(channel);
        header.putInt(messageType);
        header.putInt(version);
        if (bytes != null) {
            header.putInt(size);
            int checksum = 0;
            for (int i = 0; i < size; i++) {
                checksum += bytes[i] & 0xFF;
            }
            header.putInt(checksum);
        } else {
            header.putInt(0);
            header.putInt(0);
        }
        header.putInt(~channel);
        if (bytes != null) {
            header.put(bytes, 0, size);
        }
        return header.array();
    }
}
