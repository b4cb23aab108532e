/*
 * Turns the held bitmap into PNG bytes and returns the byte array; both kind values run the same
 * steps. The bitmap is recycled right after compressing, so the task is meant to run once, and the
 * bitmap must not be drawn or used afterwards.
 */
package app.core;

import android.graphics.Bitmap;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.io.ByteArrayOutputStream;

public final class BitmapPngTask implements Action {
    public final byte kind;
    public final Bitmap bitmap;

    public BitmapPngTask(Bitmap bitmap, byte kind) {
        this.kind = kind;
        this.bitmap = bitmap;
    }

    @Override
    public Object invoke() {
        int DEFAULT;
        Bitmap bitmap = this.bitmap;
        switch (kind) {
            case 0: {
                DEFAULT = ReportActivity.ZERO_VALUE;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bitmap.recycle();
                byte[] bytes = baos.toByteArray();
                return bytes;
            }
            default: {
                DEFAULT = ReportActivity.ZERO_VALUE;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bitmap.recycle();
                byte[] bytes = baos.toByteArray();
                return bytes;
            }
        }
    }
}
