/*
 * Paints a track-coloured pill filling the view and, while running, a fill-coloured segment that
 * loops from left to right, with each running frame requesting the next.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * A thin rounded bar; while `running` a highlight slides across it.
 */
public final class PulseBar extends View {
    public boolean running;
    public final int fillColor;
    public final int trackColor;
    public final Paint paint;

    public PulseBar(Context ctx, int fillColor, int trackColor) {
        super(ctx);
        this.fillColor = fillColor;
        this.trackColor = trackColor;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final boolean getRunning() {
        return this.running;
    }

    public final void setRunning(boolean running) {
        this.running = running;
        // Switching on schedules a frame, and onDraw keeps requesting frames after that; switching
        // off redraws once so the highlight disappears.
        if (running) {
            this.postInvalidateOnAnimation();
        } else {
            this.invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float h = (float) this.getHeight();
        float w = (float) this.getWidth();
        this.paint.setColor(this.trackColor);
        // A radius of half the height gives fully rounded ends.
        float radius = h / (float) 2;
        canvas.drawRoundRect(0.0F, 0.0F, w, h, radius, radius, this.paint);
        if (this.running) {
            // one sweep every 1.4 s, highlight 28% of the width
            float position = (float) (SystemClock.uptimeMillis() % (long) 1400) / (float) 1400;
            float highlight = w * 0.28F;
            // Position runs from -highlight up to w, so the highlight enters past the left edge
            // and leaves past the right. For example, with w 100 the highlight is 28, and halfway
            // through a sweep the position is 0.5 × 128 − 28 = 36, drawing from 36 to 64.
            position = (position * (w + highlight)) + -highlight;
            this.paint.setColor(this.fillColor);
            // Clamping to 0..w keeps a partly visible highlight inside the track at either end.
            canvas.drawRoundRect(Math.max(0.0F, position), 0.0F, Math.min(w, position + highlight), h, radius, radius, this.paint);
            this.postInvalidateOnAnimation();
        }
    }
}
