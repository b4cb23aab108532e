/*
 * Custom view that draws a series of values as a line over a shaded area, with a rule along the
 * bottom edge. set replaces the series and requests a redraw. onDraw maps each sample through xFor
 * and yFor, so the last sample sits at the right edge and earlier ones step left by
 * width/(span-1). Values are scaled against a max of 100, keeping a few density units clear of the
 * top and bottom.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class ChartView extends View {
    public double[] values;
    public final Paint gridPaint;
    public final Paint linePaint;
    public final Paint fillPaint;
    public final float density = getResources().getDisplayMetrics().density;
    public final double max = 100.0d;
    public int span = 60;

    public ChartView(Context context, int lineColor, int gridColor) {
        super(context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.density * 1.6f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(lineColor);
        this.linePaint = paint;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the RGB of the line color and replaces its alpha byte with a fixed one, so the
        // area under the curve is a tint of the line.
        fill.setColor((lineColor & 16777215) | 570425344);
        this.fillPaint = fill;
        Paint grid = new Paint();
        grid.setColor(gridColor);
        grid.setStrokeWidth(this.density * 1.0f);
        this.gridPaint = grid;
        this.values = new double[0];
    }

    public static float yFor(float height, ChartView chartView, double value) {
        // Example with height 200 and density 2: a value of 50 gives 50/100 = 0.5, so y = (200-4)
        // - 0.5*(200-8) = 100. A value of 0 lands 2 density units above the bottom.
        return (float) ((height - (chartView.density * 2.0f)) - (PhoneChecks.clampDouble(value / chartView.max, 1.0d) * (height - (chartView.density * 4.0f))));
    }

    public final int getSpan() {
        return this.span;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        float height = getHeight();
        float width = getWidth();
        float baseline = height - (this.density * 0.5f);
        canvas.drawLine(0.0f, baseline, width, baseline, this.gridPaint);
        double[] points = this.values;
        if (points.length < 2) {
            return;
        }
        int length = points.length;
        Path path = new Path();
        double[] samples = this.values;
        int index = 0;
        for (double value : samples) {
            int nextIndex = index + 1;
            float xFor = xFor(width, length, this, index);
            float yFor = yFor(height, this, value);
            if (index == 0) {
                path.moveTo(xFor, yFor);
            } else {
                path.lineTo(xFor, yFor);
            }
            index = nextIndex;
        }
        // The fill copies the line, drops to the bottom edge at the last and first x, and closes.
        // Drawing it before the line keeps the stroke on top.
        Path area = new Path(path);
        area.lineTo(xFor(width, length, this, length - 1), height);
        area.lineTo(xFor(width, length, this, 0), height);
        area.close();
        canvas.drawPath(area, this.fillPaint);
        canvas.drawPath(path, this.linePaint);
    }

    public final void set(double[] values) {
        values.getClass();
        this.values = values;
        invalidate();
    }

    public final void setSpan(int span) {
        this.span = span;
    }

    public static float xFor(float width, int count, ChartView chartView, int index) {
        // Index count-1 maps to width. For width 600, span 60 and 30 samples, index 0 sits
        // 29*600/59 ≈ 294.9 left of the edge. Samples beyond span get a negative x, and span must
        // be above 1 to keep the divisor nonzero.
        return width - (((count - 1) - index) * width) / (chartView.span - 1);
    }
}
