/*
 * Draws a two-series line chart: a color legend along the top, horizontal grid lines with value
 * labels on the left, minute labels along the bottom, and each series as a stroked path. The
 * constructor builds the paints and reads the display density once, and every draw reuses them;
 * the series arrays are kept by reference, not copied. onDraw derives one y ceiling from both
 * series' maxima and one x scale from the longer series. It passes both into the static xPosition
 * and yPosition mappers, so the grid, ticks and lines share one coordinate system.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

public final class GraphView extends View {
    public final int[] firstSeries;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint seriesPaint;
    public final Paint dotPaint;
    public final float density;
    public final int firstColor;
    public final int secondColor;
    public final int[] secondSeries;

    public GraphView(Context context, Palette palette, int[] firstSeries, int[] secondSeries, int firstColor, int secondColor) {
        super(context);
        this.firstSeries = firstSeries;
        this.secondSeries = secondSeries;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setColor(palette.gridColor);
        paint.setStrokeWidth(1.0f);
        gridPaint = paint;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(palette.textColor);
        // Sizes in sp follow the user's font scale.
        paint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11.0f, getResources().getDisplayMetrics()));
        labelPaint = paint2;
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setStyle(Paint.Style.STROKE);
        // The line width is given in dp, so it is scaled by density like the other spacings.
        paint3.setStrokeWidth(density * 1.5f);
        paint3.setStrokeJoin(Paint.Join.ROUND);
        seriesPaint = paint3;
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int[] firstValues = this.firstSeries;
        int[] secondValues = this.secondSeries;
        Integer firstMax = ArrayUtils.maxOrNull(firstValues);
        // A series with no maximum falls back to 60, and peak is at least 60 as well.
        int firstPeak = firstMax != null ? firstMax : 60;
        Integer secondMax = ArrayUtils.maxOrNull(secondValues);
        int peak = Math.max(firstPeak, Math.max(secondMax != null ? secondMax : 60, 60));
        // Rounds up to the next multiple of 60, always adding a band even on an exact multiple:
        // peak 60 gives 120, 95 gives 120, and 130 gives 180.
        int yMax = ((peak / 60) + 1) * 60;
        int xCount = Math.max(firstValues.length, secondValues.length);
        // At least two points keep xPosition's divisor pointCount - 1 above zero.
        if (xCount < 2) {
            xCount = 2;
        }
        int pointCount = xCount;
        Paint paint = labelPaint;
        float pad = 4.0f * density;
        float labelWidth = paint.measureText(String.valueOf(yMax));
        // The plot's left edge sits just past the widest y label, which is the label for yMax.
        float l = labelWidth + (6.0f * density);
        // The top edge leaves room for the legend row drawn at the text baseline.
        float t = pad + paint.getTextSize() + (10.0f * density);
        // The bottom edge leaves room for the minute labels drawn near the view's bottom.
        float b = (getHeight() - paint.getTextSize()) - (6.0f * density);
        List<Pair<String, Integer>> seriesDefinitions = CollectionUtilsKt.listOf(
                new Pair<>("First", Integer.valueOf(firstColor)),
                new Pair<>("Second", Integer.valueOf(secondColor))
        );
        float legendX = l;
        for (Pair<String, Integer> pair : seriesDefinitions) {
            String label = pair.first;
            int color = pair.second.intValue();
            dotPaint.setColor(color);
            // The dot is centered slightly above the text baseline so it lines up with the label.
            canvas.drawCircle(legendX + (4.0f * density), paint.getTextSize() * 0.65f, 4.0f * density, dotPaint);
            float labelStart = legendX + (12.0f * density);
            canvas.drawText(label, labelStart, paint.getTextSize(), paint);
            // Advances past the dot, the label and a gap, so the next entry starts after this one.
            legendX += (12.0f * density) + paint.measureText(label) + (16.0f * density);
        }
        int ySteps = 3;
        // yMax is a multiple of 60, so the step yMax / 3 is a nonzero multiple of 20 and the loop
        // ends exactly at yMax; 120 gives lines at 0, 40, 80 and 120.
        for (int step = 0; step <= yMax; step += yMax / ySteps) {
            canvas.drawLine(l, yPosition(t, b, yMax, step), getWidth(), yPosition(t, b, yMax, step), gridPaint);
            String labelText = String.valueOf(step);
            // The value text is right-aligned 6dp left of the plot edge.
            float labelX = l - (6.0f * density) - labelPaint.measureText(String.valueOf(step));
            float labelY = yPosition(t, b, yMax, step) + (labelPaint.getTextSize() / 3.0f);
            canvas.drawText(labelText, labelX, labelY, labelPaint);
        }
        int step2 = 1;
        // Each 60 samples count as one minute label, so fewer than 60 points draw no ticks; 200
        // points give ticks 0 to 3.
        int totalMinutes = pointCount / 60;
        // Beyond six minutes, every other minute is labeled to keep labels apart.
        int tickStep = totalMinutes > 6 ? 2 : 1;
        if (totalMinutes >= 1) {
            for (int minute = 0; minute <= totalMinutes; minute += tickStep) {
                String label2 = Helpers.concatIntString(minute, " min");
                float tickX = xPosition(l, this, pointCount, minute * 60);
                float labelWidth2 = labelPaint.measureText(label2);
                // Center the label on its tick, but keep it inside the right edge.
                if (minute != 0) {
                    float halfWidth = labelWidth2 / 2.0f;
                    if (tickX + halfWidth > getWidth()) {
                        tickX = getWidth() - labelWidth2;
                    } else {
                        tickX -= halfWidth;
                    }
                }
                canvas.drawText(label2, tickX, getHeight() - (2.0f * density), labelPaint);
            }
        }
        List<Pair<int[], Integer>> seriesList = CollectionUtilsKt.listOf(new Pair[]{
                new Pair<>(firstValues, Integer.valueOf(firstColor)),
                new Pair<>(secondValues, Integer.valueOf(secondColor))
        });
        for (Pair<int[], Integer> pair2 : seriesList) {
            int[] values = pair2.first;
            int color2 = pair2.second.intValue();
            if (values.length >= 2) {
                seriesPaint.setColor(color2);
                Path path = new Path();
                path.moveTo(xPosition(l, this, pointCount, 0), yPosition(t, b, yMax, values[0]));
                int valueCount = values.length;
                // Later points share the x scale of the longer series, so a shorter series stops
                // before the right edge.
                for (int index2 = 1; index2 < valueCount; index2 += step2) {
                    path.lineTo(xPosition(l, this, pointCount, index2), yPosition(t, b, yMax, values[index2]));
                }
                canvas.drawPath(path, seriesPaint);
            }
        }
    }

    // Maps a sample index to an x coordinate right of the axis labels.
    public static float xPosition(float labelWidthOffset, GraphView view, int pointCount, int sampleIndex) {
        // The usable width excludes the label column and a 4dp right margin and is split into
        // pointCount - 1 gaps; width 1000, offset 100, density 2 and 3 points put index 1 at 100 +
        // 892 / 2 = 546.
        return labelWidthOffset + (((view.getWidth() - labelWidthOffset) - (4.0f * view.density)) * sampleIndex) / (pointCount - 1);
    }

    // Maps a value clamped to [0, yMax] to a y coordinate between top and bottom.
    public static float yPosition(float top, float bottom, int yMax, int value) {
        int clamped = PhoneChecks.clampInt(value, 0, yMax);
        // Value 0 lands on bottom and yMax on top, since screen y grows downward.
        return top + ((1.0f - ((float) clamped / yMax)) * (bottom - top));
    }
}
