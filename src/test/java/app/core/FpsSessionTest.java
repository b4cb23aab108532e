package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * FPS, drops and stutters from compositor timestamps, and a session report saved and read back
 * the way the overlay and the report screen do it.
 */
@RunWith(RobolectricTestRunner.class)
public final class FpsSessionTest {

    /** A `dumpsys SurfaceFlinger --latency` dump: the period, pending rows, then frames at fps up to lastNs. */
    static String latencyDump(double fps, long lastNs, int rows) {
        long period = Math.round(1e9 / fps);
        StringBuilder sb = new StringBuilder("16666666\n0\t0\t0\n");
        sb.append("0\t").append(Long.MAX_VALUE).append("\t0\n");
        for (int i = rows - 1; i >= 0; i--) {
            long t = lastNs - i * period;
            sb.append(t - 1000).append('\t').append(t).append('\t').append(t - 500).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void fpsIsTheFramesOfTheLastSecondAndRepeatedFramesCountOnce() {
        // The game's BLAST SurfaceView is picked over its other layers.
        String list = "com.game/com.game.Main#0\nSurfaceView[com.game/com.game.Main](BLAST)#1\nother.app/x#3\n";
        List<String> layers = LayerDumpParser.parseLayerNames(list, "com.game");
        assertEquals("SurfaceView[com.game/com.game.Main](BLAST)#1", layers.get(0));

        FpsSampler sampler = new FpsSampler(null, null);
        long t0 = 50_000_000_000L;
        ArrayList<Long> first = PhoneChecks.parseTimestamps(latencyDump(90, t0, 120));
        assertEquals(120, first.size());
        FlaggedList batch = sampler.stats.recordSamples(first);
        assertEquals(120, batch.items.size());
        sampler.lastSampleTime = System.currentTimeMillis();
        assertEquals(Integer.valueOf(90), SamplerRunnable.framesInLastSecond(sampler));

        // The next dump overlaps the last one: only the 45 new frames are handed on.
        FlaggedList next = sampler.stats.recordSamples(PhoneChecks.parseTimestamps(latencyDump(90, t0 + 45 * Math.round(1e9 / 90), 120)));
        assertEquals(45, next.items.size());
        assertEquals(false, next.flagged);
        assertEquals(Integer.valueOf(90), SamplerRunnable.framesInLastSecond(sampler));
    }

    /** 20 s of frames: 60 fps, but 30 fps in seconds 10 and 11 and one 200 ms hitch at 15 s. */
    static SampleCollector recorded(String id, long startMs) {
        SampleCollector c = new SampleCollector(id, "com.game", "Game", startMs);
        ArrayList<Long> ns = new ArrayList<>();
        for (int sec = 0; sec < 20; sec++) {
            int fps = sec == 10 || sec == 11 ? 30 : 60;
            for (int f = 0; f < fps; f++) {
                // Frames 1 to 11 of second 15 never came: one 200 ms frame.
                if (sec == 15 && f >= 1 && f <= 11) continue;
                ns.add(1_000_000_000L + sec * 1_000_000_000L + Math.round(f * 1e9 / fps));
            }
        }
        c.addSamples(ns, false, startMs + 20_000);
        c.firstSampleTime = startMs;
        c.records.add(new PerfSample(startMs, 50.0, null, 38.0, 31.0, 3.0, 80, false, 0, false, null, null, null, null));
        c.records.add(new PerfSample(startMs + 10_000, 60.0, null, 40.0, 33.0, 5.0, 79, false, 3, false, null, null, null, null));
        return c;
    }

    @Test
    public void dropsStuttersAndFiguresComeFromTheTimestamps() {
        long start = 1_700_000_000_000L;
        SessionReport r = recorded("20260101_120000", start).snapshot(start + 20_000);
        assertEquals(20, r.fpsPerSecond.length);
        assertEquals(60, r.fpsPerSecond[0]);
        assertEquals(30, r.fpsPerSecond[10]);
        assertEquals(60, r.medianFps);
        assertEquals(30, r.minFps);
        // The two 30 fps seconds are one drop.
        assertEquals(1, r.drops.size());
        assertEquals(new FpsDrop(10, 2, 30), r.drops.get(0));
        // The 200 ms frame is one stutter, in second 15.
        assertEquals(1, r.stutters.size());
        assertEquals(15, ((IndexedDouble) r.stutters.get(0)).index);
        assertEquals(1, r.bigJank);
        assertEquals(60.0, r.cpuMaxC, 0.0);
        assertEquals(3, r.maxThermalStatus);
        assertEquals(Integer.valueOf(80), r.batteryStartPct);
        assertEquals(Integer.valueOf(79), r.batteryEndPct);
    }

    /** 50 fps from 300 ms after the start, 25 fps in seconds 8 and 9 when dipped, read up to 400 ms before the stop. */
    static SessionReport stoppedAt(long start, int stopMs, boolean dip) {
        SampleCollector c = new SampleCollector("20260101_122000", "com.game", "Game", start);
        ArrayList<Long> ns = new ArrayList<>();
        for (long t = 0; t <= (stopMs - 700) * 1_000_000L; t += 20_000_000L) {
            long sec = t / 1_000_000_000L;
            if (!dip || (sec != 8 && sec != 9) || t % 40_000_000L == 0) ns.add(5_000_000_000L + t);
        }
        c.addSamples(ns, false, start + 300 + (ns.get(ns.size() - 1) - ns.get(0)) / 1_000_000L);
        return c.snapshot(start + stopMs);
    }

    @Test
    public void aSteadyRunStoppedMidSecondHasNoDropButARealDipIsOne() {
        long start = 1_700_000_000_000L;
        for (int stopMs : new int[]{20_050, 20_400, 20_750, 20_990}) {
            SessionReport steady = stoppedAt(start, stopMs, false);
            assertEquals("stop at " + stopMs, 50, steady.minFps);
            assertEquals(0, steady.drops.size());
            assertEquals(100.0, steady.stabilityPct, 0.0);
            SessionReport dipped = stoppedAt(start, stopMs, true);
            assertEquals(List.of(new FpsDrop(8, 2, 25)), dipped.drops);
        }
    }

    @Test
    public void awaySecondsAreLeftOutOfTheFigures() {
        long start = 1_700_000_000_000L;
        SampleCollector c = recorded("20260101_120500", start);
        // The player was in another app during seconds 10 and 11, the slow ones.
        c.records.add(new PerfSample(start + 10_100, null, null, null, null, null, 79, false, 0, true, null, null, null, null));
        c.records.add(new PerfSample(start + 11_100, null, null, null, null, null, 79, false, 0, true, null, null, null, null));
        SessionReport r = c.snapshot(start + 20_000);
        assertEquals(2, r.awaySeconds);
        assertTrue(r.excludedSeconds.contains(10));
        assertEquals(0, r.drops.size());
    }

    @Test
    public void aSavedSessionIsReadBackByTheReportCode() {
        Context ctx = RuntimeEnvironment.getApplication();
        long start = 1_700_000_000_000L;
        SessionReport saved = recorded("20260101_121000", start).snapshot(start + 20_000);
        OverlayStyle.saveSession(ctx, saved);

        SessionReport back = OverlayStyle.loadSession(ctx, "20260101_121000");
        assertNotNull(back);
        assertEquals(saved.label, back.label);
        assertEquals(saved.avgFps, back.avgFps, 0.0);
        assertEquals(saved.drops, back.drops);
        assertEquals(saved.stutters.size(), back.stutters.size());
        assertEquals(saved.fpsPerSecond.length, back.fpsPerSecond.length);
        assertEquals(saved.fpsPerSecond[10], back.fpsPerSecond[10]);
        assertEquals(saved.cpuMaxC, back.cpuMaxC);
        assertEquals(saved.skinAvgC, back.skinAvgC);
        assertTrue(Double.isNaN(back.cpuUsageSeries[0]));
        assertEquals(1, OverlayStyle.loadSessions(ctx).size());
        // An id that is not a plain name never reaches the file system.
        assertNull(OverlayStyle.loadSession(ctx, "../20260101_121000"));
    }
}
