/*
 * Holds everything needed to draw one chip icon later and, when invoked, draws an outline with the
 * view's linePaint in the given color. The outline sits in a square of side size, with its left
 * edge at x and its vertical center at centerY, and its shape is chosen by item.icon.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Deferred draw of a metric chip's small icon: a plain outline per category (chip for CPU,
 * bulb for temperature, battery body, screen frame).
 */
public final class MetricSection implements Action {
    public final FpsOverlayView view;
    public final Canvas canvas;
    public final OptionItem item;
    public final float x;
    public final float centerY;
    public final float size;
    public final int color;
    public final boolean outlined;

    public MetricSection(FpsOverlayView view, Canvas canvas, OptionItem item, float x, float centerY, float size, int color, boolean outlined) {
        this.view = view;
        this.canvas = canvas;
        this.item = item;
        this.x = x;
        this.centerY = centerY;
        this.size = size;
        this.color = color;
        this.outlined = outlined;
    }

    @Override
    public final Object invoke() {
        // With no canvas nothing is drawn, but invoke still returns the unit value.
        if (canvas == null) return UnitValue.INSTANCE;
        // linePaint belongs to the view, so the color and stroke width set here stay on it for
        // whatever draws next.
        Paint p = view.linePaint;
        p.setColor(color);
        p.setStrokeWidth(view.dp(1.2F));
        // top is the square's top edge; for example, size 20 and centerY 50 give a box from 40 to
        // 60.
        float top = centerY - size / 2.0F;
        RectF box = new RectF(x, top, x + size, top + size);
        switch (item.icon) {
            case CPU:
                // CPU: the square shrinks by 15% of size on each side, so size 20 leaves a 14-wide
                // square.
                box.inset(size * 0.15F, size * 0.15F);
                canvas.drawRect(box, p);
                break;
            case TEMP:
                // TEMP: a stem runs down to 60% of the height, and a circle with a radius of 20%
                // of size is centered at 78%.
                canvas.drawLine(x + size / 2.0F, top, x + size / 2.0F, top + size * 0.6F, p);
                canvas.drawCircle(x + size / 2.0F, top + size * 0.78F, size * 0.2F, p);
                break;
            case BATTERY:
                box.inset(size * 0.25F, size * 0.05F);
                canvas.drawRoundRect(box, size * 0.1F, size * 0.1F, p);
                break;
            default:
                // Any other icon keeps the full width and loses 20% of size at the top and at the
                // bottom.
                box.inset(0.0F, size * 0.2F);
                canvas.drawRoundRect(box, size * 0.1F, size * 0.1F, p);
                break;
        }
        return UnitValue.INSTANCE;
    }
}
