package com.bravara.fpsmeter.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import app.core.DeviceDiagnostics;
import app.core.ReportExportTask;
import app.core.ReportKeysKt;
import app.core.Result;
import app.core.StatusLevel;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The picture and PDF reports (issue 12, job 4), run behind the Pro gate: the picture's QR code
 * must decode to the check letters and values the code put in, and the PDF must be written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class ReportExportTest {

    static File newest(File dir, String suffix) {
        File best = null;
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(suffix) && (best == null || f.lastModified() >= best.lastModified())) best = f;
        }
        return best;
    }

    @Test
    public void pictureHoldsAQrCodeOfTheResultsAndThePdfIsWritten() throws Exception {
        PhoneCheckActivity activity = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        LinkedHashMap input = new LinkedHashMap();
        input.put("software", new Result(StatusLevel.OK, "Release build signed by the maker"));
        // A '|' or a newline in a value would break the payload's lines, so they are replaced.
        input.put("root", new Result(StatusLevel.PROBLEM, "Rooted|found\n/system/bin/su"));
        input.put("nfc", new Result(StatusLevel.SKIPPED, null));
        LinkedHashMap results = ReportKeysKt.withDefaults(input);

        new ReportExportTask(activity, results, false, true, false).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to Downloads/TrueTrace", ShadowToast.getTextOfLatestToast());
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "TrueTrace");
        Bitmap picture = BitmapFactory.decodeFile(newest(dir, ".png").getPath());
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        Map hints = new HashMap();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))), hints).getText();
        String payload = ReportExportTask.qrPayload(DeviceDiagnostics.getDeviceName(activity), false, results);
        assertEquals(payload, decoded);
        assertTrue(decoded, decoded.startsWith("TrueTrace check\n"));
        assertTrue(decoded, decoded.contains("\nsoftware=O|Release build signed by the maker\nbootloader=T\n"));
        assertTrue(decoded, decoded.contains("\nroot=P|Rooted/found /system/bin/su\n"));
        assertTrue(decoded, decoded.contains("\nnfc=S\n"));

        new ReportExportTask(activity, results, false, false, false).run();
        byte[] pdf = Files.readAllBytes(newest(dir, ".pdf").toPath());
        assertTrue(new String(pdf, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-"));

        // Share: the chooser gets the saved picture.
        new ReportExportTask(activity, results, false, true, true).run();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
