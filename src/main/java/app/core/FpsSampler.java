/*
 * Holds the FPS sampling state that several threads share: volatile fields are read and written
 * without locking, while the lock guards the timestamp window together with the fields reset
 * alongside it. Switching to another foreground app always clears the window and restarts the
 * session clock, and switching from active to inactive does the same and also counts the reset.
 * buildPackageLabels maps each package to timestamps parsed from the shell provider's detail text.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.List;

// Holds FPS sampling state; the sample window is reset whenever the target app or the active state changes.
public final class FpsSampler {
    public final ShellProvider payload;
    public final DispatchFunction onReading;
    public final Object lock;
    /**
     * Cleared only under lock, always together with resetPending, lastSampleTime and sessionStart,
     * so a reader holding the lock never sees a half-reset window.
     */
    public final TimestampWindow stats;

    public volatile long lastSampleTime;

    public volatile long sessionStart;

    public volatile boolean running;
    public volatile String foregroundPackage;
    public volatile boolean active;
    public volatile boolean paused;
    public volatile boolean resetPending;
    public volatile Combiner lastFrame;
    public volatile String lastMessage;
    public volatile String lastApp;
    public volatile int resetCount;
    public volatile Needs config;

    public Thread collectorThread;
    public Thread sampleThread;

    public FpsSampler(ShellProvider payload, DispatchFunction onReading) {
        this.payload = payload;
        this.onReading = onReading;
        this.lock = new Object();
        this.stats = new TimestampWindow();
        this.sessionStart = System.nanoTime();
        this.config = new Needs(true, true, true, false);
    }

    public final void setActive(boolean isOn) {
        // Resets only on the change from active to inactive, and only that reset increments
        // resetCount; turning on or repeating the current value leaves the window intact. The
        // active flag itself is written outside the lock.
        if (this.active && !isOn) {
            synchronized (this.lock) {
                TimestampWindow stats = this.stats;
                stats.seen.clear();
                stats.maxTimestamp = 0L;
                stats.updateCount = 0;
                stats.lateCount = 0;
                this.resetPending = true;
                this.lastSampleTime = 0L;
                this.sessionStart = System.nanoTime();
                this.resetCount++;
            }
        }
        this.active = isOn;
    }

    public final void setForegroundPackage(String packageName) {
        // Resets on every call, even when the package name is unchanged, and unlike setActive does
        // not increment resetCount.
        synchronized (this.lock) {
            this.foregroundPackage = packageName;
            TimestampWindow stats = this.stats;
            stats.seen.clear();
            stats.maxTimestamp = 0L;
            stats.updateCount = 0;
            stats.lateCount = 0;
            this.resetPending = true;
            this.lastSampleTime = 0L;
            this.sessionStart = System.nanoTime();
        }
    }

    public static final LinkedHashMap buildPackageLabels(List packages, FpsSampler fpsSampler) {
        // Sizes the map from the list length with a floor of 16 entries; a LinkedHashMap keeps the
        // packages in input order.
        int capacity = MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(packages, 10));
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object obj : packages) {
            String packageName = (String) obj;
            String detail = fpsSampler.payload.getDetail(packageName);
            // A null detail is parsed as an empty string, and when a package appears twice its
            // last parse wins.
            if (detail == null) {
                detail = "";
            }
            linkedHashMap.put(packageName, PhoneChecks.parseTimestamps(detail));
        }
        return linkedHashMap;
    }
}
