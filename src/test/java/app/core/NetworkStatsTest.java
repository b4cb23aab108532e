/*
 * Covers the network test at three levels. PingStats.summarize and rating run on fixed ping lists,
 * where null is a lost ping. NetworkTestActivity runs with no shell, where it offers to connect
 * and ActionRunnable saves a finished run that a new screen reads back. A full run of 60 pings
 * goes through ShizukuStandIn's perf service. The method marked @Before and @After clears the
 * static bridge fields, so each test starts with no shell whichever test ran before it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravara.fpsmeter.net.NetworkTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network test's statistics, its saved result, and its screen without the shell bridge. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatsTest {
    /**
     * Each TextView's text is followed by a newline, depth-first. SignalPerSimTest also uses this.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The shared bridge objects another test may have connected start afresh: no shell. */
    @Before
    @After
    public void noShell() {
        // These are static fields shared by every test in the process, so one test's connection
        // would otherwise still be in place for the next.
        ShellProvider.instance = null;
        ShizukuManager.instance = null;
        ServiceBinding.binder = null;
    }

    @Test
    public void averageJitterLossAndSpikes() {
        // Five pings, one null: sent 5, received 4. The average of 20, 30, 25 and 100 is 175 / 4 =
        // 43.75, and the loss is 1 / 5 = 20 %.
        PingStats s = PingStats.summarize(Arrays.asList(20.0, 30.0, 25.0, null, 100.0));
        assertEquals(5, s.sent);
        assertEquals(4, s.received);
        assertEquals(43.75, s.average, 1e-9);
        // Jitter is the mean step between replies in order: 10, 5 and 75.
        assertEquals(30.0, s.jitter, 1e-9);
        assertEquals(20.0, s.lossPercent, 1e-9);
        // Only 100 is both 30 % and 20 ms above the 27.5 ms median.
        assertEquals(1, s.spikeCount);
        // Average 43.75, jitter 30 and one spike rate "Laggy". The steady 20, 22, 21 list (average
        // 21, no loss) gets "Great for ranked".
        assertEquals("Laggy", PingStats.rating(s));
        assertEquals("Great for ranked", PingStats.rating(PingStats.summarize(Arrays.asList(20.0, 22.0, 21.0))));
        // With no replies the average is null rather than zero and the loss is 100 %, and rating
        // gives this case its own label.
        PingStats none = PingStats.summarize(Arrays.asList(null, null));
        assertNull(none.average);
        assertEquals(100.0, none.lossPercent, 1e-9);
        assertEquals("No replies", PingStats.rating(none));
    }

    @Test
    public void withoutTheBridgeItAsksToConnectAndAFinishedRunIsSaved() {
        NetworkTestActivity a = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        // Built with no shell, the screen must show both the connect prompt and its setup button.
        String shown = texts(a.root);
        assertTrue(shown, shown.contains("Connect TrueTrace first"));
        assertTrue(shown, shown.contains("Set up connection"));

        // systemLabel is set by hand so the saved record carries a known connection label.
        a.systemLabel = new ConnectionInfo("Wi-Fi 6 · 5 GHz", true, "-55 dBm");
        List<Double> pings = new ArrayList<>(Arrays.asList(20.0, 30.0, 25.0, null, 100.0));
        // Runs the finished-run step directly on a copy of the pings, so the list compared at the
        // end is untouched.
        new ActionRunnable(a, new ArrayList<>(pings), true).run();
        TestRecord saved = PhoneChecks.loadNetworkSample(a, true);
        assertNotNull(saved);
        assertEquals("Wi-Fi 6 · 5 GHz", saved.label);
        // 44 is the 43.75 average rounded, and the quality is the rating string. The same lookup
        // with false finds nothing, so the two flag values keep separate samples.
        assertEquals(44, saved.avgPing);
        assertEquals("Laggy", saved.quality);
        assertNull(PhoneChecks.loadNetworkSample(a, false));
        // The lost ping keeps its place when the screen reads the run back.
        NetworkTestActivity again = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        // The second screen loads the saved run, with the null still fourth in the list.
        assertEquals(pings, again.pings);
    }

    /**
     * The whole run through the shell (the Shizuku stand-in's perf service): 60 real pings of
     * this machine, which the setting perf.ping.target puts in place of the public server. Takes
     * about 25 s.
     */
    @Test
    public void sixtyPingsThroughTheShell() throws Exception {
        // Points the pings at loopback, so the run needs no outside network.
        System.setProperty("perf.ping.target", "127.0.0.1");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Registering a package with Shizuku's package name in the package manager shadow makes it
        // appear installed.
        android.content.pm.PackageInfo shizuku = new android.content.pm.PackageInfo();
        shizuku.packageName = "moe.shizuku.privileged.api";
        shizuku.applicationInfo = new android.content.pm.ApplicationInfo();
        shizuku.applicationInfo.packageName = shizuku.packageName;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(shizuku);
        app.stubs.ShizukuStandIn standIn = new app.stubs.ShizukuStandIn();
        // Allowed and granted before start, so no permission step is needed.
        standIn.allow = true;
        standIn.granted = true;
        standIn.start(app);
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(app);
        shell.connect();
        // The provider must reach READY before the screen is built, so the run goes through the
        // shell.
        UpdateScreenTest.await(() -> shell.getState() == ServiceState.READY);

        NetworkTestActivity a = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        new NetworkTestAction(a, (byte) 4).invoke();
        // testing is true right after invoke, so the run goes on while the test waits for it to
        // end.
        assertTrue(a.testing);
        UpdateScreenTest.await(() -> !a.testing);
        assertTrue(a.done);
        assertEquals(60, a.pings.size());
        PingStats stats = PingStats.summarize(a.pings);
        // At least 55 of the 60 pings must be answered, which leaves room for a few lost loopback
        // pings. The stats string is the failure message.
        assertTrue(String.valueOf(stats), stats.received >= 55);
        String shown = texts(a.root);
        assertTrue(shown, shown.contains("ms average ping"));
        assertTrue(shown, shown.contains("Test again"));
        // This run's sample is found under false, while the run saved by ActionRunnable in the
        // earlier test was under true.
        assertNotNull(PhoneChecks.loadNetworkSample(a, false));
    }
}
