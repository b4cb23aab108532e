package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.stubs.PhoneTools;
import app.stubs.ShizukuStandIn;

import com.bravara.fpsmeter.ui.ConnectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Shizuku path: the stand-in hands its binder to the app's provider, the user refuses and
 * then allows (the connection screen's Allow), the perf service is bound as a user service and
 * ShellProvider reads through it while the built-in bridge is not READY.
 */
@RunWith(RobolectricTestRunner.class)
public final class ShizukuPathTest {
    Context context;
    ShellProvider shell;
    ShizukuStandIn shizuku;

    @Before
    public void phone() {
        System.setProperty("perf.shell.tools", PhoneTools.class.getName());
        // Robolectric's own thermal binder dumps nothing; the phone's tool answers instead.
        ShadowServiceManager.setServiceAvailability("thermalservice", false);
        ServiceBinding.reconnect(null, null);
        ShizukuManager.instance = null;
        ShellProvider.instance = null;
        AdbBridge.instance = null;
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ShizukuBinderProvider.class, context.getPackageName() + ".shizuku");
        shell = ShellProvider.NULL_CALLBACK.getStats(context);
        shizuku = new ShizukuStandIn();
    }

    void allow(boolean userAllows) {
        shizuku.allow = userAllows;
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).get();
        screen.shell = shell;
        new ConnectAction(screen, (byte) 6).invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = ShizukuStandIn.PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void refusedThenAllowedTurnsReady() throws Exception {
        assertEquals(ServiceState.NOT_INSTALLED, shell.shizuku.getPermissionState());
        install();
        assertEquals(ServiceState.NOT_RUNNING, shell.shizuku.getPermissionState());
        shizuku.start(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceState.NO_PERMISSION, shell.shizuku.getPermissionState());
        allow(false);
        assertEquals(1, shizuku.permissionRequests);
        assertEquals(ServiceState.NO_PERMISSION, shell.shizuku.getPermissionState());
        allow(true);
        assertEquals(ServiceState.READY, shell.getState());
        assertEquals("Shizuku", shell.getSourceName());
        // Through the user service's binder: PerfServiceProxy, BinderCodes, PerfUserService.
        assertTrue(shell.getToken().startsWith("bat.charge_full_design="));
        File selftest = new File(context.getFilesDir(), "selftest.txt");
        for (int i = 0; i < 50 && !selftest.exists(); i++) Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(selftest.toPath()), StandardCharsets.UTF_8).contains("uid="));
    }

    @Test
    public void failedCallDropsTheService() {
        install();
        shizuku.allow = true;
        shizuku.granted = true;
        shizuku.start(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceState.READY, shell.shizuku.getPermissionState());
        shizuku.userService.kill();
        assertNull(shell.getToken());
        assertNull(shell.shizuku.binder);
        // Still running and permitted: the next bind may bring it back.
        assertEquals(ServiceState.CONNECTING, shell.shizuku.getPermissionState());
    }
}
