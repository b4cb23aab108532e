/*
 * Saves the results through ReportExportTask as a PNG, then as a PDF, then as a share, and reads
 * each output back from the app's own Downloads/TrueTrace folder. The QR code is decoded with
 * ZXing and compared with what qrPayload builds from the same device name and results. Native
 * graphics mode gives the bitmaps real pixels to decode. Registering NoDownloads as the media
 * provider means MediaStore inserts come back null. Across the three runs only the last two
 * booleans change: true/false gives a picture, false/false a PDF, and true/true a picture plus a
 * share chooser.
 */
package com.bravara.fpsmeter.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.core.DeviceDiagnostics;
import app.core.ReportExportTask;
import app.core.ReportKeysKt;
import app.core.Result;
import app.core.StatusLevel;
import app.stubs.PdfDocumentStandIn;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

/**
 * The picture and PDF reports, run behind the Pro gate: the QR code on the
 * picture and on the PDF's page must decode to the check letters and values the code put in, and
 * sharing hands the saved picture on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PdfDocumentStandIn.class)
public final class ReportExportTest {

    /**
     * Picks the most recently modified file with the suffix, so each check reads the output of the
     * run just before it. The >= lets a later-listed file win a tie. Returns null if no file
     * matches.
     */
    static File newest(File dir, String suffix) {
        File best = null;
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(suffix) && (best == null || f.lastModified() >= best.lastModified())) best = f;
        }
        return best;
    }

    /** A MediaStore that takes no download, as on a phone before Android 10. */
    public static final class NoDownloads extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor: the provider has no rows to report.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null from insert is how a refused MediaStore insert looks to its caller.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pictureAndPdfHoldAQrCodeOfTheResults() throws Exception {
        // "media" is MediaStore's authority, so the export's inserts reach NoDownloads.
        Robolectric.setupContentProvider(NoDownloads.class, "media");
        PhoneCheckActivity activity = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        LinkedHashMap input = new LinkedHashMap();
        input.put("software", new Result(StatusLevel.OK, "Release build signed by the maker"));
        // A '|' or a newline in a value would break the payload's lines, so they are replaced.
        input.put("root", new Result(StatusLevel.PROBLEM, "Rooted|found\n/system/bin/su"));
        input.put("nfc", new Result(StatusLevel.SKIPPED, null));
        LinkedHashMap results = ReportKeysKt.withDefaults(input);

        new ReportExportTask(activity, results, false, true, false).run();
        // The toast is posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to Downloads/TrueTrace", ShadowToast.getTextOfLatestToast());
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "TrueTrace");
        byte[] png = Files.readAllBytes(newest(dir, ".png").toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // getPixels fills packed ARGB ints row by row, which is the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        Map hints = new HashMap();
        // TRY_HARDER makes the reader search harder, which helps when the code is a small part of
        // a whole report image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))), hints).getText();
        // Building the expected payload from the same inputs lets the test compare the decoded
        // text exactly.
        String payload = ReportExportTask.qrPayload(DeviceDiagnostics.getDeviceName(activity), false, results);
        assertEquals(payload, decoded);
        assertTrue(decoded, decoded.startsWith("TrueTrace check\n"));
        // Entries follow the results map's order as key=letter|value. OK becomes O, and
        // bootloader, which came only from withDefaults, carries just its letter.
        assertTrue(decoded, decoded.contains("\nsoftware=O|Release build signed by the maker\nbootloader=T\n"));
        // Traced: "Rooted|found\n/system/bin/su" has its '|' turned into '/' and its newline into
        // a space.
        assertTrue(decoded, decoded.contains("\nroot=P|Rooted/found /system/bin/su\n"));
        // A skipped check with a null value is written as its letter alone, with no '|'.
        assertTrue(decoded, decoded.contains("\nnfc=S\n"));

        // The PDF (drawn through the PdfDocument stand-in): its page image carries the same code.
        new ReportExportTask(activity, results, false, false, false).run();
        // ISO-8859-1 maps each byte to exactly one char, so string offsets equal byte offsets and
        // the binary stream survives the round trip.
        String pdf = new String(Files.readAllBytes(newest(dir, ".pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // The report must fit on a single page.
        assertTrue(pdf.contains("/Count 1 "));
        // The lazy .*? stops at the image dictionary's own /Length, and the stream data begins
        // right after "stream\n", which is where image.end() points.
        Matcher image = Pattern.compile("/Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >> stream\n").matcher(pdf);
        assertTrue(image.find());
        int w = Integer.parseInt(image.group(1));
        int h = Integer.parseInt(image.group(2));
        // Takes exactly Length bytes after the match and inflates them with zlib, giving raw RGB
        // bytes.
        byte[] rgb = new InflaterInputStream(new ByteArrayInputStream(pdf.substring(image.end(),
                image.end() + Integer.parseInt(image.group(3))).getBytes(StandardCharsets.ISO_8859_1))).readAllBytes();
        int[] page = new int[w * h];
        for (int i = 0; i < page.length; i++) {
            // Three bytes per pixel are packed into an opaque ARGB int, and & 0xFF undoes Java's
            // signed bytes. For example, bytes 0x10, 0x20, 0x30 give 0xFF102030.
            page[i] = 0xFF000000 | (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
        }
        assertEquals(payload, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, page))), hints).getText());

        // Share: the chooser gets the saved picture as content another app may open (a file uri
        // makes the platform refuse the share).
        new ReportExportTask(activity, results, false, true, true).run();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // Left open: closing Robolectric's descriptor needs java.io opened to it on this JDK.
        assertArrayEquals(Files.readAllBytes(newest(dir, ".png").toPath()),
                activity.getContentResolver().openInputStream(stream).readAllBytes());
    }
}
