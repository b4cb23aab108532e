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
 * each visible text in turn, following any screen it opens). It prints the screen's visible text
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
            View view = find(current.getWindow().getDecorView(), text.trim());
            if (view == null) {
                System.out.println("TAP: no view shows \"" + text.trim() + "\" on " + current.getClass().getSimpleName());
                break;
            }
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            System.out.println("TAP: \"" + text.trim() + "\" on " + current.getClass().getSimpleName());
            view.performClick();
            runLoopers(seconds);
            current = follow(seconds);
        }
        System.out.println("SCREEN: " + current.getClass().getName());
        StringBuilder out = new StringBuilder();
        collectText(current.getWindow().getDecorView(), out);
        System.out.println(out);
        View decor = current.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /** The screen in front; recreate() gives the controller a new instance. */
    private ActivityController<? extends Activity> controller;

    /** Starts the screen the current one asked for, as the system would, or keeps the current one. */
    private Activity follow(long seconds) throws InterruptedException {
        Activity current = controller.get();
        Intent next = Shadows.shadowOf(current).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("OPENED: " + cls.getName() + " " + next.getExtras());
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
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
