/*
 * Holds the live state of one overlay recording session: fixed session facts, the growing lists of
 * samples, drops and stutters, and the segment being tracked. snapshot copies that state under the
 * session's lock into a Run, and save stores such a snapshot, ignoring any failure. endSegment
 * closes the current segment and hands segments of a minute or more to a FetchTask.
 */
package app.core;

import android.os.Handler;

import com.bravara.fpsmeter.OverlayService;

import java.util.ArrayList;

public final class OverlaySession {
    public final Integer batteryStart;
    public final Boolean charging;
    public IndexedItem currentSegment;
    public final String deviceName;
    public String lastLabel;
    public long lastSample;
    public long lastSaved;
    public long pendingEnd;
    public long pendingSince;
    public volatile String pendingLabel;
    public final OverlayService service;
    public final FpsSampler store;
    public final ArrayList<Segment> drops;
    public final String sessionId;
    public final String sessionKey;
    public final long startedAt;
    public final ArrayList<SamplePoint> samples;
    public final ArrayList<RunMarker> stutters;

    public OverlaySession(OverlayService service, Handler handler, FpsSampler sampler, String str, String str2, Integer num, Boolean bool, String str3, long j) {
        // The handler is only null-checked here; it is not stored.
        handler.getClass();
        sampler.getClass();
        this.service = service;
        this.store = sampler;
        this.sessionId = str;
        this.sessionKey = str2;
        this.batteryStart = num;
        this.charging = bool;
        this.deviceName = str3;
        this.startedAt = j;
        this.samples = new ArrayList<>();
        this.drops = new ArrayList<>();
        this.stutters = new ArrayList<>();
    }

    public static Run snapshot(OverlaySession overlaySession) {
        Run run;
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (overlaySession) {
            String str = overlaySession.sessionId;
            String str2 = overlaySession.sessionKey;
            long j = overlaySession.startedAt;
            // When a label is pending the run ends at pendingEnd rather than now. The three lists
            // are copied inside the lock, so the Run does not share the live lists.
            run = new Run(str, str2, j, overlaySession.pendingLabel != null ? overlaySession.pendingEnd : currentTimeMillis, overlaySession.batteryStart, overlaySession.charging, overlaySession.deviceName, new ArrayList<>(overlaySession.samples), new ArrayList<>(overlaySession.drops), new ArrayList<>(overlaySession.stutters), overlaySession.pendingLabel);
        }
        return run;
    }

    public final void save() {
        try {
            RunStore.saveRun(service, snapshot(this));
        } catch (Throwable ignored) {
        }
    }

    public final void endSegment(long j, boolean z) {
        IndexedItem indexedItem = this.currentSegment;
        if (indexedItem == null) {
            return;
        }
        this.currentSegment = null;
        // The sampler's last frame and app are reset whenever a segment ends, even when the
        // segment is then discarded.
        this.store.lastFrame = null;
        this.store.lastApp = null;
        // Segments shorter than a minute are discarded
        if (j - indexedItem.item.startTime < 60000) {
            return;
        }
        // Offset is whole seconds since the session began: a session started at 1,000,000 ms and
        // ended at 1,125,500 ms gives 125.
        FetchTask Runnable = new FetchTask(this, indexedItem, (int) ((j - this.startedAt) / 1000), j);
        // When z is true the task runs on the calling thread; otherwise it runs on a new thread
        // named run-segment.
        if (z) {
            Runnable.run();
            return;
        }
        new Thread(Runnable, "run-segment").start();
    }


}
