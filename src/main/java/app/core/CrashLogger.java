/*
 * Handles uncaught exceptions by writing the stack trace, time and thread name to crash.txt in the
 * app's files directory. It then passes the exception on to the previously set handler, when there
 * is one.
 */
package app.core;

import android.content.Context;

import com.bravara.fpsmeter.App;

import java.io.File;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    public final App app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogger(App app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = app;
        try {
            java.io.StringWriter writer = new java.io.StringWriter();
            throwable.printStackTrace(new java.io.PrintWriter(writer));
            File file = new File(context.getFilesDir(), "crash.txt");
            // Each entry is the epoch milliseconds, " on ", the thread name, a newline, then the
            // full trace.
            String entry = System.currentTimeMillis() + " on " + thread.getName()
                    + "\n" + writer;
            FileUtils.writeText(file, entry);
        } catch (Throwable ignored) {
        }
        Thread.UncaughtExceptionHandler next = defaultHandler;
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
