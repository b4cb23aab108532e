/*
 * Holds a socket together with a data input stream and a data output stream, so the three travel
 * as one value.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public final class SocketStreams {
    public final Socket socket;
    public final DataInputStream input;
    public final DataOutputStream output;
    public SocketStreams(Socket socket, DataInputStream input, DataOutputStream output) {
        this.socket = socket;
        this.input = input;
        this.output = output;
    }
    /**
     * Closes only the socket and ignores any failure. The input and output fields are left as they
     * are.
     */
    public final void close() {
        try {
            this.socket.close();
        } catch (Throwable unused) {
        }
    }
}
