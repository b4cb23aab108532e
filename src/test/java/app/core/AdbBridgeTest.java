/*
 * Tests pairing and shell start against a local adbd installed in `setUp` with `CODE`, plus the
 * wire rules under them. `PairingService` is driven by hand: `startService` builds it, and codes
 * reach it through direct `onStartCommand` calls, since the service's threads report back on the
 * main looper and the helpers poll and idle that looper. `ConnectActivity` is inspected by walking
 * its view tree for text, buttons and the code field. `tearDown` destroys every service built,
 * closes adbd and clears the two static singletons, so each test starts from the same empty state.
 */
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
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.stubs.AdbdStandIn;

import com.bravara.fpsmeter.shell.PairingService;
import com.bravara.fpsmeter.ui.ConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;

/**
 * Pairing, the built-in shell start and the wire rules under them, against the adbd stand-in
 * (stubs/app/stubs/AdbdStandIn) on 127.0.0.1. The app finds both ports over mDNS, which the
 * stand-in answers as adbd does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbBridgeTest {
    /**
     * The pairing code adbd is installed with; the tests feed other codes to check that pairing is
     * rejected.
     */
    static final String CODE = "482913";
    Application app;
    AdbdStandIn adbd;
    AdbBridge bridge;
    /**
     * Holds every controller `startService` builds, so `tearDown` can destroy each one, even when
     * a test fails partway.
     */
    final java.util.List<ServiceController<PairingService>> services = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adbd = AdbdStandIn.install(app, CODE);
        // Returns the shared bridge; `tearDown` nulls `AdbBridge.instance` so the next test gets a
        // fresh one.
        bridge = AdbBridge.COMPANION.getStore(app);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the services clears PairingService.running for the next test.
        for (ServiceController<PairingService> service : services) {
            service.destroy();
        }
        adbd.close();
        // One bridge and one shell facade per app process: a new test is a new process.
        AdbBridge.instance = null;
        ShellProvider.instance = null;
    }

    /**
     * Pairs as a user does: the pairing service finds the port over mDNS (the stand-in answers
     * its discovery), the code comes back as the "code" action, and the result lands in the
     * notification, whose title is returned.
     */
    String pair(String code) throws Exception {
        PairingService service = startService(new Intent(app, PairingService.class));
        waitForPairingPort(service);
        // A matching port proves the discovery found adbd's pairing port, not some other value.
        assertEquals(adbd.pairingPort(), service.pairingPort);
        assertEquals("Type the pairing code", title());
        // The code command goes straight to the same service instance, with start id 1, instead of
        // through the system's start queue.
        service.onStartCommand(new Intent(app, PairingService.class).setAction("code").putExtra("code", code), 0, 1);
        waitForPairing(service);
        return title();
    }

    PairingService startService(Intent intent) {
        // Matters when the intent comes from `getNextStartedService`: it checks that the screen
        // really asked for `PairingService`.
        assertEquals(PairingService.class.getName(), intent.getComponent().getClassName());
        // `create()` runs only `onCreate`; any later command must be delivered by calling
        // `onStartCommand` directly.
        ServiceController<PairingService> service = Robolectric.buildService(PairingService.class, intent).create();
        services.add(service);
        return service.get();
    }

    /** The stand-in answers the service's mDNS discovery; the port reaches it on the main looper. */
    static void waitForPairingPort(PairingService service) throws InterruptedException {
        // Polls for up to 100 rounds of 20 ms (about 2 s) and stops once a positive port arrives;
        // it asserts nothing itself, so callers check the port.
        for (int i = 0; i < 100 && service.pairingPort <= 0; i++) {
            Thread.sleep(20);
            // Idling runs the tasks posted to the main looper; without it the discovered port
            // never reaches the field.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The pairing thread reports back on the main looper. */
    static void waitForPairing(PairingService service) throws InterruptedException {
        // Waits up to 300 rounds of 100 ms (about 30 s), then asserts that pairing ended, so a
        // hung pairing fails here rather than in a later assertion.
        for (int i = 0; i < 300 && service.pairingActive; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(service.pairingActive);
    }

    String title() {
        // Reads the title extra of the service's notification, which shows each pairing step.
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
        // adbd records paired keys by RSA modulus, so the certificate's own modulus must be among
        // them.
        assertTrue(adbd.pairedKeys.contains(((RSAPublicKey) cert.getPublicKey()).getModulus()));
        // Pairing went on to start the shell: the launch command carried the saved token and port.
        assertEquals(PairingState.READY, bridge.status.step);
        // The token and port checked in the launch command are the ones saved in prefs, which ties
        // the started shell to this bridge.
        assertTrue(adbd.lastShellCommand.contains("TT_TOKEN=" + bridge.prefs.getString("token", null)));
        assertTrue(adbd.lastShellCommand.contains("TT_PORT=" + bridge.prefs.getInt("port", 0)));
        assertEquals(ServiceState.READY, bridge.getServiceState());
        // The trace file lets the assertion show the whole log on failure, since the log is passed
        // as the message.
        String trace = new String(Files.readAllBytes(new File(app.getFilesDir(), "adb-trace.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(trace, trace.contains("pair: trying [" + adbd.pairingPort() + "]")
                && trace.contains("port: mDNS " + adbd.connectPort())
                && trace.contains("start: server up on " + bridge.prefs.getInt("port", 0)));
    }

    @Test
    public void connectionScreenStartsTheBridge() throws Exception {
        // Paired earlier, and the phone restarted: wireless debugging is off, so opening the
        // screen starts nothing.
        AdbConnection keys = bridge.getAdbConnection();
        // Pairs the bridge's key directly through `PairingUtils`, without the service, so adbd
        // knows the key before the screen opens.
        PairingUtils.pair(adbd.pairingPort(), CODE, keys.privateKey, (X509Certificate) keys.certificate);
        bridge.prefs.edit().putBoolean("paired", true).apply();
        // A value of 0 reads as wireless debugging off; the first Start must then stop at
        // `NEEDS_WIRELESS_DEBUGGING`.
        android.provider.Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 0);
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        String before = text(screen.getWindow().getDecorView());
        assertTrue(before, before.contains("Not connected") && before.contains("Turn on Wireless debugging")
                && before.contains("Pair TrueTrace (once)") && !before.contains("Done"));
        // Step 3 is the next one, so it carries the only "Start" button.
        tapStartAndWait(screen);
        assertEquals(PairingState.NEEDS_WIRELESS_DEBUGGING, bridge.status.step);
        assertTrue(text(screen.getWindow().getDecorView()).contains("Turn on Wireless debugging (needs Wi-Fi), then tap Start."));

        // With the setting on and the key already known to adbd, the same Start now goes through
        // to READY.
        android.provider.Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 1);
        tapStartAndWait(screen);
        assertEquals(PairingState.READY, bridge.status.step);
        String after = text(screen.getWindow().getDecorView());
        assertTrue(after, after.contains("Connected (") && after.contains("Done"));
    }

    void tapStartAndWait(ConnectActivity screen) throws InterruptedException {
        // `button` returns null when no match exists, so a missing Start button fails here with a
        // NullPointerException.
        button(screen.getWindow().getDecorView(), "Start").performClick();
        // The start runs on the bridge's worker thread; the screen polls once a second.
        Thread.sleep(300);
        // Bounded at 300 × 100 ms, about 30 s.
        for (int i = 0; i < 300 && bridge.status.step == PairingState.WORKING; i++) {
            Thread.sleep(100);
        }
        // Advancing the main looper by 2 s runs the screen's once-a-second poll, so the shown text
        // catches up with the bridge state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * Depth-first walk joining the text of every `TextView`, each followed by a newline; buttons
     * and edit fields are `TextView`s, so their labels and contents count too.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static View button(View view, String label) {
        // Needs a click listener and an exact label, so "Start" does not match "Start pairing" and
        // plain text labels are skipped.
        if (view instanceof TextView && view.hasOnClickListeners() && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pairingFromTheScreenRejectsAWrongCodeThenTakesTheRightOne() throws Exception {
        // Grants notification permission so the screen can start the pairing service without
        // asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        button(screen.getWindow().getDecorView(), "Start pairing").performClick();
        // The system would start the foreground service the screen asked for.
        PairingService service = startService(shadowOf(app).getNextStartedService());
        waitForPairingPort(service);
        // Lets the screen poll and show the code field before a code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(adbd.pairingPort(), service.pairingPort);

        typeCodeAndPair(screen, service, "000000");
        assertEquals("Pairing didn't work", title());
        // A rejected code leaves the paired flag false and adbd with no key, and the bridge status
        // carries the user-facing hint.
        assertFalse(bridge.prefs.getBoolean("paired", false));
        assertTrue(adbd.pairedKeys.isEmpty());
        assertEquals("That code didn't work. Check the 6 digits and try again.", bridge.status.message);

        // The same service instance takes the second attempt, so a failed pairing must leave it
        // able to try again.
        typeCodeAndPair(screen, service, CODE);
        assertEquals("TrueTrace is connected", title());
        assertEquals(PairingState.READY, bridge.status.step);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String shown = text(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Connected (") && shown.contains("Done"));
    }

    @Test
    public void onAndroid12StartPairingNeedsNoNotificationPermission() {
        // Before Android 13 there is no notification permission to grant: it always reads denied.
        int sdk = Build.VERSION.SDK_INT;
        // Sets `SDK_INT` to API 31 by reflection; the `finally` puts the real value back so later
        // code sees the emulated level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        try {
            ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            button(screen.getWindow().getDecorView(), "Start pairing").performClick();
            // Only checks that the screen asked for the pairing service without any permission
            // grant.
            assertEquals(PairingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    void typeCodeAndPair(ConnectActivity screen, PairingService service, String code) throws Exception {
        // Lets the screen show the code field before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EditText field = field(screen.getWindow().getDecorView());
        assertNotNull("no code field", field);
        field.setText(code);
        button(screen.getWindow().getDecorView(), "Pair").performClick();
        // Start id 2 marks the second command after the first start; the screen's intent is handed
        // to the running instance.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitForPairing(service);
    }

    /**
     * Returns the first `EditText` found depth-first, or null.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
    public void wrongTokenIsNotOurServer() throws Exception {
        pair(CODE);
        assertEquals(PairingState.READY, bridge.status.step);
        String token = bridge.prefs.getString("token", null);
        // Replaces every occurrence of the token's first character with 'a', or with 'b' when it
        // already is 'a', so the token always changes: "abc" becomes "bbc" and "xay" becomes
        // "aay".
        bridge.prefs.edit().putString("token", token.replace(token.charAt(0), token.charAt(0) == 'a' ? 'b' : 'a')).apply();
        // The server answers, but with a different token, so `openConnection` returns null and
        // records why.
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
        // `readAllBytes` returns only once the stream reports its end, so a stream that never ends
        // after its data would hang here.
        PipeInputStream in = new PipeInputStream();
        in.pipe = stream;
        assertEquals("exit 2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        try {
            // adbd refuses this service; `open` reports the refusal as an `IllegalStateException`
            // whose cause is an `AdbStreamException`.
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
        // Each side derives a key from the other's message; equal arrays mean both agreed on one
        // key.
        assertArrayEquals(client.processMessage(server.message), server.processMessage(client.message));
        Spake2Session client2 = new Spake2Session(PairingUtils.CLIENT_INFO, PairingUtils.SERVER_INFO, pw);
        // One digit of difference in the password must give different keys on the two sides.
        assertFalse(java.util.Arrays.equals(client2.processMessage(other.message), other.processMessage(client2.message)));
        // y = 2 names no curve point.
        byte[] bad = new byte[32];
        bad[0] = 2;
        // A message that decodes to no point yields null instead of a key.
        assertNull(client.processMessage(bad));
    }
}
