package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bravara.fpsmeter.check.PhoneCheckActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Exports the phone check as a picture (the plain-text report with a QR code under it) or as a
 * PDF, on a worker thread. The file goes to Downloads/TrueTrace; with share set it is then offered
 * to other apps. The QR code carries every check's state letter and value, so whoever scans it sees
 * what the checks found, whatever the picture says.
 */
public final class ReportExportTask implements Runnable {
    public final PhoneCheckActivity activity;
    public final LinkedHashMap results;
    public final boolean seller;
    public final boolean picture;
    public final boolean share;

    public ReportExportTask(PhoneCheckActivity activity, LinkedHashMap results, boolean seller, boolean picture, boolean share) {
        this.activity = activity;
        this.results = results;
        this.seller = seller;
        this.picture = picture;
        this.share = share;
    }

    @Override
    public final void run() {
        boolean ok;
        try {
            String text = activity.buildReport(results);
            QrMatrix qr = encodeQr(qrPayload(DeviceDiagnostics.getDeviceName(activity), seller, results));
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            String mime = picture ? "image/png" : "application/pdf";
            byte[] bytes = picture ? drawPicture(text, qr) : drawPdf(text, qr);
            Uri uri = saveToDownloads("phone-check-" + stamp + (picture ? ".png" : ".pdf"), mime, bytes);
            if (share) {
                Intent send = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(send, "Share the phone check").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            ok = true;
        } catch (Throwable e) {
            ok = false;
        }
        // A share ends in the chooser; a save, or any failure, is confirmed with a toast.
        if (!share || !ok) {
            activity.runOnUiThread(new MultiTaskRunnable(activity, ok, (byte) 1));
        }
    }

    /**
     * "TrueTrace check" (or "seller"), the device, then one line per check in list order:
     * key=letter, and "|value" when the check found something (no '|' or newline, at most 40
     * characters, per StatusLetters.cleanTruncated).
     */
    public static String qrPayload(String device, boolean seller, LinkedHashMap results) {
        StringBuilder sb = new StringBuilder("TrueTrace ").append(seller ? "seller" : "check").append('\n');
        sb.append(device).append('\n');
        for (ItemDef item : ReportKeysKt.checks) {
            Result result = (Result) results.get(item.key);
            StatusLevel state = result == null || result.state == null ? StatusLevel.TODO : result.state;
            sb.append(item.key).append('=').append(StatusLetters.letterByStatus.get(state));
            String value = StatusLetters.cleanTruncated(results, item.key);
            if (!value.isEmpty()) {
                sb.append('|').append(value);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Medium error correction when it fits, else low; null if even that is too long. */
    public static QrMatrix encodeQr(String payload) {
        QrMatrix qr = QrMatrix.encode(payload, ErrorCorrectionLevel.M);
        return qr != null ? qr : QrMatrix.encode(payload, ErrorCorrectionLevel.L);
    }

    /** The report on white, 1080 px wide, with the QR code centred below it. */
    public static byte[] drawPicture(String text, QrMatrix qr) {
        int width = 1080;
        int pad = 64;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setTextSize(32f);
        paint.setTypeface(Typeface.SANS_SERIF);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * pad)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0f, 1.15f).build();
        int scale = qr == null ? 0 : Math.max(1, Math.min(12, (width - 2 * pad) / (qr.size + 8)));
        int qrPx = qr == null ? 0 : (qr.size + 8) * scale;
        int height = pad + layout.getHeight() + (qr == null ? 0 : pad / 2 + qrPx) + pad;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        canvas.save();
        canvas.translate(pad, pad);
        layout.draw(canvas);
        canvas.restore();
        if (qr != null) {
            drawQr(canvas, qr, (width - qrPx) / 2f, pad + layout.getHeight() + pad / 2f, scale);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Dark modules as squares, inside the four-module quiet zone the standard asks for. */
    public static void drawQr(Canvas canvas, QrMatrix qr, float left, float top, float scale) {
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + (qr.size + 8) * scale, top + (qr.size + 8) * scale, paint);
        paint.setColor(0xFF000000);
        for (int y = 0; y < qr.size; y++) {
            for (int x = 0; x < qr.size; x++) {
                if (qr.modules[y][x]) {
                    float l = left + (x + 4) * scale;
                    float t = top + (y + 4) * scale;
                    canvas.drawRect(l, t, l + scale, t + scale, paint);
                }
            }
        }
    }

    /** A4 pages (595 x 842 pt): the text flows over as many pages as it needs, the QR code last. */
    public static byte[] drawPdf(String text, QrMatrix qr) throws java.io.IOException {
        int width = 595;
        int height = 842;
        int margin = 40;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setTextSize(11f);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * margin)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0f, 1.15f).build();
        int usable = height - 2 * margin;
        float scale = qr == null ? 0f : Math.min(4f, (width - 2f * margin) / (qr.size + 8));
        float qrPt = qr == null ? 0f : (qr.size + 8) * scale;
        PdfDocument pdf = new PdfDocument();
        int line = 0;
        int pageNumber = 1;
        float qrTop = -1f;
        while (qrTop < 0f) {
            PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(width, height, pageNumber++).create());
            Canvas canvas = page.getCanvas();
            float y = margin;
            // Whole lines only, so no line is cut between two pages.
            while (line < layout.getLineCount() && y + (layout.getLineBottom(line) - layout.getLineTop(line)) <= margin + usable) {
                canvas.drawText(text, layout.getLineStart(line), layout.getLineVisibleEnd(line), margin,
                        y + (layout.getLineBaseline(line) - layout.getLineTop(line)), paint);
                y += layout.getLineBottom(line) - layout.getLineTop(line);
                line++;
            }
            if (line >= layout.getLineCount() && (qr == null || y + 12f + qrPt <= margin + usable)) {
                qrTop = y + 12f;
                if (qr != null) {
                    drawQr(canvas, qr, (width - qrPt) / 2f, qrTop, scale);
                }
            }
            pdf.finishPage(page);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pdf.writeTo(out);
        pdf.close();
        return out.toByteArray();
    }

    /**
     * Downloads/TrueTrace through MediaStore, which needs no permission. Where MediaStore can't take
     * it, the app's own Downloads folder is used instead, and ReportFileProvider serves the file.
     */
    public final Uri saveToDownloads(String name, String mime, byte[] bytes) throws java.io.IOException {
        ContentResolver resolver = activity.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/TrueTrace");
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    out.write(bytes);
                }
                return uri;
            }
        } catch (Throwable ignored) {
        }
        File dir = ReportFileProvider.folder(activity);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return ReportFileProvider.uriFor(activity, file);
    }
}
