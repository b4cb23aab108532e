/*
 * Click and callback handlers for the main screen, selected by the kind byte given at
 * construction; invoke() runs the chosen one and returns UpdateManager.VARIANT_TWO. Most kinds
 * open another screen or dialog. Kind 2 toggles the overlay service. Kinds 1, 7 and 8 rebuild the
 * activity, and the default recreates it. Kinds 3, 5, 6 and the default read the ui or pal fields,
 * which must be set earlier, and call throwNotInitialized otherwise.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.ui.ConnectActivity;
import com.bravara.fpsmeter.ui.SettingsActivity;

public final class MainAction implements Action {
    public final byte kind;
    public final MainActivity activity;

    public MainAction(MainActivity mainActivity, byte kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // app.core.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = this.activity;
                context.startActivity(new Intent(context, SettingsActivity.class));
                return UpdateManager.VARIANT_TWO;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // rebuild is skipped once the activity is finishing or destroyed, so a late call
                // does not touch a torn-down screen.
                if (!mainActivity2.isFinishing() && !mainActivity2.isDestroyed()) {
                    mainActivity2.rebuild();
                }
                return UpdateManager.VARIANT_TWO;
            case 2:
                MainActivity mainActivity3 = this.activity;
                boolean running = OverlayService.running;
                // When the overlay already runs, the tap stops the service and schedules
                // MainActivityTask kind 1 on mainHandler 300 ms later.
                if (OverlayService.running) {
                    mainActivity3.stopService(new Intent(mainActivity3, OverlayService.class));
                    mainActivity3.mainHandler.postDelayed(new MainActivityTask(mainActivity3, (byte) 1), 300L);
                } else {
                    ShellProvider shellProvider = mainActivity3.bridge;
                    if (shellProvider == null) {
                        PhoneChecks.throwNotInitialized("bridge");
                        throw null;
                    } else if (shellProvider.getState() != ServiceState.READY) {
                        Toast.makeText(mainActivity3, "Set up the connection first to see FPS", Toast.LENGTH_SHORT).show();
                        mainActivity3.startActivity(new Intent(mainActivity3, ConnectActivity.class));
                    } else if (!Settings.canDrawOverlays(mainActivity3)) {
                        Toast.makeText(mainActivity3, "Allow 'Display over other apps', then tap Start overlay again", Toast.LENGTH_LONG).show();
                        mainActivity3.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mainActivity3.getPackageName())));
                    } else {
                        // With both conditions met, the service starts in the foreground, a toast
                        // confirms it, and MainActivityTask kind 2 is posted 300 ms later.
                        mainActivity3.startForegroundService(new Intent(mainActivity3, OverlayService.class));
                        Toast.makeText(mainActivity3, "Overlay on. Open your game.", Toast.LENGTH_SHORT).show();
                        mainActivity3.mainHandler.postDelayed(new MainActivityTask(mainActivity3, (byte) 2), 300L);
                        PowerManager powerManager = mainActivity3.getSystemService(PowerManager.class);
                        // If the app is still under battery optimization, the user is asked once
                        // to exempt it; a null PowerManager skips the prompt.
                        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(mainActivity3.getPackageName())) {
                            SharedPreferences sharedPreferences = mainActivity3.getSharedPreferences("overlay", Context.MODE_PRIVATE);
                            if (!sharedPreferences.getBoolean("asked_background", false)) {
                                // The flag is saved before the settings screen opens, so the
                                // prompt is not repeated even if launching it fails or the user
                                // declines.
                                sharedPreferences.edit().putBoolean("asked_background", true).apply();
                                // Xiaomi devices, matched case-insensitively on the manufacturer,
                                // also get a hint about the battery saver setting before the
                                // screen appears.
                                if (StringUtil.equalsIgnoreCaseSafe(Build.MANUFACTURER, "Xiaomi")) {
                                    Toast.makeText(mainActivity3, "Next screen: set Battery saver to \"No restrictions\" so the overlay stays on when the screen turns off", Toast.LENGTH_LONG).show();
                                }
                                // Any error opening the exemption screen is swallowed, so it does
                                // not escape invoke after the service has already started.
                                try {
                                    mainActivity3.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + mainActivity3.getPackageName())));
                                } catch (Throwable th) {
                                }
                            }
                        }
                    }
                }
                return UpdateManager.VARIANT_TWO;
            case 3:
                MainActivity mainActivity4 = this.activity;
                ThemedViews themedViews = mainActivity4.ui;
                if (themedViews != null) {
                    // The dialog gets a kind 8 MainAction as its completion callback, which
                    // rebuilds the screen.
                    MainAction onDone = new MainAction(mainActivity4, (byte) 8);
                    Palette p = themedViews.theme;
                    ActivityManager activityManager = mainActivity4.getSystemService(ActivityManager.class);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);
                    // The device counts as low-RAM when the system says so or total memory is
                    // under 7,500,000,000 bytes; e.g. 6,000,000,000 bytes qualifies, while
                    // 8,000,000,000 does not.
                    boolean isLowRam = activityManager.isLowRamDevice() || memInfo.totalMem < 7500000000L;
                    themedViews.showDialog(new LightModeSection(themedViews, p, isLowRam, mainActivity4, onDone));
                    return UpdateManager.VARIANT_TWO;
                } else {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
            // Kinds 4 and 9 both open the connection setup screen.
            case 4:
                Context context5 = this.activity;
                context5.startActivity(new Intent(context5, ConnectActivity.class));
                return UpdateManager.VARIANT_TWO;
            case 5:
                MainActivity mainActivity6 = this.activity;
                ThemedViews themedViews2 = mainActivity6.ui;
                if (themedViews2 != null) {
                    Palette p2 = themedViews2.theme;
                    // Kinds 5 and 6 show the same ProDialogContent, differing only in the kind
                    // byte, 1 or 0, that they pass.
                    themedViews2.showDialog(new ProDialogContent(themedViews2, p2, mainActivity6, (byte) 1));
                    return UpdateManager.VARIANT_TWO;
                } else {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
            case 6:
                MainActivity mainActivity7 = this.activity;
                ThemedViews themedViews3 = mainActivity7.ui;
                if (themedViews3 != null) {
                    Palette p3 = themedViews3.theme;
                    themedViews3.showDialog(new ProDialogContent(themedViews3, p3, mainActivity7, (byte) 0));
                    return UpdateManager.VARIANT_TWO;
                } else {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
            case 7:
                MainActivity mainActivity8 = this.activity;
                // showAll is set before rebuild so the rebuild sees the new value.
                mainActivity8.showAll = true;
                mainActivity8.rebuild();
                return UpdateManager.VARIANT_TWO;
            case 8:
                MainActivity mainActivity9 = this.activity;
                mainActivity9.rebuild();
                return UpdateManager.VARIANT_TWO;
            case 9:
                Context context10 = this.activity;
                context10.startActivity(new Intent(context10, ConnectActivity.class));
                return UpdateManager.VARIANT_TWO;
            // Any kind not listed applies pal's light-mode setting and recreates the activity, so
            // it is built again with that setting.
            default:
                MainActivity mainActivity11 = this.activity;
                Palette p5 = mainActivity11.pal;
                if (p5 != null) {
                    DeviceDiagnostics.setLightMode(mainActivity11, p5.lightMode);
                    mainActivity11.recreate();
                    return UpdateManager.VARIANT_TWO;
                } else {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
        }
    }
}
