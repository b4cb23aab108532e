/*
 * Checks that the FPS overlay, fed by a connected shell bridge, shows the frame rate set for a
 * fake game. Before each test, system properties point the shell tools at PhoneTools and describe
 * the focused app, its layers and its layer name. The same setup resets the static bridge
 * singletons, registers the binder provider, installs and grants the bridge package, and waits
 * until the shell reports READY. overlayFps() sets the rate, starts OverlayService, waits in real
 * time for a steady reading and returns the text the overlay view holds. After each test the
 * properties and singletons are cleared, so later tests start from nothing.
 */
package com.bravara.fpsmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AdbBridge;
import app.core.Reading;
import app.core.ServiceBinding;
import app.core.ServiceState;
import app.core.ShellProvider;
import app.core.ShizukuBinderProvider;
import app.core.ShizukuManager;
import app.stubs.PhoneTools;
import app.stubs.ShizukuStandIn;

/**
 * The overlay over a game through a READY bridge (the Shizuku stand-in, its perf service asking
 * the compositor stand-in): the game's layer draws at the rate the run sets, and the overlay
 * shows that rate.
 */
@RunWith(RobolectricTestRunner.class)
public final class OverlayFpsBridgeTest {
    Context context;

    @Before
    public void phoneWithAGame() {
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        System.setProperty("phone.focus", "com.game");
        System.setProperty("phone.layers", "com.game/com.game.Main#0,Wallpaper#2");
        System.setProperty("phone.layer", "SurfaceView[com.game/com.game.Main](BLAST)#1");
        // Static bridge state left by any earlier test is dropped so this test builds its own.
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
        context = RuntimeEnvironment.getApplication();
        // The binder provider is registered under the package name plus .shizuku, the authority
        // the bridge is reached through here.
        Robolectric.setupContentProvider(ShizukuBinderProvider.class, context.getPackageName() + ".shizuku");
        ShellProvider shell = ShellProvider.NULL_CALLBACK.getStats(context);
        PackageInfo info = new PackageInfo();
        info.packageName = ShizukuStandIn.PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        ShizukuStandIn shizuku = new ShizukuStandIn();
        shizuku.allow = true;
        shizuku.granted = true;
        shizuku.start(context);
        // Idling the main looper runs what start() posted; only after that is the shell expected
        // to be READY.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceState.READY, shell.getState());
    }

    @After
    public void clear() {
        for (String key : new String[]{"phone.focus", "phone.layers", "phone.layer", "phone.fps"}) {
            System.clearProperty(key);
        }
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
        OverlayService.running = false;
    }

    /** Starts the overlay and waits (real time: the compositor's clock) for a steady reading of the game. */
    String overlayFps(int fps) throws Exception {
        System.setProperty("phone.fps", String.valueOf(fps));
        OverlayService service = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1).get();
        Reading r = null;
        // Waits up to 8 s of real time. A reading counts only after more than 2 s and when it is
        // within 1 FPS of the target, so early partial readings are skipped.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            r = service.fgPkg;
            if (r != null && r.fps != null && Math.abs(r.fps - fps) <= 1 && i > 20) break;
        }
        assertNotNull(r);
        assertEquals("com.game", r.pkg);
        // One second of shadow time lets the overlay's refresh copy the reading into the view's
        // text before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        service.onDestroy();
        return service.view.fpsText;
    }

    @Test
    public void theOverlayShowsTheGamesFrameRate() throws Exception {
        int shown = Integer.parseInt(overlayFps(90));
        assertEquals(90, shown, 1);
    }

    @Test
    public void anotherRateShowsAsSuch() throws Exception {
        int shown = Integer.parseInt(overlayFps(45));
        assertEquals(45, shown, 1);
    }
}
