/*
 * Turns one job's collected samples into a saved session. It snapshots job.item at startTime,
 * persists the report and its tags, then adds a summary Segment to the shared session list. If the
 * snapshot fails, the run ends silently and nothing is saved. The list is changed only under the
 * session's monitor and is re-sorted after every add, and session.save() runs after that lock is
 * released.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

public final class FetchTask implements Runnable {
    public final OverlaySession session;
    public final IndexedItem job;
    public final int attempt;
    public final long startTime;

    public FetchTask(OverlaySession session, IndexedItem job, int attempt, long startTime) {
        this.session = session;
        this.job = job;
        this.attempt   = attempt;
        this.startTime = startTime;
    }
    @Override
    public final void run() {
        OverlaySession session = this.session;
        IndexedItem job = this.job;
        int attempt     = this.attempt;
        long startTime  = this.startTime;
        Object result;
        // Any Throwable is kept as a Failure, which the next lines turn into a null report and an
        // early return.
        try {
            result      = job.item.snapshot(startTime);
        } catch (Throwable t) {
            result      = new Failure(t);
        }
        SessionReport report = result instanceof Failure ?
                null :
                (SessionReport) result;
        if (report == null) return;

        OverlayStyle.saveSession(session.service, report);

        // The sessionKey "endurance" labels the tags Gaming Endurance, and any other key gives
        // Extreme Gaming Test; sessionKey must not be null.
        TagStore.write(session.service, report.sessionId, new SessionTags(
                session.deviceName, session.charging, session.sessionKey.equals("endurance") ? "Gaming Endurance" : "Extreme Gaming Test", 2)
        );
        Segment segment = new Segment(
                report.sessionId, report.packageName, report.label, job.index,
                attempt, report.avgFps, report.low1Fps, report.usedUnpluggedPct,
                report.batteryMaxC);

        // Adding and sorting inside one lock keeps the list ordered by KeyComparator mode 10 for
        // any reader that also locks the session.
        synchronized(session) {
            session.drops.add(segment);
            ArrayList drops = session.drops;
            if (drops.size() > 1) {
                KeyComparator comparator = new KeyComparator((byte) 10);
                if (drops.size() > 1) {
                    Collections.sort(drops, comparator);
                }
            }
        }

        session.save();
    }
}
