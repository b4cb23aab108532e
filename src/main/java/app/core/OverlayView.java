/*
 * Draws an indeterminate progress bar: a pill-shaped track with a shorter accent pill that slides
 * left to right, restarting every 1.2 seconds, and redraws itself each animation frame.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class OverlayView extends View {

    public final Palette style;
    public final Paint paint;
    public final long startNanos;

    public OverlayView(CheckStepActivity ctx, Palette s) {
        super(ctx);
        this.style = s;
        // Anti-aliasing draws the rounded ends smooth.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.startNanos = System.nanoTime();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Palette palette = this.style;
        int bar = palette.trackColor;
        Paint paint = this.paint;
        paint.setColor(bar);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), ((float) getHeight()) / 2.0f, ((float) getHeight()) / 2.0f, paint);
        // Position of the sliding segment within a 1.2 s cycle
        double phase = (((double) (System.nanoTime() - this.startNanos)) / 1.0E9d) % 1.2d / 1.2d;
        float w = ((float) getWidth()) * 0.2f;
        // Example: 0.6 s in gives phase 0.5; on a 500 px view the segment is 100 px wide and
        // starts at 0.5 × 400 = 200.
        float x = ((float) phase) * (((float) getWidth()) - w);
        paint.setColor(palette.accentColor);
        canvas.drawRoundRect(x, 0.0f, x + w, (float) getHeight(), ((float) getHeight()) / 2.0f, ((float) getHeight()) / 2.0f, paint);
        postInvalidateOnAnimation();
    }
}
