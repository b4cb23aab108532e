/*
 * Draws a horizontal range bar: a rounded track across the view, a filled segment from lo to hi in
 * the current color with round end caps, and an optional two-tone marker at avg. valueToX maps
 * every value against the scaleLo to scaleHi window, so callers set the scale and values through
 * the setters. The setters only store fields and do not invalidate, so changes appear on the next
 * draw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class RangeBarView extends View {
    public final Palette model;
    public final Paint paint;
    public final float density;
    public double lo;
    public double hi;
    public Double avg;
    public double scaleLo;
    public double scaleHi;
    public int color;

    public RangeBarView(Context context, Palette model) {
        super(context);
        this.model = model;
        this.lo = 0.0;
        this.hi = 0.0;
        this.avg = null;
        this.scaleLo = 0.0;
        this.scaleHi = 1.0;
        this.color = model.barColor;
        // density converts the dp sizes used in measuring and drawing into pixels.
        this.density = getResources().getDisplayMetrics().density;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public double getScaleLo() {
        return this.scaleLo;
    }

    public final void setScaleLo(double d) {
        this.scaleLo = d;
    }

    public final double getScaleHi() {
        return this.scaleHi;
    }

    public final void setScaleHi(double d) {
        this.scaleHi = d;
    }

    public double getLo() {
        return this.lo;
    }

    public final void setLo(double d) {
        this.lo = d;
    }

    public double getHi() {
        return this.hi;
    }

    public final void setHi(double d) {
        this.hi = d;
    }

    public Double getAvg() {
        return this.avg;
    }

    public final void setAvg(Double d) {
        this.avg = d;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int i) {
        this.color = i;
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Takes whatever width the parent offers and fixes the height at 18 dp, for example 54 px
        // at density 3.
        setMeasuredDimension(MeasureSpec.getSize(i), (int) (this.density * 18.0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float f9 = this.density;
        // The 7 dp inset leaves room for the 4.5 dp end caps and the 5 dp marker inside the view's
        // width.
        float pad = 7.0f * f9;
        float cy = getHeight() / 2.0f;
        Palette palette = this.model;
        this.paint.setColor(palette.trackColor);
        float track = 6.0f * f9 / 2.0f;
        float thick = 3.0f * f9;
        float bottom = cy + thick;
        // The track is 6 dp tall, centred vertically, and reaches 3 dp past each inset end.
        canvas.drawRoundRect(new RectF((pad - track), (cy - thick), (((float) getWidth()) - pad) + track, bottom), thick, thick, this.paint);
        float a = RangeBarView.valueToX(pad, this, this.lo);
        // The filled end is kept at least 2 dp right of the start, so a zero-width or inverted
        // range still shows a short segment.
        float b = Math.max(RangeBarView.valueToX(pad, this, this.hi), f9 * 2.0f + a);
        this.paint.setColor(this.color);
        canvas.drawRoundRect(new RectF(a, (cy - thick), b, bottom), thick, thick, this.paint);
        float c = 4.5f * f9;
        canvas.drawCircle(a, cy, c, this.paint);
        canvas.drawCircle(b, cy, c, this.paint);
        Double av = this.avg;
        // No marker is drawn while avg is null.
        if (av != null) {
            double v = av.doubleValue();
            this.paint.setColor(palette.markerColor);
            canvas.drawCircle(RangeBarView.valueToX(pad, this, v), cy, f9 * 5.0f, this.paint);
            this.paint.setColor(palette.markerCenterColor);
            canvas.drawCircle(RangeBarView.valueToX(pad, this, v), cy, thick, this.paint);
        }
    }

    /**
     * Maps a value to the inset plus the usable width times its fraction of the scale window; with
     * width 300, pad 20, scale 0 to 100 and value 25, the fraction is 0.25 and, if clampDouble
     * leaves it unchanged, x = 20 + 260 * 0.25 = 85.
     */
    public static float valueToX(float f, RangeBarView rangeBarView, double d) {
        return (float) ((((double) (((float) rangeBarView.getWidth()) - (2.0f * f))) * PhoneChecks.clampDouble((d - rangeBarView.scaleLo) / (rangeBarView.scaleHi - rangeBarView.scaleLo), 1.0d)) + ((double) f));
    }
}
