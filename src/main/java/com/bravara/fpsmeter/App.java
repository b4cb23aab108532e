package com.bravara.fpsmeter;

import android.app.Application;

import app.core.CrashLogger;

public final class App extends Application {
    public static final int NONE = 0;
    @Override public final void onCreate() {
        super.onCreate();
        // Install a crash handler that wraps the previous default handler.
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed in so it is still held once this one takes its
        // place.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this, prev));
    }
}
