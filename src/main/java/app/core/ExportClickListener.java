/*
 * Handles clicks on the report export sheet in one of two roles, picked by the constructor. A row
 * listener stores its format in the shared options holder and redraws every radio indicator. An
 * action listener renders the chosen format on the main thread, dismisses the dialog, and writes
 * the bytes to Download/TrueTrace on a "report-export" worker thread. It then posts the outcome
 * back to the main looper: a share chooser when kind 1 saved successfully, otherwise
 * MultiTaskRunnable told whether the save worked. Rows and actions must share one options holder,
 * because the action reads the rows' choice from it.
 */
package app.core;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The export sheet's clicks. Built with a format, it is a row: it becomes the chosen format and
 * the radio dots are redrawn. Built with the dialog, kind 0 saves the chosen format to
 * Downloads/TrueTrace and kind 1 shares it (the saved file is handed to the share sheet). The
 * file is rendered on the main thread (views and bitmaps), then written on a worker thread.
 */
public final class ExportClickListener implements View.OnClickListener {
    /**
     * Holds the chosen ExportFormat; rows write it and the save and share actions read it.
     */
    public final RegexHolder options;
    public final ExportFormat format;
    /**
     * Maps each format to its radio indicator view; set only for row listeners.
     */
    public final HashMap indicators;
    public final ReportActivity activity;
    public final Dialog dialog;
    public final SessionReport report;
    /**
     * -1 for a row, 0 to save, 1 to share; only 1 is tested, so any other value saves.
     */
    public final byte kind;

    public ExportClickListener(RegexHolder options, ExportFormat format, HashMap indicators, ReportActivity activity) {
        this.options = options;
        this.format = format;
        this.indicators = indicators;
        this.activity = activity;
        // A row listener has no dialog or report; onClick returns before reaching them because
        // format is non-null.
        this.dialog = null;
        this.report = null;
        this.kind = -1;
    }

    public ExportClickListener(Dialog dialog, ReportActivity activity, SessionReport report, RegexHolder options, byte kind) {
        this.options = options;
        this.format = null;
        this.indicators = null;
        this.activity = activity;
        this.dialog = dialog;
        this.report = report;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // A non-null format marks a row listener.
        if (format != null) {
            options.value = format;
            // Redraws every dot, comparing each key by identity with this row's format, so only
            // the clicked row's dot is drawn as selected.
            for (Object e : indicators.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                ((View) entry.getValue()).setBackground(ReportActivity.radioIndicator(activity, entry.getKey() == format));
            }
            return;
        }
        final ExportFormat chosen = (ExportFormat) options.value;
        final byte[] bytes;
        try {
            // Rendering uses views and bitmaps, so it runs here on the main thread before the
            // worker starts.
            bytes = render(activity, report, chosen);
        } catch (Throwable t) {
            // A failed render leaves the dialog open and runs MultiTaskRunnable with false.
            new MultiTaskRunnable(activity, false, (byte) 2).run();
            return;
        }
        // The dialog is dismissed only once the bytes exist.
        dialog.dismiss();
        final String name = fileName(report, chosen);
        final boolean share = kind == 1;
        new Thread(() -> {
            // The MediaStore insert and write run off the main thread; saved is null on any
            // failure.
            Uri saved = saveToDownloads(activity, name, chosen.mimeType, bytes);
            // Starting the chooser or the result message has to happen on the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Sharing needs a saved uri, so a failed save falls to the else branch and is
                // reported as a failure even when a share was asked for.
                if (share && saved != null) {
                    // The read grant lets the receiving app open the MediaStore uri.
                    Intent send = new Intent(Intent.ACTION_SEND).setType(chosen.mimeType).putExtra(Intent.EXTRA_STREAM, saved)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(send, "Share report"));
                } else {
                    new MultiTaskRunnable(activity, saved != null, (byte) 2).run();
                }
            });
        }, "report-export").start();
    }

    /** "TrueTrace_<game>_<id>.<ext>", with anything but letters, digits, '-' and '_' made '_'. */
    public static String fileName(SessionReport report, ExportFormat format) {
        // The regex runs before the extension is added, so its dot survives; for example label
        // "Asphalt 9" and id 42 give "TrueTrace_Asphalt_9_42".
        return ("TrueTrace_" + report.label + "_" + report.sessionId).replaceAll("[^A-Za-z0-9_-]", "_") + "." + format.extension;
    }

    /** Writes the bytes as Download/TrueTrace/<name> through MediaStore; the new file's uri, or null. */
    public static Uri saveToDownloads(android.content.Context ctx, String name, String mime, byte[] bytes) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // MediaStore.Downloads and RELATIVE_PATH are Android 10 (API 29) APIs.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/TrueTrace");
            Uri uri = ctx.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // insert can return null, which counts as a failed save.
            if (uri == null) return null;
            try (OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
                new StreamWriteAction(bytes, (byte) 2).apply2(out);
            }
            return uri;
        } catch (Throwable t) {
            // Any exception from the insert or the write becomes a null uri, which the caller
            // reports as a failed save.
            return null;
        }
    }

    public static byte[] render(ReportActivity activity, SessionReport r, ExportFormat format) throws Exception {
        switch (format) {
            case CSV:
                // CSV is built from the report plus its stored tags, and the kind-3
                // ReportTextSupplier turns that text into the returned bytes.
                return (byte[]) new ReportTextSupplier(UpdateManager.buildCsv(r, TagStore.read(activity, r.sessionId)), (byte) 3).invoke();
            case CARD:
                // CARD encodes the fixed 1080 × 1350 card bitmap through BitmapPngTask kind 0.
                return (byte[]) new BitmapPngTask(card(activity, r), (byte) 0).invoke();
            case IMAGE: {
                // The report as it is on screen, laid out 1080 px wide at its full height.
                View page = activity.root;
                int width = 1080;
                // An exact width with an unspecified height lets the page take its full content
                // height rather than the screen's.
                page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The floor of 1 stops createBitmap from throwing on a zero height when the page
                // measures empty.
                int height = Math.max(1, page.getMeasuredHeight());
                page.layout(0, 0, width, height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The palette background is painted first so the PNG has an opaque base under the
                // views.
                canvas.drawColor(activity.palette.background);
                page.draw(canvas);
                return (byte[]) new BitmapPngTask(bitmap, (byte) 1).invoke();
            }
            default:
                // Any format not listed above is written as a PDF.
                return pdf(activity, r);
        }
    }

    /** The summary lines shared by the card and the PDF. */
    public static ArrayList<String> lines(ReportActivity a, SessionReport r) {
        ArrayList<String> out = new ArrayList<>();
        // The first line holds the start date and time, taken from the wall clock, followed by the
        // session length.
        out.add(a.dateFormat.format(new Date(r.startWallMs)) + ", " + a.clockTimeAmPm.format(new Date(r.startWallMs)) + " \u00b7 " + ReportActivity.formatDuration(r.durationSeconds()));
        out.add("Average " + ReportActivity.formatNumber(r.avgFps, 1) + " FPS \u00b7 maintained " + r.maintainedFps + " \u00b7 lowest " + r.minFps);
        out.add("1% low " + ReportActivity.formatNumber(r.low1Fps, 0) + " \u00b7 stability " + ReportActivity.formatNumber(r.stabilityPct, 0) + "%");
        out.add("Drops " + r.drops.size() + " \u00b7 stutters " + r.stutters.size());
        out.add("CPU max " + ReportActivity.formatNumber(r.cpuMaxC, 0) + "\u00b0C \u00b7 battery max " + ReportActivity.formatNumber(r.batteryMaxC, 0) + "\u00b0C");
        // A missing battery percentage shows as an en dash on its side of the arrow.
        out.add("Power avg " + ReportActivity.formatNumber(r.avgWatts, 2) + " W \u00b7 battery " + (r.batteryStartPct != null ? r.batteryStartPct : "\u2013") + "% \u2192 " + (r.batteryEndPct != null ? r.batteryEndPct : "\u2013") + "%");
        String tags = TagStore.format(TagStore.read(a, r.sessionId), r.chargedDuring);
        // The tags line is added only when TagStore.format returns non-empty text.
        if (tags.length() > 0) out.add(tags);
        return out;
    }

    /** The 1080 \u00d7 1350 result card: game, average FPS large, the summary lines. */
    public static Bitmap card(ReportActivity a, SessionReport r) {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1350, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Dark palettes get a near-black background with white text and light ones the reverse;
        // only the footer takes a palette colour.
        c.drawColor(a.palette.dark ? 0xFF11151A : 0xFFFFFFFF);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(a.palette.dark ? 0xFFFFFFFF : 0xFF11151A);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        p.setTextSize(64);
        // Baselines are fixed pixel positions: the title at 180, the large average at 520 and its
        // caption at 600.
        c.drawText(r.label, 80, 180, p);
        p.setTextSize(260);
        c.drawText(ReportActivity.formatNumber(r.avgFps, 0), 80, 520, p);
        p.setTextSize(48);
        p.setTypeface(Typeface.DEFAULT);
        c.drawText("average FPS", 90, 600, p);
        // Summary lines start at 760 and step 80 px; with at most seven lines the last sits at
        // 1240, above the footer at 1270.
        float y = 760;
        for (String line : lines(a, r)) {
            c.drawText(line, 80, y, p);
            y += 80;
        }
        p.setColor(a.palette.accent);
        c.drawText("TrueTrace", 80, 1270, p);
        return bitmap;
    }

    /** White A4 pages (595 \u00d7 842 pt) with the summary and the FPS of each minute. */
    public static byte[] pdf(ReportActivity a, SessionReport r) throws java.io.IOException {
        PdfDocument doc = new PdfDocument();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF000000);
        ArrayList<String> text = new ArrayList<>();
        text.add(r.label);
        text.addAll(lines(a, r));
        text.add("");
        // One line per minute comes after a blank spacer line.
        for (Minute m : ReportActivity.minutes(r, a.clockTime)) {
            text.add(m.label + "  avg " + ReportActivity.formatNumber(m.avgFps, 1) + " FPS, lowest " + m.lowFps);
        }
        int page = 0;
        // i carries across pages until every line is drawn; page counts the pages and supplies the
        // 1-based page number.
        for (int i = 0; i < text.size(); page++) {
            PdfDocument.Page pg = doc.startPage(new PdfDocument.PageInfo.Builder(595, 842, page + 1).create());
            Canvas c = pg.getCanvas();
            c.drawColor(0xFFFFFFFF);
            float y = 60;
            // Lines sit every 20 pt from 60 while y < 800, so each page holds 37 lines (60 through
            // 780).
            for (; i < text.size() && y < 800; i++, y += 20) {
                p.setTextSize(i == 0 ? 18 : 11);
                c.drawText(text.get(i), 48, y, p);
            }
            doc.finishPage(pg);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The document is written into the buffer before close, so the bytes are already held when
        // it is released.
        doc.writeTo(out);
        doc.close();
        return out.toByteArray();
    }
}
