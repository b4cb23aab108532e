/*
 * Timer task that closes a socket only if the shared flag is set when the timer fires. Another
 * thread can set or clear that flag before then.
 */
package app.core;

import java.net.Socket;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SocketCloser extends TimerTask {
    public final AtomicBoolean closeRequested;
    public final Socket socket;

    public SocketCloser(AtomicBoolean closeRequested, Socket socket) {
        this.closeRequested = closeRequested;
        this.socket = socket;
    }

    @Override
    public void run() {
        boolean ready = this.closeRequested.get();
        if (ready) {
            try {
                // Any failure from close is swallowed so the timer thread keeps running.
                this.socket.close();
            } catch (Throwable ignored) {
            }
        } // close() throwable ignored
    }
}
