package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * The "Quick Drain" scene of the drain and bypass battery tests: the same moving pattern on every
 * phone, redrawn every frame, so the screen and GPU load is steady and runs compare fairly.
 */
public final class BatteryLoadView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final long startedAt = SystemClock.uptimeMillis();

    public BatteryLoadView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Phase from the clock, not the frame count, so the motion speed is the same at any refresh
        // rate.
        double t = (SystemClock.uptimeMillis() - startedAt) / 1000.0;
        float unit = Math.max(1, Math.min(width, height)) / 12f;
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                double phase = t * 2.0 + row * 0.5 + col * 0.3;
                int hue = (int) ((Math.sin(phase) * 0.5 + 0.5) * 255.0);
                paint.setColor(0xFF000000 | (hue << 16) | ((255 - hue) << 8) | ((hue * 3 / 4) & 0xFF));
                float cx = width * (col + 0.5f) / 12f + (float) Math.cos(phase) * unit / 3f;
                float cy = height * (row + 0.5f) / 12f + (float) Math.sin(phase) * unit / 3f;
                canvas.drawCircle(cx, cy, unit / 2.5f, paint);
            }
        }
        // Asks for the next frame at once, for as long as the view is shown.
        postInvalidateOnAnimation();
    }
}
