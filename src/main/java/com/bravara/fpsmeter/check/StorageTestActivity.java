/*
 * Checks whether internal storage or a picked SD/USB folder really holds what it reports by
 * writing pseudo-random 1 MiB blocks and reading them back. buildUi redraws the whole screen from
 * the fields treeUri, fullTest and progress: a Pro pitch, a live progress view, or the location,
 * capacity and mode controls with a start button. runTest stamps each block with a marker and its
 * block index, writes the blocks as 1 GiB files through a FileStore and keeps a CRC32 per block.
 * It then reads every file back and compares each block's checksum. runTest publishes a new
 * Progress after each block and checks the volatile cancelled flag before each one, which
 * onDestroy sets.
 */
package com.bravara.fpsmeter.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import app.core.ActivityTask;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.ConfirmDialogListener;
import app.core.FileStore;
import app.core.Helpers;
import app.core.LicenseChecker;
import app.core.ListUtils;
import app.core.Pair;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.Progress;
import app.core.Result;
import app.core.SizeFormatter;
import app.core.StatusLevel;
import app.core.StorageTestAction;
import app.core.StorageWriteAction;
import app.core.StringUtils;
import app.core.ThemedViews;

public final class StorageTestActivity extends Activity {

    /** Read by the helper classes as their unused default mode. */
    public static final int ZERO = 0;

    /**
     * Container that buildUi empties and refills on every redraw.
     */
    public LinearLayout root;
    public Palette pal;
    public ThemedViews ui;

    /**
     * Non-null while a test runs; onBackPressed uses this to ask before leaving.
     */
    public Thread worker;
    /**
     * Volatile so the test loop sees it promptly; runTest checks it once per block and returns an
     * empty Result when it is set.
     */
    public volatile boolean cancelled = false;
    /**
     * A fresh Progress is assigned after every block, so a reader always gets a complete snapshot;
     * non-null makes buildUi show the running view.
     */
    public volatile Progress progress = null;
    /**
     * Null means the app's internal files directory is tested; otherwise the folder picked through
     * the REQ_TREE request.
     */
    public Uri treeUri;
    public boolean fullTest = true;                  // Full: all free space, catches fake
    /**
     * Request code that onActivityResult matches before accepting a picked folder.
     */
    private static final int REQ_TREE = 11;
    private static final long RESERVE = 1024L * 1024 * 1024;       // leave 1 GiB on internal
    private static final long TREE_RESERVE = 16L * 1024 * 1024;    // on SD/USB
    private static final long QUICK_SIZE = 4L * 1024 * 1024 * 1024; // Quick mode cap: 4 GiB
    /**
     * The 1 MiB unit: usable sizes are rounded down to it, and one CRC is kept per block.
     */
    private static final long BLOCK = 1024 * 1024;
    /**
     * Written with the block index and offset into each 4 KiB so a wrong readback can show which
     * block's data came back.
     */
    private static final int magic = 1414812500;                   // marker at the start of every 4 KiB

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        pal = DeviceDiagnostics.getThemeMode(this);
        ui = new ThemedViews(this, pal);
        root = new LinearLayout(this);
        setContentView(ui.makeScrollPage(root));
        new Thread(new ActivityTask(this, null, null, (byte) 16)).start();
        buildUi();
    }

    /** Back during a test asks before stopping. */
    @Override public final void onBackPressed() {
        if (worker != null) { confirmStop(); return; }
        super.onBackPressed();
    }

    /**
     * Only the positive button, through ConfirmDialogListener, acts; "Keep going" just dismisses
     * the dialog.
     */
    public final void confirmStop() {
        new AlertDialog.Builder(this)
            .setMessage("Stop the test? What it wrote is deleted.")
            .setPositiveButton("Stop", new ConfirmDialogListener(this, (byte) 1))
            .setNegativeButton("Keep going", null).show();
    }

    /**
     * Rebuilds every view from current state; removeAllViews keeps repeated calls from stacking
     * duplicate views.
     */
    public final void buildUi() {
        root.removeAllViews();
        String title = "Real storage";
        View toolbar = ui.makeToolbar(ThemedViews.makeText(ui, title, 0, 20.0f, 2), new StorageTestAction(this, (byte) 0));
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), toolbar.getPaddingRight(), ui.toPx(4));
        root.addView(toolbar);

        // Without a valid signature or a genuine build only the Pro pitch is shown, and nothing
        // below is built.
        if (!LicenseChecker.hasValidSignature(this) || !PhoneChecks.isGenuineBuild(this)) {
            TextView head = ThemedViews.makeText(ui, "The fake storage test is in Pro.", 0, 20.0f, 2);
            head.setPadding(ui.toPx(2), ui.toPx(4), 0, ui.toPx(4));
            root.addView(head);
            TextView info = ThemedViews.makeText(ui, "Fake phones and SD cards say 512 GB or 1 TB but hold far less. "
                + "This fills the free space with data it can recognise, reads every megabyte back, then deletes it all. "
                + "Run it before you pay; it takes 5 to 30 minutes.", pal.muted, 13.0f, 8);
            info.setPadding(ui.toPx(2), 0, ui.toPx(2), ui.toPx(12));
            info.setLineSpacing(0, 1.15f);
            root.addView(info);
            root.addView(ui.makePrimaryButton("Get Pro", true, new StorageTestAction(this, (byte) 1)), buttonParams());
            return;
        }

        // Status card
        Progress prog = progress;
        Result result = DeviceDiagnostics.loadStorageTestResult(this, treeUri == null);
        CharSequence big;
        if (prog != null) {
            // A total under 1 is treated as 1 to avoid dividing by zero; 512 MiB done of 2 GiB
            // gives 25.
            double pct = prog.done * 100.0 / (prog.total < 1 ? 1 : prog.total);
            String pctText = Helpers.concatIntString(DeviceDiagnostics.roundToInt(pct), "%");
            String s = Helpers.concatThree(pctText, " ", prog.label);
            SpannableString sp = new SpannableString(s);
            // The spans start after the percent text, so "25%" stays large while the space and
            // label become 14 dp, accent-coloured sans-serif.
            sp.setSpan(new AbsoluteSizeSpan(14, true), pctText.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(pal.accent), pctText.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new TypefaceSpan("sans-serif"), pctText.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            big = sp;
        } else if (result != null) {
            int ordinal = result.state.ordinal();
            // Ordinal 0 reads "Real", ordinal 3 reads "Fake or failing", and any other state reads
            // "Partly checked".
            big = ordinal != 0 ? (ordinal != 3 ? "Partly checked" : "Fake or failing") : "Real";
        } else {
            big = "Not tested yet";
        }
        TextView bigView = ThemedViews.makeText(ui, big, 0, prog != null ? 30.0f : 22.0f, 2);
        bigView.setFontFeatureSettings("tnum");
        bigView.setPadding(ui.toPx(2), ui.toPx(4), 0, 0);
        root.addView(bigView);

        // Default text used when there is neither progress nor a saved result.
        String detail = "Fake phones and SD cards say 512 GB or 1 TB but hold far less. "
            + "This fills the free space with data it can recognise, reads every megabyte back, then deletes it all. "
            + "Run it before you pay; it takes 5 to 30 minutes.";
        if (prog != null) {
            String amount = Helpers.concatThree(formatBytes(prog.done), " of ", formatBytes(prog.total));
            Number sp = prog.speed;
            String speed = sp != null ? String.format(Locale.US, "%.0f MB/s", sp.doubleValue()) : null;
            Number eta = prog.eta;
            // The ETA is in seconds; 600 s gives "about 10 min left", and Math.max keeps it at
            // least 1.
            String left = eta != null
                ? Helpers.concatStringIntString("about ", Math.max(1, DeviceDiagnostics.roundToInt(eta.longValue() / 60.0)), " min left")
                : null;
            // listOfNotNull drops speed and ETA during the first second, when no rate exists yet.
            detail = ListUtils.joinToString(ListUtils.listOfNotNull(new String[]{amount, speed, left}), " \u00b7 ", null, 62)
                + "\nKeep this screen open. Back stops the test and deletes its files.";
        } else if (result != null) {
            detail = result.value != null ? result.value : "";
        }
        TextView d = ThemedViews.makeText(ui, detail, pal.muted, 13.0f, 8);
        d.setPadding(ui.toPx(2), ui.toPx(2), ui.toPx(2), ui.toPx(12));
        d.setLineSpacing(0, 1.15f);
        root.addView(d);

        if (prog != null) {
            // The same guard on total keeps the bar fraction finite.
            View bar = ui.makeProgressBar((float) (prog.done / (double) (prog.total < 1 ? 1 : prog.total)), pal.barColor, 8);
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).bottomMargin = ui.toPx(16);
            root.addView(bar);
            // While running, only the bar and Stop button follow; location and mode controls are
            // not built.
            root.addView(ui.makePrimaryButton("Stop", false, new StorageTestAction(this, (byte) 2)), buttonParams());
            return;
        }

        // {total, free} of the target, or null when it cannot be read
        Pair space;
        try {
            // Internal storage is measured with StatFs on the app's files directory.
            if (treeUri == null) {
                StatFs st = new StatFs(getFilesDir().getPath());
                space = new Pair(st.getTotalBytes(), st.getAvailableBytes());
            } else {
                space = readTreeCapacity(treeUri);
            }
        } catch (Throwable ignored) {
            space = null;
        }
        root.addView(ThemedViews.makeLabeledRow(ui, "Where", null, 6));

        LinearLayout loc = new LinearLayout(this);
        loc.setOrientation(LinearLayout.HORIZONTAL);
        loc.setPadding(0, 0, 0, ui.toPx(10));
        loc.addView(ThemedViews.makeButton(ui, "This phone", treeUri == null, new StorageTestAction(this, (byte) 3), 4));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMarginStart(ui.toPx(8));
        loc.addView(ThemedViews.makeButton(ui, "SD card or USB drive", treeUri != null, new StorageTestAction(this, (byte) 4), 4), p);
        root.addView(loc);

        ViewGroup card = ui.makeCardLayout();
        long total = space != null ? ((Number) space.getFirst()).longValue() : 0;
        // -1 marks unknown free space; readTreeCapacity also reports -1 when the provider leaves
        // the column null.
        long free = space != null ? ((Number) space.getSecond()).longValue() : -1;
        card.addView(ui.makeRow("Says it holds", null, total > 0 ? formatBytes(total) : "\u2013", false, null));
        card.addView(ui.makeRow("Free now", "The test fills this, then deletes what it wrote",
                                free >= 0 ? formatBytes(free) : "\u2013", true, null));
        root.addView(card);

        root.addView(ThemedViews.makeLabeledRow(ui, "How much", null, 6));
        LinearLayout modes = new LinearLayout(this);
        modes.setOrientation(LinearLayout.HORIZONTAL);
        modes.setPadding(0, 0, 0, ui.toPx(6));
        modes.addView(ThemedViews.makeButton(ui, "Full: catches fake storage", fullTest,
            new StorageTestAction(this, (byte) 5), 4));
        LinearLayout.LayoutParams qph = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qph.setMarginStart(ui.toPx(8));
        String qtxt = "Quick: 4 GB";
        modes.addView(ThemedViews.makeButton(ui, qtxt, !fullTest, new StorageTestAction(this, (byte) 6), 4), qph);
        root.addView(modes);
        TextView modeHint = ThemedViews.makeText(ui, fullTest
            ? "Fills all the free space but " + (treeUri == null ? "1 GB" : "a little") + ". "
                + "Fake storage can only be caught by writing more than it really holds. "
                + "Plan on 5 to 30 minutes, longer on a slow card."
            : "Writes 4 GB and reads it back: finds a failing chip, but not fake storage (that needs Full).",
            pal.accent, 12.5f, 8);
        modeHint.setPadding(ui.toPx(4), 0, ui.toPx(4), ui.toPx(12));
        modeHint.setLineSpacing(0, 1.15f);
        root.addView(modeHint);

        // Needs at least 64 MiB after reserve and rounding; internal free of 1.05 GiB leaves about
        // 51 MiB, so start is disabled, and free of -1 yields 0.
        boolean canStart = space != null && usableBytes(free) >= BLOCK * 64;   // 64 MiB minimum
        root.addView(ui.makePrimaryButton(result != null ? "Test again" : "Start the test", canStart,
            new StorageWriteAction(canStart, this, space)), buttonParams());
        if (!canStart) {
            // A null space is treated as "no folder yet"; otherwise the reserve left too little.
            String hint = space == null ? "Pick a folder on the SD card or USB drive first."
                                        : "Not enough free space to test.";
            TextView t = ThemedViews.makeText(ui, hint, pal.accent, 12.5f, 8);
            t.setGravity(Gravity.CENTER);
            root.addView(t);
        }
    }

    /**
     * Each button gets its own params object because a view keeps the params it is added with.
     */
    public final LinearLayout.LayoutParams buttonParams() {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = ui.toPx(10); return p;
    }

    /**
     * Bytes the test writes, in whole blocks: the free space minus a reserve
     * (1 GiB on internal, 16 MiB on a picked folder), capped at 4 GiB in
     * Quick mode.
     */
    public final long usableBytes(long free) {
        // Example: 10.5 GiB free on internal in Full mode gives 9.5 GiB; in Quick mode it is
        // capped to 4 GiB.
        long reserve = treeUri == null ? RESERVE : TREE_RESERVE;
        long effective = free - reserve;
        if (!fullTest) effective = Math.min(QUICK_SIZE, effective);
        // Goes negative when free is below the reserve or unknown (-1); zero then blocks the
        // start.
        if (effective < 0) effective = 0;
        // Integer division floors to whole 1 MiB blocks, so runTest can size its checksum array
        // exactly.
        return (effective / BLOCK) * BLOCK;
    }

    /** The selected tree's volume as {total, free} bytes. The DocumentsProvider
     * publishes capacity in the roots table, keyed by root id: the part of the
     * tree id before ':' is the root id. Null when the root is not listed. */
    public final Pair readTreeCapacity(Uri tree) {
        // The tree document id is split at its first ':' to get the root id.
        String root = StringUtils.substringBefore(DocumentsContract.getTreeDocumentId(tree), ':');
        String auth = tree.getAuthority();
        // Without an authority there is no roots table to query.
        if (auth == null) return null;
        Uri rootsUri = DocumentsContract.buildRootsUri(auth);
        Cursor c = getContentResolver().query(rootsUri,
            new String[]{
                DocumentsContract.Root.COLUMN_ROOT_ID,
                DocumentsContract.Root.COLUMN_CAPACITY_BYTES,
                DocumentsContract.Root.COLUMN_AVAILABLE_BYTES }, null, null, null);
        // try-with-resources skips close when the query returned null, and the loop condition
        // handles the null cursor.
        try (c) {
            while (c != null && c.moveToNext()) {
                // Rows for other roots are skipped; the first row with the matching id is
                // returned.
                if (!PhoneChecks.objectsEqual(c.getString(0), root)) continue;
                long cap = c.isNull(1) ? -1 : c.getLong(1);
                long fre = c.isNull(2) ? -1 : c.getLong(2);
                return new Pair(cap, fre);
            }
        }
        return null;
    }

    @Override public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only a successful folder pick carries data; every other result still falls through to
        // the redraw.
        if (req == REQ_TREE && res == RESULT_OK && data != null) {
            Uri t = data.getData();
            if (t != null) {
                // A failure to keep the permission is ignored, and the folder is still selected
                // for this session.
                try { getContentResolver().takePersistableUriPermission(t,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Throwable ignored) {}
                treeUri = t;
            }
        }
        buildUi();
    }

    @Override public final void onDestroy() {
        // Makes a running test stop at its next block instead of writing into a destroyed screen.
        cancelled = true;
        super.onDestroy();
    }

    /** Writes and reads back through the target store until the usable space is
     *  done, cancelled, or the storage runs out. */
    public final Result runTest(FileStore store, long usable, long freeReported) throws IOException {
        // Four 1 MiB slices of pattern, so neighbouring blocks carry different bytes.
        final int PATLEN = 4 * (int)BLOCK;          // 4 MiB pseudo-random pattern
        final byte[] pattern = new byte[PATLEN];
        // A fixed seed gives the same pattern on every run.
        new Random(8306910L).nextBytes(pattern);
        final byte[] blk = new byte[(int)BLOCK];

        // One checksum per block; usable is a whole number of blocks, so every index fits.
        int[] sums = new int[(int)(usable / BLOCK)];
        CRC32 crc = new CRC32();
        long t0 = System.nanoTime();
        long written = 0;
        int fileIdx = 0;

        // Write phase: fill the target with file-sized chunks.
        boolean stopped = false;
        while (written < usable) {
            OutputStream out;
            // If the next file cannot be opened, the write phase ends as stopped, treated like
            // running out of room.
            try { out = store.openWrite(fileIdx); } catch (Exception e) { stopped = true; break; }
            try {
                int chunks = 0;
                // Each file takes at most chunksPerFile blocks, i.e. 1 GiB, before the next file
                // starts.
                while (chunks < chunksPerFile && written < usable) {
                    if (cancelled) { out.close(); return new Result(); }
                    int idx = (int)(written / BLOCK);
                    // Block idx copies slice idx % 4; block 6 uses the slice starting at 2 MiB.
                    System.arraycopy(pattern, (idx % 4) * (int)BLOCK, blk, 0, (int)BLOCK);
                    ByteBuffer bb = ByteBuffer.wrap(blk);
                    // Stamps 256 headers per block: the marker, the block index and the offset
                    // inside the block.
                    for (int off = 0; off < (int)BLOCK; off += 4096) {
                        bb.putInt(off,     magic);
                        bb.putInt(off + 4, idx);
                        bb.putInt(off + 8, off);
                    }
                    crc.reset(); crc.update(blk);
                    // The CRC is computed after stamping, so it covers the exact bytes written.
                    sums[idx] = (int)crc.getValue();
                    out.write(blk);
                    written += BLOCK; chunks++;

                    double dt = (System.nanoTime() - t0) / 1e9;
                    // No rate is reported during the first second, which avoids wild early values.
                    Double rate = dt > 1.0 ? (written / 1e6) / dt : null;
                    Long eta = null;
                    if (rate != null) {
                        // Remaining time is the whole read phase at 1.5 times the write rate plus
                        // the rest of the writing; with usable 8000 MB, written 2000 MB and 100
                        // MB/s this gives 53 + 60 = 113 s.
                        eta = (long)(((usable / 1e6) / (rate * 1.5))
                                   + ((usable - written) / 1e6 / rate));
                    }
                    progress = new Progress("writing", written, usable, rate, eta);
                }
                store.writeTo(out);
                fileIdx++;
            } catch (IOException fullDisk) {
                // A failed write ends the write phase.
                stopped = true;
                break;
            } finally {
                try { out.close(); } catch (Throwable ignored) {}
            }
        }

        // Clamped so a near-instant phase cannot divide by zero.
        double writeSec = Math.max(0.001, (System.nanoTime() - t0) / 1e9);
        double writeMbs = (written / 1e6) / writeSec;

        // Readback phase: verify every megabyte.
        long bad = 0;
        long firstBadLba = -1;
        Integer firstBadSeen = null;
        int blocks = (int)(written / BLOCK);
        // Ceiling division: 2500 blocks means files 0, 1 and 2, the last holding 452 blocks.
        int files = blocks == 0 ? 0 : ((blocks - 1) / chunksPerFile) + 1;
        long r0 = System.nanoTime();
        long readBlocks = 0;
        for (int fi = 0; fi < files; fi++) {
            InputStream in = null;
            // If a file cannot be opened, in stays null and every block of that file counts as
            // bad.
            try { in = store.openRead(fi); } catch (Throwable ignored) {}
            try {
            for (int blk2 = 0; blk2 < chunksPerFile; blk2++) {
                int lba = fi * chunksPerFile + blk2;
                // Stops inside the last, partly filled file.
                if (lba >= blocks) break;
                if (cancelled) { if (in != null) in.close(); return new Result(); }
                boolean readOk = true;
                if (in != null) {
                    int off = 0;
                    // read may return fewer bytes than asked, so it loops until the full block is
                    // in; a short stream marks the block bad.
                    while (off < (int)BLOCK) {
                        int n = in.read(blk, off, (int)BLOCK - off);
                        if (n <= 0) { readOk = false; break; }
                        off += n;
                    }
                } else { readOk = false; }
                // After a failed read blk holds stale bytes, but readOk being false still forces
                // the block to count as bad.
                crc.reset(); crc.update(blk);
                int got = (int)crc.getValue();
                if (!(readOk && got == sums[lba])) {
                    bad++;
                    if (firstBadLba < 0) {
                        firstBadLba = lba;
                        ByteBuffer bb = ByteBuffer.wrap(blk);
                        // Only the first bad block is inspected: if its first 4 KiB has the
                        // marker, the stamped index shows whose data came back, e.g. block 8192
                        // returning index 0 sets firstBadSeen to 0.
                        Integer magO = bb.getInt(0) == magic ? bb.getInt(4) : null;
                        if (magO != null && magO != lba) firstBadSeen = magO;
                    }
                }
                readBlocks++;
                double dtr = (System.nanoTime() - r0) / 1e9;
                Double rrate = dtr > 1.0 ? ((readBlocks * BLOCK) / 1e6) / dtr : null;
                // The remaining bytes are divided by the current read rate; the total for this
                // phase is written, not usable.
                Long reta = rrate != null ? (long)(((written - readBlocks*BLOCK) / 1e6) / rrate) : null;
                progress = new Progress("reading back", readBlocks * BLOCK, written, rrate, reta);
            }
            } finally {
                if (in != null) try { in.close(); } catch (Throwable ignored) {}
            }
        }

        double readMbs = (readBlocks * BLOCK / 1e6) / Math.max(0.001, (System.nanoTime() - r0) / 1e9);
        String speeds = String.format(Locale.US, "write %.0f MB/s \u00b7 read %.0f MB/s", writeMbs, readMbs);
        // Checks run in order: any bad block, then an early stop, then Quick mode, and finally the
        // success result.
        if (bad > 0) {
            String firstBad = SizeFormatter.formatSize(firstBadLba * BLOCK);
            String wrapNote = "";
            if (firstBadSeen != null) {
                wrapNote = Helpers.concatThree(" (it came back as the data written at ",
                    SizeFormatter.formatSize((long)firstBadSeen * BLOCK), ": the storage loops around)");
            }
            return new Result(StatusLevel.PROBLEM, "Data came back wrong from "
                + firstBad + " on" + wrapNote + ", " + String.format(Locale.US, "%,d", bad) + " MB in all: fake or failing storage");
        }
        // Running out of room only counts below 90% of the target: stopping at 60 of 100 GiB is
        // reported, stopping at 95 GiB is not.
        if (stopped && written < usable * 0.9) {
            return new Result(StatusLevel.PROBLEM, "Ran out of room after " + SizeFormatter.formatSize(written)
                + ", though it said " + SizeFormatter.formatSize(freeReported) + " was free: the storage is smaller than it says");
        }
        if (!fullTest) return new Result(StatusLevel.INFO, "Quick test: "
            + SizeFormatter.formatSize(written) + " written and read back with no errors \u00b7 " + speeds + ". Run Full to catch fake storage.");
        return new Result(StatusLevel.OK, Helpers.concatFour("Wrote and read back ", SizeFormatter.formatSize(written), " with no errors \u00b7 ", speeds));
    }

    /**
     * Decimal units: 512e9 gives "512.0 GB", 1.5e12 gives "1.50 TB", and 0 gives "0.0 GB".
     */
    public static String formatBytes(long b) {
        double d = b;
        return d >= 1e12 ? String.format(Locale.US, "%.2f TB", d / 1e12)
                         : String.format(Locale.US, "%.1f GB", d / 1e9);
    }

    /** Name of the i-th test file, zero-padded to four digits. */
    public static String testFileName(int i) {
        // %04d is a minimum width, so index 7 becomes 0007 and index 12345 keeps all five digits.
        return String.format(Locale.US, "truetrace-test-%04d.bin", i);
    }

    /**
     * Both the write and read loops divide blocks into files with this same count; 1024 blocks of
     * 1 MiB give 1 GiB files.
     */
    private static final int chunksPerFile = 1024;          // BLOCK-sized chunks per file
}
