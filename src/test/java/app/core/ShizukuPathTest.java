/*
 * Follows the Shizuku connection from install to a working service. Before each test the static
 * bridge, Shizuku and ServiceBinding state is reset and the app's ShellProvider is fetched again,
 * so nothing from an earlier test carries over. panelGoesToReady drives ConnectActivity by tapping
 * labelled views, runs the main looper for a second after each step, and checks the visible texts
 * at every stage. failedCallDropsTheService starts ShizukuStandIn already granted, kills its user
 * service and checks that the provider drops the binder. find, texts and tap all search the decor
 * view by exact text.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.stubs.PhoneTools;
import app.stubs.ShizukuStandIn;

import com.bravara.fpsmeter.ui.ConnectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Shizuku path: the connection screen's panel follows Shizuku from not installed to ready
 * (the stand-in hands its binder to the app's provider; the user refuses, then allows), the perf
 * service is bound as a user service and ShellProvider reads through it while the built-in bridge
 * is not READY.
 */
@RunWith(RobolectricTestRunner.class)
public final class ShizukuPathTest {
    Context context;
    ShellProvider shell;
    ShizukuStandIn shizuku;

    @Before
    public void phone() {
        // The perf service reached through Shizuku loads the tools class named by this property.
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
        context = RuntimeEnvironment.getApplication();
        shell = ShellProvider.NULL_CALLBACK.getStats(context);
        shizuku = new ShizukuStandIn();
    }

    /** The visible texts of the screen. */
    static List<String> texts(View view, List<String> out) {
        // isShown also requires every ancestor to be visible, so texts in hidden panels are left
        // out.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** A tap on the view showing text (or the clickable row holding it), then a second of the screen's life. */
    static void tap(Activity screen, String text) {
        // find returns the label itself. The loop climbs to the first clickable ancestor, so a
        // label inside a clickable row taps the row. A text that is not on screen leaves view null
        // and throws.
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs the main looper tasks due within the next second, so delayed UI updates take place
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A package registered under ShizukuStandIn.PACKAGE makes Shizuku appear installed to the
     * package manager.
     */
    void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = ShizukuStandIn.PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void panelGoesToReady() throws Exception {
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        View page = screen.getWindow().getDecorView();
        // Before install the panel offers "Get Shizuku". After install and a second of looper time
        // it offers "Open Shizuku", so the panel updates without a tap.
        tap(screen, "Use Shizuku instead");
        assertTrue(texts(page, new ArrayList<>()).contains("Get Shizuku"));
        install();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(page, new ArrayList<>()).contains("Open Shizuku"));
        shizuku.start(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With allow false the first Allow tap makes one permission request, which is refused, and
        // Allow is still offered. Allowing and tapping again reaches the connected state.
        shizuku.allow = false;
        tap(screen, "Allow");
        assertEquals(1, shizuku.permissionRequests);
        assertTrue(texts(page, new ArrayList<>()).contains("Allow"));
        shizuku.allow = true;
        tap(screen, "Allow");
        List<String> shown = texts(page, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Connected (Shizuku)") && shown.contains("Done"));
        assertEquals("Shizuku", shell.getSourceName());
        // Through the user service's binder: PerfServiceProxy, BinderCodes, PerfUserService.
        assertTrue(shell.getToken().startsWith("bat.charge_full_design="));
        File selftest = new File(context.getFilesDir(), "selftest.txt");
        // The self-test file may appear later, so the test waits up to 50 × 100 ms = 5 s for it
        // before reading it.
        for (int i = 0; i < 50 && !selftest.exists(); i++) Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(selftest.toPath()), StandardCharsets.UTF_8).contains("uid="));
    }

    @Test
    public void failedCallDropsTheService() {
        install();
        shizuku.allow = true;
        shizuku.granted = true;
        shizuku.start(context);
        // idle runs only the tasks already due, which is enough here because permission is granted
        // in advance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceState.READY, shell.shizuku.getPermissionState());
        // With the user service killed, the next call returns null and the provider clears its
        // binder.
        shizuku.userService.kill();
        assertNull(shell.getToken());
        assertNull(shell.shizuku.binder);
        // Still running and permitted: the next bind may bring it back.
        assertEquals(ServiceState.CONNECTING, shell.shizuku.getPermissionState());
    }
}
