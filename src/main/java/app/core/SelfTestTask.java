/*
 * Background task on an ADB bridge, with two modes. Mode 0 acts only when pairing is READY: it
 * borrows a session, writes the int 8, reads back a string, and saves it with a timestamp to
 * selftest.txt. Any other mode tries to connect and starts the bridge if that attempt fails.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class SelfTestTask implements Runnable {
    public final byte mode;
    public final AdbBridge owner;

    public SelfTestTask(AdbBridge owner, byte mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AdbBridge owner = this.owner;
                PairingState phase = owner.status.step;
                String output = null;
                if (phase == PairingState.READY) {
                    SocketStreams session = owner.acquire();
                    // With no session, every connection is dropped. On a stream error, the session
                    // is closed instead of being handed back through release, and connections are
                    // dropped as well.
                    if (session == null) {
                        owner.dropConnections();
                    } else {
                        try {
                            session.output.writeInt(8);
                            session.output.flush();
                            String result = ChallengeAuth.readString(session.input, 8388608);
                            owner.release(session);
                            output = result;
                        } catch (IOException streamError) {
                            session.close();
                            owner.dropConnections();
                        }
                    }
                }
                // Nothing is written unless a reply arrived, and failures while writing the file
                // are ignored.
                if (output != null) {
                    try {
                        FileUtils.writeText(
                                new File(owner.context.getFilesDir(), "selftest.txt"),
                                System.currentTimeMillis() + " built-in\n" + output);
                    } catch (Throwable ignored) {
                    }
                }
                return;
            default:
                AdbBridge owner2 = this.owner;
                // start runs only when tryConnect reports false.
                if (!owner2.tryConnect()) {
                    owner2.start();
                }
                return;
        }
    }
}
