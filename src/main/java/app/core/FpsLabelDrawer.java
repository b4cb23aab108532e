/*
 * Holds what is needed to draw one overlay label later. The two public constructors differ only in
 * argument order, which picks between the FPS number and the "FPS" caption. invoke draws the label
 * through FpsOverlayView.drawText, vertically centred on centerY with the matching paint, and
 * returns the unit value.
 */
package app.core;

import android.graphics.Canvas;

/**
 * Deferred draw of the FPS figure (view first: the number in bold) or of the "FPS" caption
 * (x first: plain text), centred on centerY.
 */
public final class FpsLabelDrawer implements Action {
    public final boolean caption;
    public final FpsOverlayView view;
    public final float x;
    public final float centerY;
    public final int color;
    public final Canvas canvas;
    public final boolean outlined;

    public FpsLabelDrawer(FpsOverlayView view, float x, float centerY, int color, Canvas canvas, boolean outlined) {
        // View first selects the number label.
        this(false, view, x, centerY, color, canvas, outlined);
    }

    /**
     * x first selects the caption.
     */
    public FpsLabelDrawer(float x, FpsOverlayView view, float centerY, int color, Canvas canvas, boolean outlined) {
        this(true, view, x, centerY, color, canvas, outlined);
    }

    private FpsLabelDrawer(boolean caption, FpsOverlayView view, float x, float centerY, int color, Canvas canvas, boolean outlined) {
        this.caption = caption;
        this.view = view;
        this.x = x;
        this.centerY = centerY;
        this.color = color;
        this.canvas = canvas;
        this.outlined = outlined;
    }

    @Override
    public final Object invoke() {
        if (caption) {
            // The caption uses the regular paint, and centerTextY uses that same paint to turn
            // centerY into a baseline.
            FpsOverlayView.drawText(canvas, outlined, view, "FPS", x, FpsOverlayView.centerTextY(view.textPaint, centerY), view.textPaint, color);
        } else {
            // fpsText is read when invoke runs, not at construction, so the drawn number is the
            // view's value at draw time.
            FpsOverlayView.drawText(canvas, outlined, view, view.fpsText, x, FpsOverlayView.centerTextY(view.boldTextPaint, centerY), view.boldTextPaint, color);
        }
        return UnitValue.INSTANCE;
    }
}
