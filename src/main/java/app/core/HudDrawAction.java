/*
 * Deferred draw of one text label on the FPS overlay canvas, run through invoke(). Both kind
 * branches do the same thing: they take the view's textPaint, turn the stored centerY into a
 * baseline via centerTextY, and call drawText with the color and outline flag.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class HudDrawAction implements Action {
    public final byte kind;
    public final String text;
    public final float x;
    public final FpsOverlayView view;
    public final float centerY;
    public final int color;
    public final Canvas canvas;
    public final boolean outline;

    public HudDrawAction(String text, float x, FpsOverlayView fpsOverlayView, float centerY, int color, Canvas canvas, boolean outline, byte kind) {
        this.kind = kind;
        this.text = text;
        this.x = x;
        this.view = fpsOverlayView;
        this.centerY = centerY;
        this.color = color;
        this.canvas = canvas;
        this.outline = outline;
    }

    @Override // app.core.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The paint is read when invoke runs, so changes to the view's textPaint made
                // before drawing take effect.
                Paint p = this.view.textPaint;
                FpsOverlayView.drawText(this.canvas, this.outline, this.view, this.text, this.x, FpsOverlayView.centerTextY(p, this.centerY), p, this.color);
                return UpdateManager.VARIANT_TWO;
            default:
                Paint p2 = this.view.textPaint;
                FpsOverlayView.drawText(this.canvas, this.outline, this.view, this.text, this.x, FpsOverlayView.centerTextY(p2, this.centerY), p2, this.color);
                return UpdateManager.VARIANT_TWO;
        }
    }
}
