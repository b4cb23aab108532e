package app.core;

import android.graphics.Canvas;

/** Deferred draw of the recording dot in the overlay's row layout. */
public final class ToggleDot implements Action {
    public final float x;
    public final FpsOverlayView view;
    public final float centerY;
    public final Canvas canvas;

    public ToggleDot(float x, FpsOverlayView view, float centerY, Canvas canvas) {
        this.x = x;
        this.view = view;
        this.centerY = centerY;
        this.canvas = canvas;
    }

    @Override
    public final Object invoke() {
        // A null canvas means the view is only measuring.
        if (canvas != null) {
            view.dotPaint.setColor(view.dotColor);
            canvas.drawCircle(x + view.dp(3.0F), centerY, view.dp(3.0F), view.dotPaint);
        }
        return UnitValue.INSTANCE;
    }
}
