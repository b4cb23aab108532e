/*
 * Runs an accept loop on a loopback port and points AdbBridge at it through the port and token in
 * its prefs. Before each test, system properties name PhoneTools as the server side's tools and
 * set the layer name, frame rate and ping target it reads. Each accepted socket goes to its own
 * ConnectionDispatch thread with the shared token and one PerfUserService. Closing the server
 * socket after each test ends the loop. The tests cover a full handshake with a frame query, a
 * refused wrong token, and a raw socket that sends an unknown op after the challenge.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.stubs.PhoneTools;

import com.bravara.fpsmeter.shell.PerfUserService;
import com.bravara.fpsmeter.shell.ShellServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * The shell server's protocol as the app speaks it: AdbBridge's client against ShellServer's
 * per-client handling (ConnectionDispatch 3) over loopback, with the phone's tools stood in by
 * PhoneTools.
 */
@RunWith(RobolectricTestRunner.class)
public final class ShellProtocolTest {
    /**
     * Both ends use the same value: the bridge reads it from its prefs, and each
     * ConnectionDispatch is given it.
     */
    static final String TOKEN = "5f0c2a9e8d7b6a5948372615f4e3d2c1b0a99887766554433";
    static final String LAYER = "SurfaceView[com.example.game/com.example.game.Main]#0";

    ServerSocket server;
    AdbBridge bridge;

    @Before
    public void startServer() throws Exception {
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        System.setProperty("perf.ping.target", "127.0.0.1");
        System.setProperty("phone.layer", LAYER);
        System.setProperty("phone.fps", "40");
        // Port 0 lets the system choose a free port, with a backlog of 8, bound to loopback only.
        // The chosen port is written to the bridge's prefs below.
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        PerfUserService service = new PerfUserService();
        // The loop ends when accept throws, which it does once stopServer closes the socket. The
        // thread is a daemon, so it cannot keep the JVM running.
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    ShellServer.connectionCount.incrementAndGet();
                    // One thread per connection, so a client waiting on a reply does not hold up
                    // new accepts. "38" comes back in the hello, as the "ok 38" check below shows.
                    new Thread(new ConnectionDispatch(socket, TOKEN, "38", service, (byte) 3)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        Context context = RuntimeEnvironment.getApplication();
        bridge = new AdbBridge(context);
        // commit writes synchronously, so the port and token are in place before any tryConnect.
        bridge.prefs.edit().putInt("port", server.getLocalPort()).putString("token", TOKEN).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void handshakeThenReadings() {
        // lastError is the failure message, so a failed connect shows its reason.
        assertTrue(bridge.lastError, bridge.tryConnect());
        assertEquals(ServiceState.READY, bridge.getServiceState());
        assertTrue(bridge.getVersion().contains(LAYER));
        // Frame times 25 ms apart at 40 fps, the newest no later than now.
        List<Long> frames = PhoneChecks.parseTimestamps(bridge.query(LAYER));
        assertTrue(frames.size() > 1);
        // At 40 fps one frame is 1 / 40 s = 25 ms = 25,000,000 ns, the gap between the last two
        // timestamps.
        assertEquals(25_000_000L, frames.get(frames.size() - 1) - frames.get(frames.size() - 2));
        assertTrue(frames.get(frames.size() - 1) <= System.nanoTime());
        assertTrue(bridge.getDetails().contains("from 127.0.0.1"));
    }

    @Test
    public void wrongTokenIsRefused() {
        // Changing '5' to '6' alters TOKEN, starting with its first character, so the challenge
        // fails and the bridge must say so in lastError.
        bridge.prefs.edit().putString("token", TOKEN.replace('5', '6')).commit();
        assertFalse(bridge.tryConnect());
        assertTrue(bridge.lastError, bridge.lastError.contains("not our server"));
    }

    /** Only a proven client gets the hello; an unknown op is answered with no string. */
    @Test
    public void unknownOpAnswersNull() throws Exception {
        // A raw socket with no AdbBridge: the right token passes the challenge, then the hello is
        // read with a 256 length cap.
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort())) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            assertTrue(ChallengeAuth.issueChallenge(in, out, TOKEN));
            assertEquals("ok 38", ChallengeAuth.readString(in, 256));
            // 42 is written as an op code the server does not handle, and the string read back
            // must be null.
            out.writeInt(42);
            out.flush();
            assertNull(ChallengeAuth.readString(in, 256));
        }
    }
}
