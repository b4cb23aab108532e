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
 * starts; "@hint=value" types value into the field with that hint; while a dialog shows, taps and
 * typing go to it, as on a phone). Input for the hosts: start.grant (permissions, comma-separated),
 * start.battery ("level,celsius,plugged": the sticky battery broadcast and BatteryManager),
 * start.adbd (a pairing code: the adbd stand-in serves wireless debugging with it),
 * start.shizuku ("allow" or "deny": the Shizuku stand-in is installed and running). start.program
 * names a program (a class with main) to run inside the host instead of a screen. It prints the
 * screen's visible text and writes target/start.png; start.show ("name,name") then prints the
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
            if (text.trim().startsWith("@")) {
                String step = text.trim().substring(1);
                int eq = step.indexOf('=');
                View field = findHint(front(current), step.substring(0, eq));
                System.out.println("TYPE: \"" + step.substring(eq + 1) + "\" into " + (field == null ? "no field" : "\"" + step.substring(0, eq) + "\""));
                if (field != null) ((TextView) field).setText(step.substring(eq + 1));
                continue;
            }
            View view = find(front(current), text.trim());
            String on = current.getClass().getSimpleName() + (front(current) != current.getWindow().getDecorView() ? " (dialog)" : "");
            if (view == null) {
                System.out.println("TAP: no view shows \"" + text.trim() + "\" on " + on);
                break;
            }
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            System.out.println("TAP: \"" + text.trim() + "\" on " + on);
            view.performClick();
            runLoopers(seconds);
            current = follow(seconds);
        }
        System.out.println("SCREEN: " + current.getClass().getName());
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

    /** Sets the hosts' input that the properties name, before the first screen starts. */
    private static void prepareHosts(Context context) throws Exception {
        // Robolectric hands out a thermal service whose dump is empty; the stand-in's dumps the
        // temperatures as a phone's does (phone.temps), and PowerManager keeps its thermal service.
        Class.forName("app.stubs.PhoneTools").getMethod("installThermalService").invoke(null);
        String grant = System.getProperty("start.grant", "");
        if (!grant.isBlank()) Shadows.shadowOf((android.app.Application) context).grantPermissions(grant.split(","));
        String battery = System.getProperty("start.battery", "");
        if (!battery.isBlank()) {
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
            context.sendStickyBroadcast(sticky);
            Shadows.shadowOf(context.getSystemService(android.os.BatteryManager.class))
                    .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        }
        String code = System.getProperty("start.adbd", "");
        if (!code.isBlank()) {
            Class.forName("app.stubs.AdbdStandIn").getMethod("install", Context.class, String.class).invoke(null, context, code.trim());
            System.out.println("HOST: adbd stand-in serving wireless debugging, pairing code " + code.trim());
        }
        String shizuku = System.getProperty("start.shizuku", "");
        if (!shizuku.isBlank()) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = "moe.shizuku.privileged.api";
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            Shadows.shadowOf(context.getPackageManager()).installPackage(info);
            Object standIn = Class.forName("app.stubs.ShizukuStandIn").getConstructor().newInstance();
            standIn.getClass().getField("allow").setBoolean(standIn, shizuku.trim().equals("allow"));
            standIn.getClass().getMethod("start", Context.class).invoke(standIn, context);
            System.out.println("HOST: Shizuku stand-in running, permission " + shizuku.trim());
        }
    }

    /** Services the app started, created and started as the system would. */
    private static void startServices(Context context) {
        Intent next;
        while ((next = Shadows.shadowOf((android.app.Application) context).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            try {
                Class<? extends android.app.Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class);
                System.out.println("SERVICE: " + cls.getName() + " " + next.getAction());
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("SERVICE: " + next.getComponent().getClassName() + " is not in the build yet");
            }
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

    /** The screens under the one in front, newest first. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> back = new java.util.ArrayDeque<>();

    /**
     * Starts the screen the current one asked for, as the system would (the one below pauses and
     * stops), or goes back to the screen below when the current one finished, or keeps it.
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
                System.out.println("OPENED: " + cls.getName() + " " + next.getExtras());
                back.push(controller.pause().stop());
                controller = Robolectric.buildActivity(cls, next).setup();
                current = controller.get();
                runLoopers(seconds);
            } catch (ClassNotFoundException e) {
                System.out.println("OPENED: " + next.getComponent().getClassName() + " is not in the build yet");
                return current;
            }
            next = Shadows.shadowOf(current).getNextStartedActivity();
        }
        if (next != null) System.out.println("INTENT: " + next);
        return current;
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
     * names it, as a screen reader would).
     */
    private static View find(View view, String text) {
        for (int pass = 0; pass < 3; pass++) {
            View found = find(view, text, pass);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text, int pass) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && pass < 2) {
            String shown = ((TextView) view).getText().toString();
            if (pass == 0 ? shown.trim().equalsIgnoreCase(text) : shown.contains(text)) return view;
        }
        if (pass == 2 && view.getContentDescription() != null
                && view.getContentDescription().toString().trim().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, pass);
                if (found != null) return found;
            }
        }
        return null;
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
