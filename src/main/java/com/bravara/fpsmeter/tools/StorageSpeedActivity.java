/*
 * Shows a storage speed screen and runs a benchmark on a temporary file in the app's cache
 * directory. rebuildUi redraws everything from two inputs: statusText while a run is in progress,
 * otherwise the saved result from DeviceDiagnostics.loadStorageSpeed, graded into a storage class
 * by fixed MB/s thresholds. runBenchmark writes a 512 MB file, times a sequential read, then runs
 * five seconds each of random 4 KB reads and writes, and always deletes the file. Reads and writes
 * use direct I/O on API 33 and later when opening the file that way works, and buffered file
 * streams otherwise. The volatile stopped flag, set in onDestroy, cuts every timed loop short.
 */
package com.bravara.fpsmeter.tools;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;

import app.core.AndroidCompat;
import app.core.BenchmarkResult;
import app.core.ButtonClickListener;
import app.core.DeviceDiagnostics;
import app.core.Palette;
import app.core.TaskRunnable;
import app.core.ThemedViews;

public final class StorageSpeedActivity extends Activity {
    
    /**
     * When non-null, rebuildUi shows this text as the headline and hides the result card and the
     * action button; volatile makes a write from one thread visible to a later rebuild on another.
     */
    public volatile String statusText;
    /**
     * Checked by every benchmark loop; after the sequential write it also makes runBenchmark throw
     * instead of continuing.
     */
    public volatile boolean stopped = false;
    
    /**
     * Passed as the mode to Os.open, which only uses a mode when it creates a file; here the file
     * already exists.
     */
    public static final int ZERO = 0;
    // O_DIRECT: bypass the page cache
    public final int directIoFlag = 0x10000;
    
    /**
     * pal and ui must be set before rebuildUi, which reads both.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.screen(root));
        rebuildUi();
    }
    
    @Override public final void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
    
    
    public ThemedViews ui;
    public LinearLayout root;
    public Palette pal;
    
    public final void rebuildUi() {
        root.removeAllViews();
        View header = ui.titleBar(ThemedViews.label(ui, "Storage speed", 0, 20, 2), new ButtonClickListener(this, (byte) 0));
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop(), header.getPaddingRight(), ui.dp(4));
        root.addView(header);
        
        
        final BenchmarkResult result = DeviceDiagnostics.loadStorageSpeed(this);
        final String status = statusText;
        
        final String headline;
        // Priority is a running status, then no saved result, then the partly-cached case, else
        // grading by reads; e.g. direct false, seqRead 9000 and seqWrite 800 grades by writes as
        // "UFS 3 class".
        if (status != null) headline = status;
        else if (result == null) headline = "Not tested yet";
        else if (!result.direct && !(result.seqRead < 8000)) {
            // Reads came partly from memory, so grade by sequential writes
            final double score = result.seqWrite;
            if (score >= 1500) headline = "UFS 4 class";
            else if (score >= 700) headline = "UFS 3 class";
            else if (score >= 250) headline = "UFS 2 class";
            else if (score >= 100) headline = "Basic UFS or fast eMMC";
            else headline = "eMMC class (slow)";
        } else {
            // Used when reads were direct or stayed under 8000 MB/s; e.g. seqRead 1500 is at least
            // 1400, so "UFS 3 class".
            final double score = result.seqRead;
            if (score >= 2800) headline = "UFS 4 class";
            else if (score >= 1400) headline = "UFS 3 class";
            else if (score >= 600) headline = "UFS 2 class";
            else if (score >= 200) headline = "Basic UFS or fast eMMC";
            else headline = "eMMC class (slow)";
        }
        final TextView state = ThemedViews.label(ui, headline, 0, 22, 2);
        state.setPadding(ui.dp(2), ui.dp(4), 0, ui.dp(2));
        root.addView(state);
        
        String body;
        if (status != null) body = "About 30 seconds. Keep this screen open.";
        else if (result != null) {
            final double sp = result.seqRead;
            final boolean cached = !result.direct && !(sp < 8000);
            // Cached results double the write speed to put it on the read scale; seqWrite 750
            // gives 1500, which reaches 1400 and picks the fast rating.
            final double score = cached ? 2.0 * result.seqWrite : sp;
            final String rating = score < 200 ? "Slow storage makes apps and games load slowly." : score >= 1400 ? "Fast enough that storage won't hold games back." : "Fine for most apps and games.";
            if (!cached)
                body = String.format(Locale.US, "Reads %,.0f MB/s and writes %,.0f MB/s for big files. %s",  sp, result.seqWrite, rating);
            else
                body = String.format(Locale.US, "Writes %,.0f MB/s for big files. %s The reads here came partly from the phone's memory, so they look faster than the storage is.", result.seqWrite, rating);
        } else body = "Big files one after another (copying, installing games) and small pieces at random spots (opening apps), like storage benchmarks. Writes a 512 MB file, then deletes it.";
        TextView explain = ThemedViews.label(ui, body, pal.secondaryText, 13, 8);
        explain.setPadding(ui.dp(2), 0, ui.dp(2), ui.dp(12));
        explain.setLineSpacing(0, 1.15f);
        root.addView(explain);
        
        if (result != null && status == null) {
            ViewGroup group = ui.card();
            group.addView(ui.row("Read, one after another", null, String.format(Locale.US, "%,.0f MB/s", result.seqRead), false, null));
            group.addView(ui.row("Write, one after another", null, String.format(Locale.US, "%,.0f MB/s", result.seqWrite), true, null));
            // rndRead is operations per second of 4 KB each, so times 4 over 1024 gives MB/s:
            // 25600 IOPS shows as 100 MB/s.
            group.addView(ui.row("Read, random 4 KB", null, String.format(Locale.US, "%,.0f MB/s · %,d IOPS", result.rndRead * 4.0 / 1024, DeviceDiagnostics.roundToInt(result.rndRead)), true, null));
            group.addView(ui.row("Write, random 4 KB", null, String.format(Locale.US, "%,.0f MB/s · %,d IOPS", result.rndWrite * 4.0 / 1024, DeviceDiagnostics.roundToInt(result.rndWrite)), true, null));
            if (!result.direct) group.addView(ui.row("Note", "Direct reads aren't allowed here, so reads may come partly from memory", null, true, null));
            root.addView(group);
        }
        
        // Hidden during a run so a second benchmark cannot be started on top of the first.
        if (status == null) {
            TextView actionButton = ui.button(result == null ? "Start" : "Test again", true, new ButtonClickListener(this, (byte) 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = ui.dp(10);
            root.addView(actionButton, params);
        }
    }
    
    /**
     * Returns null below API 33 or when the open fails for any reason, which callers treat as "use
     * buffered I/O".
     */
    public final FileDescriptor openDirect(File f, boolean write) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return null;
        try {
            final int flags = directIoFlag | (write ? OsConstants.O_RDWR : OsConstants.O_RDONLY);
            return Os.open(f.getPath(), flags, ZERO);
        } catch (Throwable e) {
            return null;
        }
    }
    
    /**
     * On API 33 and later the extra 4096 bytes leave room for the slice from
     * AndroidCompat.sliceAligned to start past the allocation's start; limit then caps it at
     * exactly length bytes.
     */
    public static ByteBuffer allocateBuffer(int length) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ByteBuffer three = ByteBuffer.allocateDirect(length + 4096);
            three = AndroidCompat.sliceAligned(three);
            ((Buffer) three).limit(length);
            return three;
        }
        return ByteBuffer.allocateDirect(length);
    }
    
    public final BenchmarkResult runBenchmark() throws ErrnoException, IOException {
        // The finally below deletes this file whether the run finishes, is stopped, or throws.
        final File f = new File(getCacheDir(), "speedtest.bin");
        try {
            // 512 blocks of 1 MB make up the file; the write loop stops early only if stopped is
            // set.
            final int total = 512 * 1024 * 1024, blk = 1024 * 1024;
            final byte[] buf = new byte[blk];
            // Fixed seed gives the same bytes every run; this buffer also supplies the data for
            // random writes.
            new Random(1).nextBytes(buf);
            
            long t = System.nanoTime();
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                for (long written = 0; written < total && !stopped; written += blk) raf.write(buf);
                // Syncing before the clock stops makes the time include getting the data to
                // storage, not just into memory.
                raf.getFD().sync();
            }
            // Decimal megabytes: 536870912 bytes in 0.5 s gives about 1074 MB/s.
            final double seqWrite = total / 1e6 / ((System.nanoTime() - t) / 1e9);
            
            if (stopped) throw new IllegalStateException("stopped");
            runOnUiThread(new TaskRunnable(this, "Reading…", (byte) 20));
            
            FileDescriptor direct = openDirect(f, false);
            boolean directWorked = direct != null;
            t = System.nanoTime();
            if (direct != null) {
                ByteBuffer dbuf = allocateBuffer(blk);
                long read = 0;
                boolean failed = false;
                try {
                    while (read < total && !stopped) {
                        ((Buffer) dbuf).clear();
                        int n = Os.read(direct, dbuf);
                        if (n <= 0) break;
                        read += n;
                    }
                } catch (Throwable e) {
                    // A failed direct read falls back to buffered reads below
                    failed = true;
                }
                Os.close(direct);
                // Direct reading counts only if it read the whole file with no exception; a short
                // read or failure sends the code to the buffered pass.
                directWorked = !failed && read >= total;
            }
            double seqRead;
            if (!directWorked) {
                // Restarting the clock keeps the abandoned direct attempt out of the buffered
                // timing.
                t = System.nanoTime();
                try (FileInputStream in = new FileInputStream(f)) {
                    final byte[] chunk = new byte[blk];
                    while (in.read(chunk) > 0 && !stopped);
                }
            }
            // One formula serves both paths, since t was last reset by whichever path ran.
            seqRead = total / 1e6 / ((System.nanoTime() - t) / 1e9);
            runOnUiThread(new TaskRunnable(this, "Random reads…", (byte) 20));
            
            final Random rng = new Random(7);
            long target = 4096;
            final ByteBuffer rbuf = allocateBuffer((int) target);
            // 131072 slots of 4 KB; offsets are nextInt(span) times 4096, so each is block-aligned
            // and the largest, 536866816, still leaves a full 4 KB inside the file.
            final int span = (512 * 1024 * 1024 / (int) target);
            int ops = 0;
            // Random tests use direct I/O only when the sequential direct read succeeded, so all
            // phases of one run use the same kind of access.
            direct = directWorked ? openDirect(f, false) : null;
            t = System.nanoTime();
            if (direct != null) {
                try {
                    // Fixed five-second window; the result depends on how many reads fit, not on a
                    // set count.
                    while (System.nanoTime() - t < 5000000000L && !stopped) {
                        ((Buffer) rbuf).rewind();
                        // rewind resets the position pread advanced, so each call fills the full 4
                        // KB again.
                        Os.pread(direct, rbuf, (long) rng.nextInt(span) * target);
                        ops++;
                    }
                } finally {
                    Os.close(direct);
                }
            } else {
                try (RandomAccessFile rr = new RandomAccessFile(f, "r")) {
                    final byte[] rbarr = new byte[(int) target];
                    while (System.nanoTime() - t < 5000000000L && !stopped) {
                        rr.seek((long) rng.nextInt(span) * target);
                        rr.readFully(rbarr);
                        ops++;
                    }
                }
            }
            // Operations per second, not bytes; rebuildUi converts to MB/s.
            final double rndRead = ops / ((System.nanoTime() - t) / 1e9);
            
            runOnUiThread(new TaskRunnable(this, "Random writes…", (byte) 20));
            int wops = 0;
            direct = directWorked ? openDirect(f, true) : null;
            t = System.nanoTime();
            if (direct != null) {
                final ByteBuffer wbuf = allocateBuffer((int) target);
                // Fills the write buffer with the first 4 KB of the seeded data.
                wbuf.put(buf, 0, (int) target);
                try {
                    while (System.nanoTime() - t < 5000000000L && !stopped) {
                        ((Buffer) wbuf).rewind();
                        Os.pwrite(direct, wbuf, (long) rng.nextInt(span) * target);
                        wops++;
                    }
                    // fsync runs before the elapsed time is taken below, so flushing counts toward
                    // the random write rate.
                    Os.fsync(direct);
                } finally {
                    Os.close(direct);
                }
            } else {
                // "rwd" mode writes file content to storage on each write, keeping the buffered
                // path from just filling memory.
                try (RandomAccessFile rwr = new RandomAccessFile(f, "rwd")) {
                    while (System.nanoTime() - t < 5000000000L && !stopped) {
                        rwr.seek((long) rng.nextInt(span) * target);
                        rwr.write(buf, 0, (int) target);
                        wops++;
                    }
                }
            }
            final double rndWrite = wops / ((System.nanoTime() - t) / 1e9);
            
            // The last flag is true only when direct reads worked and sequential reads stayed
            // under 8000 MB/s.
            final BenchmarkResult result = new BenchmarkResult(seqRead, seqWrite, rndRead, rndWrite, directWorked && seqRead < 8000);
            return result;
            
        } finally { f.delete(); }
    }
}
