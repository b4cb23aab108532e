package app.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds wireless debugging's ports on this device without mDNS: the listening TCP ports come
 * from /proc/net/tcp6 and /proc/net/tcp, and a port is adbd's connect port when it answers a CNXN
 * with an ADB message.
 */
public final class PortProbe {
    /** Listening ports (state 0A) above 1023, in table order. */
    public static List<Integer> listOpenPorts() throws java.io.IOException {
        Set<Integer> ports = new LinkedHashSet<>();
        for (String table : new String[]{"/proc/net/tcp6", "/proc/net/tcp"}) {
            try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 3 && "0A".equals(fields[3])) {
                        String local = fields[1];
                        int port = Integer.parseInt(local.substring(local.lastIndexOf(':') + 1), 16);
                        if (port > 1023) {
                            ports.add(port);
                        }
                    }
                }
            } catch (java.io.FileNotFoundException missing) {
                // A device without IPv6 has no tcp6 table.
            }
        }
        return new ArrayList<>(ports);
    }

    /** The ports the connect-port search tries. */
    public static List<Integer> candidatePorts() throws java.io.IOException {
        return listOpenPorts();
    }

    /** True when an ADB daemon answers on 127.0.0.1:port. */
    public static boolean isOpen(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 500);
            socket.setSoTimeout(1000);
            socket.getOutputStream().write(PacketEncoder.encodeFrame(AdbMessage.CNXN, 0x01000001, 1 << 20, PacketEncoder.HOST_PREFIX));
            InputStream in = socket.getInputStream();
            int command = AdbMessage.read(in).command;
            return command == AdbMessage.STLS || command == AdbMessage.CNXN || command == AdbMessage.AUTH;
        } catch (Exception e) {
            return false;
        }
    }

    /** The saved connect port still belongs to adbd, so the pairing scan leaves it out. */
    public static boolean isServerPort(int port) {
        return isOpen(port);
    }
}
