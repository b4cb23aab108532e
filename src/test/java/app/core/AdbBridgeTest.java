package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import app.stubs.AdbdStandIn;

import com.bravara.fpsmeter.shell.PairingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;

/**
 * Pairing, the built-in shell start and the wire rules under them, against the adbd stand-in
 * (stubs/app/stubs/AdbdStandIn) on 127.0.0.1. The app finds the connect port through its saved
 * "adb_port" preference.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbBridgeTest {
    static final String CODE = "482913";
    Application app;
    AdbdStandIn adbd;
    AdbBridge bridge;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        adbd = new AdbdStandIn(CODE);
        Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 1);
        bridge = AdbBridge.COMPANION.getStore(app);
        bridge.prefs.edit().putInt("adb_port", adbd.connectPort()).apply();
    }

    @After
    public void tearDown() throws Exception {
        adbd.close();
        AdbBridge.instance = null;
    }

    String pair(String code) {
        PairingService service = Robolectric.buildService(PairingService.class).create().get();
        service.pairingActive = true;
        new PairingTask2(bridge, adbd.pairingPort(), new PairingCallbacks(service), code).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.pairingActive);
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PairingService.NOTIFICATION_ID)
                .extras.getString("android.title");
    }

    @Test
    public void pairingWithTheRightCodeThenStartReachesReady() throws Exception {
        assertEquals("TrueTrace is connected", pair(CODE));
        assertTrue(bridge.prefs.getBoolean("paired", false));
        // The daemon now knows the app's own certificate key.
        X509Certificate cert = (X509Certificate) bridge.getAdbConnection().certificate;
        assertEquals("CN=TrueTrace", cert.getSubjectX500Principal().getName());
        assertTrue(adbd.pairedKeys.contains(((RSAPublicKey) cert.getPublicKey()).getModulus()));
        // Pairing went on to start the shell: the launch command carried the saved token and port.
        assertEquals(PairingState.READY, bridge.status.step);
        assertTrue(adbd.lastShellCommand.contains("TT_TOKEN=" + bridge.prefs.getString("token", null)));
        assertTrue(adbd.lastShellCommand.contains("TT_PORT=" + bridge.prefs.getInt("port", 0)));
        assertEquals(ServiceState.READY, bridge.getServiceState());
        String trace = new String(Files.readAllBytes(new File(app.getFilesDir(), "adb-trace.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(trace, trace.contains("start: server up on " + bridge.prefs.getInt("port", 0)));
    }

    @Test
    public void wrongCodeIsRejected() {
        assertEquals("Pairing didn't work", pair("000000"));
        assertFalse(bridge.prefs.getBoolean("paired", false));
        assertTrue(adbd.pairedKeys.isEmpty());
        assertEquals(PairingState.NOT_PAIRED, bridge.status.step);
        assertEquals("That code didn't work. Check the 6 digits and try again.", bridge.status.message);
    }

    @Test
    public void unknownKeyMarksUnpaired() {
        // Paired once, but this daemon never saw the key: TLS ends with certificate_unknown.
        bridge.prefs.edit().putBoolean("paired", true).apply();
        assertFalse(bridge.start());
        assertEquals(PairingState.NOT_PAIRED, bridge.status.step);
        assertFalse(bridge.prefs.getBoolean("paired", true));
    }

    @Test
    public void wrongTokenIsNotOurServer() {
        pair(CODE);
        assertEquals(PairingState.READY, bridge.status.step);
        String token = bridge.prefs.getString("token", null);
        bridge.prefs.edit().putString("token", token.replace(token.charAt(0), token.charAt(0) == 'a' ? 'b' : 'a')).apply();
        assertNull(bridge.openConnection());
        assertTrue(bridge.lastError, bridge.lastError.contains("not our server"));
    }

    @Test
    public void streamsEndAfterTheirDataAndRefusedServicesThrow() throws Exception {
        pair(CODE);
        AdbConnection connection = bridge.getAdbConnection();
        assertTrue(connection.connect(adbd.connectPort()));
        // The shell service prints, then closes the stream: the reader gets the text, then the end.
        ChannelStream stream = connection.open("shell:true");
        PipeInputStream in = new PipeInputStream();
        in.pipe = stream;
        assertEquals("exit 2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        try {
            connection.open("sync:");
            throw new AssertionError("refused service opened");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getCause() instanceof AdbStreamException);
        }
        connection.disconnect();
    }

    @Test
    public void spake2AgreesOnlyOnTheSamePassword() {
        byte[] pw = "482913".getBytes(StandardCharsets.UTF_8);
        Spake2Session client = new Spake2Session(PairingUtils.CLIENT_INFO, PairingUtils.SERVER_INFO, pw);
        Spake2Session server = new Spake2Session(PairingUtils.SERVER_INFO, PairingUtils.CLIENT_INFO, pw, false);
        Spake2Session other = new Spake2Session(PairingUtils.SERVER_INFO, PairingUtils.CLIENT_INFO, "482914".getBytes(StandardCharsets.UTF_8), false);
        assertArrayEquals(client.processMessage(server.message), server.processMessage(client.message));
        Spake2Session client2 = new Spake2Session(PairingUtils.CLIENT_INFO, PairingUtils.SERVER_INFO, pw);
        assertFalse(java.util.Arrays.equals(client2.processMessage(other.message), other.processMessage(client2.message)));
        // y = 2 names no curve point.
        byte[] bad = new byte[32];
        bad[0] = 2;
        assertNull(client.processMessage(bad));
    }
}
