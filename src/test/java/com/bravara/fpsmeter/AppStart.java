package com.bravara.fpsmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as a phone would, and is no test. Surefire's excludes keep
 * it out of the normal run; `mvn -B test -Dtest=AppStart` starts it (see README.md).
 *
 * Properties: start.activity (a class name, default the manifest's launcher), start.extras
 * ("key=value;key=value", numbers and true/false typed), start.seconds (loopers run this long after
 * the start and after each tap, default 3), start.taps ("text|text": a click on the view showing
 * each visible text, or an icon with that description, in turn, following any screen or service it
 * starts; "text#N" clicks the Nth view showing it, in the screen's order; a disabled control, or
 * one inside a disabled parent, is reported and not clicked, as a finger can't use it;
 * "@hint=value" types value into the field with that hint; while a dialog shows, taps and
 * typing go to it, as on a phone; "<back>" presses the system Back key; "<battery level,celsius,plugged>"
 * changes the battery as start.battery does; "<phone.NAME=value>" changes the compositor stand-in's
 * input, e.g. "<phone.fps=25>"; "<overlay>" taps the app's
 * window over other apps, as a finger would; "<touch STEP STEP …>" puts fingers on the screen in
 * front, see touch()). Input for the hosts: start.grant (permissions, comma-separated),
 * start.files ("name=path;name=path": each local file put in the app's files folder under that
 * name before the start, as an earlier run would have saved it, e.g. a report sessions/s1.json),
 * start.battery ("level,celsius,plugged[,counter_uAh[,cycles]]": the sticky battery broadcast and
 * BatteryManager),
 * start.ram ("total,available": the memory in bytes that ActivityManager reports),
 * start.build ("tags,type": the phone's Build.TAGS and Build.TYPE, e.g. "test-keys,userdebug"),
 * start.display ("60,120": the refresh rates the screen offers; frames come every
 * robolectric.defaultFrameDelayMs, 15 ms unless set, as on a 67 Hz panel),
 * start.camera ("back:4000x3000:flash:af:0.6-10,front:3264x2448": a camera2 lens each, its facing,
 * then any of its sensor pixels, a flash, autofocus and its zoom range; a shown camera preview gets
 * its surface as a phone's compositor gives it),
 * start.adbd (a pairing code: the adbd stand-in serves wireless debugging with it; then ",paired":
 * the app paired with it in an earlier run, and ",off": Wireless debugging is off at the start;
 * the steps "<wireless debugging on>" and "<wireless debugging off>" switch it),
 * start.shizuku ("installed": Shizuku is installed, not running; "allow", "deny" or answers in turn
 * such as "deny,allow": the Shizuku stand-in is installed and running, and answers each permission
 * request with the next answer), start.overlay ("allow": the user allowed "Display over other
 * apps"), start.apk ("1.1.0,39,same" or "...,other": Robolectric parses no APK, so the update the
 * app downloads as that version name reads as this package at that version code, signed by the
 * app's own signer or another; "allow" after them lets the app request installs; then the package
 * installer's answer to the app's install session, "success", "failure:message" or "pending" (user
 * action: its confirmation screen), else Robolectric's bare answer). start.program
 * names a program (a class with main) to run inside the host instead of a screen. It prints the
 * screen's visible text (with each tap's toast, and the clipboard's text at the end) and writes
 * target/start.png, and for each window the app shows over other apps its place, its text and
 * target/overlay-N.png; start.show ("name,name") then prints the
 * app's saved files or preferences of those names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String program = System.getProperty("start.program", "").trim();
        if (!program.isEmpty()) {
            // A program such as ShellServer: its main runs here, inside the Android host, with the
            // environment the command gave, until it exits.
            prepareHosts(context);
            System.out.println("PROGRAM: " + program);
            Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            return;
        }
        String name = System.getProperty("start.activity", "").trim();
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            name = intent.getComponent().getClassName();
        } else {
            if (name.startsWith(".")) name = context.getPackageName() + name;
            intent = new Intent();
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: " + name + " is not in the build yet (its file is still in the compiler's excludes).");
            return;
        }
        intent.setClass(context, screen);
        prepareHosts(context);
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) putTyped(intent, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        long seconds = Long.parseLong(System.getProperty("start.seconds", "3"));
        System.out.println("START: " + name + " " + intent.getExtras());
        controller = Robolectric.buildActivity(screen, intent).setup();
        runLoopers(seconds);
        Activity current = follow(seconds);
        String taps = System.getProperty("start.taps", "");
        for (String text : taps.split("\\|")) {
            if (text.isBlank()) continue;
            if (hostStep(context, text.trim())) {
                runLoopers(seconds);
                current = follow(seconds);
                continue;
            }
            if (text.trim().equals("<back>")) {
                // The system Back key, down and up, as the phone hands it to the window in front
                // (a showing dialog closes first).
                View window = front(current);
                System.out.println("BACK KEY on " + current.getClass().getSimpleName() + (window != current.getWindow().getDecorView() ? " (dialog)" : ""));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                runLoopers(seconds);
                current = follow(seconds);
                continue;
            }
            if (text.trim().startsWith("<touch ") && text.trim().endsWith(">")) {
                String spec = text.trim().substring(7, text.trim().length() - 1);
                System.out.println("TOUCH: " + spec + " on " + current.getClass().getSimpleName());
                touch(front(current), spec);
                runLoopers(seconds);
                current = follow(seconds);
                continue;
            }
            if (text.trim().equals("<overlay>")) {
                java.util.List<View> overlays = overlays();
                System.out.println("TAP: " + (overlays.isEmpty() ? "no window over other apps" : "the window over other apps"));
                if (overlays.isEmpty()) break;
                View overlay = overlays.get(0);
                // A short press in the window's middle: down, then up 100 ms later.
                long down = android.os.SystemClock.uptimeMillis();
                float x = overlay.getWidth() / 2f, y = overlay.getHeight() / 2f;
                overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
                runLoopers(seconds);
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                if (toast != null && toast != lastToast) {
                    System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                    lastToast = toast;
                }
                current = follow(seconds);
                continue;
            }
            if (text.trim().startsWith("@")) {
                String step = text.trim().substring(1);
                int eq = step.indexOf('=');
                View field = findHint(front(current), step.substring(0, eq));
                System.out.println("TYPE: \"" + step.substring(eq + 1) + "\" into " + (field == null ? "no field" : "\"" + step.substring(0, eq) + "\""));
                if (field != null) ((TextView) field).setText(step.substring(eq + 1));
                continue;
            }
            String label = text.trim();
            int nth = 1;
            if (label.matches(".*#\\d+")) {
                nth = Integer.parseInt(label.substring(label.lastIndexOf('#') + 1));
                label = label.substring(0, label.lastIndexOf('#'));
            }
            View view = find(front(current), label, nth);
            String on = current.getClass().getSimpleName() + (front(current) != current.getWindow().getDecorView() ? " (dialog)" : "");
            if (view == null) {
                System.out.println("TAP: no view shows \"" + text.trim() + "\" on " + on);
                break;
            }
            // A label beside a switch in its row flips the switch, as a tap on the row would.
            if (!view.isClickable() && view.getParent() instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) view.getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof android.widget.CompoundButton) view = row.getChildAt(i);
                }
            }
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            // A finger can't use a disabled control, nor one inside a disabled parent.
            View disabled = view;
            while (disabled.isEnabled() && disabled.getParent() instanceof View) disabled = (View) disabled.getParent();
            if (!disabled.isEnabled()) {
                System.out.println("TAP: \"" + text.trim() + "\" is disabled on " + on + "; nothing tapped");
                continue;
            }
            System.out.println("TAP: \"" + text.trim() + "\" on " + on);
            view.performClick();
            runLoopers(seconds);
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                lastToast = toast;
            }
            nextShizukuAnswer();
            current = follow(seconds);
        }
        // A screen that closed itself with nothing below it (an answer saved, a wrong extra).
        System.out.println("SCREEN: " + current.getClass().getName() + (current.isFinishing() ? " (finished)" : ""));
        StringBuilder out = new StringBuilder();
        collectText(current.getWindow().getDecorView(), out);
        View dialog = front(current);
        if (dialog != current.getWindow().getDecorView()) {
            out.append("DIALOG:\n");
            collectText(dialog, out);
        }
        System.out.println(out);
        View decor = current.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != decor) {
            // The dialog's window over the dimmed screen, where its gravity puts it.
            canvas.drawColor(0x99000000);
            int gravity = ((android.view.WindowManager.LayoutParams) dialog.getLayoutParams()).gravity;
            int top = (gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM
                    ? h - dialog.getHeight() : (h - dialog.getHeight()) / 2;
            canvas.translate((w - dialog.getWidth()) / 2f, top);
            dialog.draw(canvas);
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
        int n = 0;
        for (View overlay : overlays()) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) overlay.getLayoutParams();
            StringBuilder text = new StringBuilder();
            collectText(overlay, text);
            File file = new File(png.getAbsoluteFile().getParentFile(), "overlay-" + (++n) + ".png");
            Bitmap shot = Bitmap.createBitmap(Math.max(1, overlay.getWidth()), Math.max(1, overlay.getHeight()), Bitmap.Config.ARGB_8888);
            overlay.draw(new Canvas(shot));
            try (FileOutputStream stream = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("OVERLAY: " + overlay.getClass().getName() + " at " + lp.x + "," + lp.y + " size "
                    + overlay.getWidth() + "x" + overlay.getHeight() + " " + file.getAbsolutePath() + "\n" + text);
        }
        android.content.ClipData clip = context.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) System.out.println("CLIPBOARD:\n" + clip.getItemAt(0).getText());
        show(current);
    }

    /**
     * start.show ("name,name"): after the run, prints what the app saved under each name, a file
     * in its files folder (or a path under its data folder), else the preferences file of that name.
     */
    private static void show(Context context) {
        for (String name : System.getProperty("start.show", "").split(",")) {
            if (name.isBlank()) continue;
            File file = new File(context.getFilesDir(), name.trim());
            if (!file.isFile()) file = new File(context.getDataDir(), name.trim());
            try {
                if (file.isFile()) {
                    System.out.println("FILE " + name.trim() + ":\n" + new String(java.nio.file.Files.readAllBytes(file.toPath())).trim());
                } else {
                    System.out.println("PREFS " + name.trim() + ": " + new java.util.TreeMap<>(context.getSharedPreferences(name.trim(), 0).getAll()));
                }
            } catch (java.io.IOException e) {
                System.out.println("FILE " + name.trim() + ": " + e);
            }
        }
    }

    /** The windows the app shows over other apps (TYPE_APPLICATION_OVERLAY), oldest first. */
    private static java.util.List<View> overlays() {
        java.util.List<View> found = new java.util.ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String root : windows.getViewRootNames()) {
            View view = windows.getRootView(root);
            if (view != null && view.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) found.add(view);
        }
        return found;
    }

    /**
     * A step that changes the phone while the screen shows: "<battery ...>" (charger in or out, a
     * new level), "<phone.NAME=value>" (the compositor stand-in reads its phone.* input afresh on
     * each call: a game's frame rate, a temperature) or "<wireless debugging on|off>" (the user
     * switches it in the phone's settings). False for any other step.
     */
    private static boolean hostStep(Context context, String step) {
        if (step.startsWith("<battery ") && step.endsWith(">")) {
            String spec = step.substring(9, step.length() - 1).trim();
            System.out.println("BATTERY: " + spec);
            setBattery(context, spec);
        } else if (step.matches("<phone\\.[\\w.]+=.*>")) {
            String spec = step.substring(1, step.length() - 1);
            System.setProperty(spec.substring(0, spec.indexOf('=')), spec.substring(spec.indexOf('=') + 1));
            System.out.println("HOST: " + spec);
        } else if (step.matches("<wireless debugging (on|off)>")) {
            setWirelessDebugging(context, step.contains(" on>"));
        } else {
            return false;
        }
        return true;
    }

    /** Wireless debugging in the phone's settings; the adbd stand-in announces its connect port while on. */
    private static void setWirelessDebugging(Context context, boolean on) {
        android.provider.Settings.Global.putInt(context.getContentResolver(), "adb_wifi_enabled", on ? 1 : 0);
        System.out.println("HOST: Wireless debugging " + (on ? "on" : "off"));
    }

    /** The battery as "level,celsius,plugged": the sticky battery broadcast and BatteryManager. */
    private static void setBattery(Context context, String battery) {
        String[] b = battery.split(",");
        int level = Integer.parseInt(b[0].trim());
        Intent sticky = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, level)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, b.length > 1 ? Math.round(Float.parseFloat(b[1]) * 10) : 300)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, b.length > 2 ? Integer.parseInt(b[2].trim()) : 0)
                .putExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, b.length > 2 && !b[2].trim().equals("0")
                        ? android.os.BatteryManager.BATTERY_STATUS_CHARGING : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Optional: the fuel gauge's charge counter (µAh) and the charge cycles.
        if (b.length > 4) sticky.putExtra("android.os.extra.CYCLE_COUNT", Integer.parseInt(b[4].trim()));
        context.sendStickyBroadcast(sticky);
        Shadows.shadowOf(context.getSystemService(android.os.BatteryManager.class))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        if (b.length > 3) Shadows.shadowOf(context.getSystemService(android.os.BatteryManager.class))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, Integer.parseInt(b[3].trim()));
    }

    /** Sets the hosts' input that the properties name, before the first screen starts. */
    private static void prepareHosts(Context context) throws Exception {
        // Robolectric hands out a thermal service whose dump is empty; the stand-in's dumps the
        // temperatures as a phone's does (phone.temps), and PowerManager keeps its thermal service.
        Class.forName("app.stubs.PhoneTools").getMethod("installThermalService").invoke(null);
        String grant = System.getProperty("start.grant", "");
        if (!grant.isBlank()) Shadows.shadowOf((android.app.Application) context).grantPermissions(grant.split(","));
        for (String pair : System.getProperty("start.files", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            File saved = new File(context.getFilesDir(), pair.substring(0, eq).trim());
            saved.getParentFile().mkdirs();
            java.nio.file.Files.copy(new File(pair.substring(eq + 1).trim()).toPath(), saved.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            System.out.println("HOST: " + pair.substring(0, eq).trim() + " saved in the app's files");
        }
        String battery = System.getProperty("start.battery", "");
        if (!battery.isBlank()) setBattery(context, battery);
        String ram = System.getProperty("start.ram", "");
        if (!ram.isBlank()) {
            // The memory as ActivityManager reports it: total and available bytes.
            String[] bytes = ram.split(",");
            android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
            memory.totalMem = Long.parseLong(bytes[0].trim());
            memory.availMem = Long.parseLong(bytes[1].trim());
            Shadows.shadowOf(context.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
            System.out.println("HOST: RAM " + memory.availMem + " of " + memory.totalMem + " bytes available");
        }
        if (System.getProperty("start.overlay", "").trim().equals("allow")) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            System.out.println("HOST: Display over other apps allowed");
        }
        String apk = System.getProperty("start.apk", "");
        if (!apk.isBlank()) {
            String[] a = apk.split(",");
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.PackageInfo own = pm.getPackageInfo(context.getPackageName(), 0);
            own.signingInfo = signedBy("0a0b0c");
            Shadows.shadowOf(pm).installPackage(own);
            android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
            archive.packageName = context.getPackageName();
            archive.setLongVersionCode(Long.parseLong(a[1].trim()));
            archive.signingInfo = signedBy(a.length > 2 && a[2].trim().equals("other") ? "0d0e0f" : "0a0b0c");
            File file = new File(context.getCacheDir(), "update/truetrace-" + a[0].trim() + ".apk");
            Shadows.shadowOf(pm).setPackageArchiveInfo(file.getPath(), archive);
            Shadows.shadowOf(pm).setCanRequestPackageInstalls(a.length > 3 && a[3].trim().equals("allow"));
            System.out.println("HOST: " + file.getName() + " reads as version code " + a[1].trim());
            if (a.length > 4) {
                // The installer's answer to the app's install session (a failure's message may hold commas).
                String answer = apk.split(",", 5)[4].trim();
                Class.forName("app.stubs.InstallerStandIn").getField("answer").set(null, answer);
                System.out.println("HOST: the installer answers " + answer);
            }
        }
        String build = System.getProperty("start.build", "");
        if (!build.isBlank()) {
            String[] b = build.split(",");
            org.robolectric.shadows.ShadowBuild.setTags(b[0].trim());
            if (b.length > 1) org.robolectric.shadows.ShadowBuild.setType(b[1].trim());
        }
        String display = System.getProperty("start.display", "");
        if (!display.isBlank()) {
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String[] hz = display.split(",");
            android.view.Display.Mode[] modes = new android.view.Display.Mode[hz.length];
            for (int i = 0; i < hz.length; i++) {
                modes[i] = new android.view.Display.Mode(i + 1, metrics.widthPixels, metrics.heightPixels, Float.parseFloat(hz[i].trim()));
            }
            org.robolectric.shadows.ShadowDisplayManager.setSupportedModes(android.view.Display.DEFAULT_DISPLAY, modes);
        }
        int cameraId = 0;
        for (String lens : System.getProperty("start.camera", "").split(",")) {
            if (lens.isBlank()) continue;
            String[] f = lens.trim().split(":");
            android.hardware.camera2.CameraCharacteristics c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
            Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, f[0].equals("front")
                    ? android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT : android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
            Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, java.util.Arrays.asList(f).contains("flash"));
            for (int i = 1; i < f.length; i++) {
                if (f[i].contains("x")) {
                    String[] wh = f[i].split("x");
                    Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE,
                            new android.util.Size(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
                    Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE,
                            new android.graphics.Rect(0, 0, Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
                } else if (f[i].contains("-")) {
                    String[] range = f[i].split("-");
                    Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE,
                            new android.util.Range<>(Float.parseFloat(range[0]), Float.parseFloat(range[1])));
                } else if (f[i].equals("af")) {
                    Shadows.shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                            new int[]{android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_AUTO});
                }
            }
            Shadows.shadowOf(context.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera(String.valueOf(cameraId++), c);
        }
        String[] adbd = System.getProperty("start.adbd", "").split(",");
        if (!adbd[0].isBlank()) {
            String code = adbd[0].trim();
            Object standIn = Class.forName("app.stubs.AdbdStandIn").getMethod("install", Context.class, String.class).invoke(null, context, code);
            System.out.println("HOST: adbd stand-in serving wireless debugging, pairing code " + code);
            java.util.List<String> earlier = java.util.Arrays.asList(adbd).subList(1, adbd.length);
            if (earlier.contains("paired")) {
                // Paired in an earlier run: the app's own key, paired by its own client, and the flag
                // its pairing saves; the phone's adbd keeps the key across restarts.
                app.core.AdbConnection keys = new app.core.AdbConnection(context);
                int port = (Integer) standIn.getClass().getMethod("pairingPort").invoke(standIn);
                app.core.PairingUtils.pair(port, code, keys.privateKey, (java.security.cert.X509Certificate) keys.certificate);
                context.getSharedPreferences("adb_bridge", 0).edit().putBoolean("paired", true).commit();
                System.out.println("HOST: the app paired with this phone in an earlier run");
            }
            if (earlier.contains("off")) setWirelessDebugging(context, false);
        }
        String shizuku = System.getProperty("start.shizuku", "");
        if (!shizuku.isBlank()) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = "moe.shizuku.privileged.api";
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            Shadows.shadowOf(context.getPackageManager()).installPackage(info);
            // Its launcher screen, which the panel's Open starts.
            android.content.ComponentName launcher = new android.content.ComponentName(info.packageName, info.packageName + ".MainActivity");
            Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
            android.content.IntentFilter main = new android.content.IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
            System.out.println("HOST: Shizuku installed");
        }
        if (!shizuku.isBlank() && !shizuku.trim().equals("installed")) {
            shizukuAnswers = new java.util.ArrayDeque<>(java.util.Arrays.asList(shizuku.trim().split(",")));
            shizukuStandIn = Class.forName("app.stubs.ShizukuStandIn").getConstructor().newInstance();
            shizukuStandIn.getClass().getField("allow").setBoolean(shizukuStandIn, shizukuAnswers.peek().trim().equals("allow"));
            shizukuStandIn.getClass().getMethod("start", Context.class).invoke(shizukuStandIn, context);
            System.out.println("HOST: Shizuku stand-in running, permission " + shizuku.trim());
        }
    }

    /** The Shizuku stand-in, and the user's answers to its permission dialog still to give. */
    private static Object shizukuStandIn;
    private static java.util.ArrayDeque<String> shizukuAnswers;
    private static int shizukuAsked;

    /** Once the permission dialog was answered, the next request gets the next answer. */
    private static void nextShizukuAnswer() throws Exception {
        if (shizukuStandIn == null) return;
        int asked = shizukuStandIn.getClass().getField("permissionRequests").getInt(shizukuStandIn);
        if (asked > shizukuAsked && shizukuAnswers.size() > 1) {
            System.out.println("HOST: Shizuku permission answered " + shizukuAnswers.poll().trim() + "; next answer " + shizukuAnswers.peek().trim());
            shizukuStandIn.getClass().getField("allow").setBoolean(shizukuStandIn, shizukuAnswers.peek().trim().equals("allow"));
        }
        shizukuAsked = asked;
    }

    private static android.content.pm.SigningInfo signedBy(String hex) {
        android.content.pm.SigningInfo info = new android.content.pm.SigningInfo();
        Shadows.shadowOf(info).setSignatures(new android.content.pm.Signature[] {new android.content.pm.Signature(hex)});
        return info;
    }

    /** The services running, by class name. */
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private static int startId;

    /**
     * Services the app started or stopped, as the system would: a stopped (or self-stopped) one is
     * destroyed, a started one is created if it isn't running, then gets the start command.
     */
    private static void startServices(Context context) {
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf((android.app.Application) context);
        Intent next;
        while ((next = app.getNextStoppedService()) != null) {
            if (next.getComponent() == null) continue;
            org.robolectric.android.controller.ServiceController<?> running = services.remove(next.getComponent().getClassName());
            if (running != null) {
                System.out.println("SERVICE STOPPED: " + next.getComponent().getClassName());
                running.destroy();
            }
        }
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> it = services.values().iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<?> running = it.next();
            if (Shadows.shadowOf(running.get()).isStoppedBySelf()) {
                System.out.println("SERVICE STOPPED: " + running.get().getClass().getName() + " (itself)");
                running.destroy();
                it.remove();
            }
        }
        while ((next = app.getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            try {
                Class<? extends android.app.Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class);
                System.out.println("SERVICE: " + cls.getName() + " " + next.getAction());
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = services.get(cls.getName());
                if (running == null) {
                    running = Robolectric.buildService(cls, next).create();
                    services.put(cls.getName(), running);
                }
                running.withIntent(next).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                System.out.println("SERVICE: " + next.getComponent().getClassName() + " is not in the build yet");
            }
        }
        notifications(context);
    }

    /** The notifications posted last, by id. */
    private static final java.util.Map<Integer, android.app.Notification> shown = new java.util.HashMap<>();

    /** Prints each notification the app posts (a new or updated one), as the phone's shade shows it. */
    private static void notifications(Context context) {
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            if (shown.get(posted.getId()) == n) continue;
            shown.put(posted.getId(), n);
            System.out.println("NOTIFICATION " + posted.getId() + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    /**
     * The window in front: the latest dialog while it shows over this screen (a dialog lives in a
     * window of its own, outside the activity's decor view), else the screen's.
     */
    private static View front(Activity current) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == current)) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    /**
     * Fingers on a window, as the touch screen hands them in. A STEP is a point "x,y" in percent of
     * the window, points joined by "+" for fingers at once, or "Nms": the fingers stay (or, before
     * the first point, the screen is left alone) that long on the clock. The first point step puts
     * its fingers down one after another; each later one moves them there in 8 px steps, so a drag
     * passes over everything between; the end lifts them, the last first. One point is a tap.
     */
    private static void touch(View window, String spec) {
        float w = window.getWidth() / 100f, h = window.getHeight() / 100f;
        // A phone has drawn the screen before a finger lands on it; views that place their parts
        // (a pill, a button) while drawing need that draw, which Robolectric's frames skip.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        long downTime = android.os.SystemClock.uptimeMillis();
        float[][] at = null;
        for (String step : spec.trim().split("\\s+")) {
            if (step.endsWith("ms")) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(0, step.length() - 2))));
                continue;
            }
            String[] fingers = step.split("\\+");
            float[][] to = new float[fingers.length][];
            for (int i = 0; i < fingers.length; i++) {
                String[] xy = fingers[i].split(",");
                to[i] = new float[]{Float.parseFloat(xy[0]) * w, Float.parseFloat(xy[1]) * h};
            }
            if (at == null) {
                at = to;
                downTime = android.os.SystemClock.uptimeMillis();
                for (int n = 1; n <= at.length; n++) {
                    send(window, downTime, n == 1 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_POINTER_DOWN
                            | (n - 1) << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT, at, n);
                }
                continue;
            }
            float far = 0;
            for (int i = 0; i < at.length && i < to.length; i++) {
                far = Math.max(far, (float) Math.hypot(to[i][0] - at[i][0], to[i][1] - at[i][1]));
            }
            int parts = Math.max(1, (int) Math.ceil(far / 8f));
            float[][] from = at;
            for (int p = 1; p <= parts; p++) {
                float[][] now = new float[from.length][];
                for (int i = 0; i < from.length; i++) {
                    float[] end = i < to.length ? to[i] : from[i];
                    now[i] = new float[]{from[i][0] + (end[0] - from[i][0]) * p / parts, from[i][1] + (end[1] - from[i][1]) * p / parts};
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
                send(window, downTime, android.view.MotionEvent.ACTION_MOVE, now, now.length);
                at = now;
            }
        }
        if (at == null) return;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int n = at.length; n >= 1; n--) {
            send(window, downTime, n == 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_POINTER_UP
                    | (n - 1) << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT, at, n);
        }
    }

    /** One touch-screen event with the first count fingers of at, pointer ids 0, 1, … */
    private static void send(View window, long downTime, int action, float[][] at, int count) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        android.view.MotionEvent event = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action,
                count, props, coords, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View findHint(View view, String hint) {
        if (view instanceof TextView && ((TextView) view).getHint() != null
                && ((TextView) view).getHint().toString().trim().equalsIgnoreCase(hint.trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findHint(group.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen in front; recreate() gives the controller a new instance. */
    private ActivityController<? extends Activity> controller;

    /** The last toast printed, so that each tap prints only the one it showed. */
    private android.widget.Toast lastToast;

    /** The screens under the one in front, newest first. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> back = new java.util.ArrayDeque<>();

    /**
     * Starts the screen the current one asked for, as the system would (the one below pauses and
     * stops, or a CLEAR_TOP|SINGLE_TOP intent brings back that screen from below), or goes back to
     * the screen below when the current one finished, or keeps it.
     */
    private Activity follow(long seconds) throws InterruptedException {
        while (controller.get().isFinishing() && !back.isEmpty()) {
            controller.pause().stop().destroy();
            controller = back.pop();
            System.out.println("BACK: " + controller.get().getClass().getName());
            controller.restart().resume();
            runLoopers(seconds);
        }
        Activity current = controller.get();
        Intent next = Shadows.shadowOf(current).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                if ((next.getFlags() & top) == top && back.stream().anyMatch(c -> c.get().getClass() == cls)) {
                    // CLEAR_TOP with SINGLE_TOP: the screens above the one asked for close, and
                    // it comes back and gets the intent in onNewIntent, as the system does.
                    controller.pause().stop().destroy();
                    while (back.peek().get().getClass() != cls) back.pop().destroy();
                    controller = back.pop();
                    System.out.println("BACK: " + cls.getName() + " (clear top) " + next.getExtras());
                    controller.restart().newIntent(next).resume();
                } else {
                    System.out.println("OPENED: " + cls.getName() + " " + next.getExtras());
                    back.push(controller.pause().stop());
                    controller = Robolectric.buildActivity(cls, next).setup();
                }
                // Taken after the loopers ran: a screen that recreates itself on its return (a
                // changed theme) is a new instance by then.
                runLoopers(seconds);
                current = controller.get();
            } catch (ClassNotFoundException e) {
                boolean ours = next.getComponent().getPackageName().equals(current.getPackageName());
                System.out.println("OPENED: " + next.getComponent().getClassName() + (ours ? " is not in the build yet" : " (another app)"));
                return current;
            }
            next = Shadows.shadowOf(current).getNextStartedActivity();
        }
        if (next != null) System.out.println("INTENT: " + next);
        if (giveSurfaces(current.getWindow().getDecorView())) runLoopers(seconds);
        return current;
    }

    /**
     * A phone's compositor hands each shown TextureView its surface once the view is laid out;
     * Robolectric hands out none, so the start does (a camera preview waits for it). True if it did.
     */
    private static boolean giveSurfaces(View view) {
        boolean given = false;
        if (view instanceof android.view.TextureView && view.getVisibility() == View.VISIBLE && view.getWidth() > 0) {
            android.view.TextureView texture = (android.view.TextureView) view;
            if (!texture.isAvailable() && texture.getSurfaceTextureListener() != null) {
                android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(0);
                org.robolectric.util.ReflectionHelpers.setField(texture, "mSurface", surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
                given = true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                given |= giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        return given;
    }

    /** Lets background threads work in real time while the main looper runs its queue in step. */
    private static void runLoopers(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices(RuntimeEnvironment.getApplication());
        }
    }

    private static void putTyped(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.matches("-?\\d+L?")) {
            intent.putExtra(key, Long.parseLong(value.replace("L", "")));
        } else {
            intent.putExtra(key, value);
        }
    }

    /**
     * A view showing exactly the text anywhere on screen wins over one whose text only contains it,
     * and both over an icon described by the text (an icon button has no text; its description
     * names it, as a screen reader would). Of several, the nth in the screen's order.
     */
    private static View find(View view, String text, int nth) {
        for (int pass = 0; pass < 3; pass++) {
            java.util.List<View> found = new java.util.ArrayList<>();
            find(view, text, pass, found);
            if (found.size() >= nth) return found.get(nth - 1);
        }
        return null;
    }

    /** Adds the views that show the text in this pass, in the order the screen lays them out. */
    private static void find(View view, String text, int pass, java.util.List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && pass < 2) {
            String shown = ((TextView) view).getText().toString();
            if (pass == 0 ? shown.trim().equalsIgnoreCase(text) : shown.contains(text)) found.add(view);
        }
        if (pass == 2 && view.getContentDescription() != null
                && view.getContentDescription().toString().trim().equalsIgnoreCase(text)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), text, pass, found);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}
