package app.core;

import java.util.concurrent.ThreadFactory;

/**
 * The bridge's worker thread: a daemon, so a pending start never keeps the process alive.
 */
public final class BridgeThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "adb-bridge");
        thread.setDaemon(true);
        return thread;
    }
}
