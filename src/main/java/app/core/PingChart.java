/*
 * Draws a latency chart from a list of Double values, where null marks a missing sample. The
 * constructor sets up the paints and an accessibility description from the PingStats average.
 * onDraw first derives a y ceiling from the largest successful value and draws the grid and
 * labels. It then draws the line, which breaks at each null. Last come gap ticks at the top and
 * spike dots wherever PingStats.isSpike flags a value relative to the median. x is the list
 * position spread across sampleCount slots.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ping (latency) over the last [windowSeconds] seconds, one point per sample. Missing samples break the
 * line and are marked with a tick at the top; spikes relative to the median get a dot.
 */
public final class PingChart extends View {
    /**
     * Elements are Double or null; each null is a missing sample.
     */
    public final List pings;
    public final byte sampleCount;
    public final byte windowSeconds;
    public final Paint linePaint;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint dotPaint;
    public final float density;
    public final Palette palette;

    public PingChart(Context context, Palette palette, List pings) {
        super(context);
        this.palette = palette;
        this.pings = pings;
        // With 60 samples across the 30-second axis, each slot stands for half a second.
        sampleCount = 60;
        windowSeconds = 30;
        this.density = getResources().getDisplayMetrics().density;
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(palette.lineColor);
        this.gridPaint = new Paint();
        gridPaint.setColor(palette.gridColor);
        gridPaint.setStrokeWidth(1f);
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(palette.labelColor);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                11f, getResources().getDisplayMetrics()));
        // No color is set here; onDraw sets the color before each tick, ring and marker, because
        // this one paint draws all of them.
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PingStats summary = PingStats.summarize(pings);
        Number averageMs = summary.average;
        // With no average from summarize, a generic label is used instead.
        if (averageMs != null)
            setContentDescription(Helpers.concatStringIntString("Ping over 30 seconds, average ", DeviceDiagnostics.roundToInt(averageMs.doubleValue()), " milliseconds"));
        else
            setContentDescription("Ping chart");
    }

    /**
     * Spreads indexes over sampleCount - 1 gaps, so index 59 of 60 lands 4dp from the right edge.
     * The max with 1 keeps the divisor non-zero.
     */
    public static final float indexToX(float xOrigin, PingChart chart, int index) {
        float chartW = chart.getWidth() - xOrigin - 4f * chart.density;
        int n = chart.sampleCount - 1;
        return xOrigin + chartW * index / (n >= 1 ? n : 1);
    }

    /**
     * Values above maxMs clamp to the top. Example: top 8, bottom 408, maxMs 200 and value 50 give
     * 8 + 400 × 0.75 = 308.
     */
    public static final float valueToY(float top, float bottom, double maxMs, double valueMs) {
        double v = valueMs > maxMs ? maxMs : valueMs;
        return (float) (top + (bottom - top) * ((double) 1.0f - v / maxMs));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ArrayList successes;

        successes = ListUtils.filterNotNull(pings);
        Double maxVal = ListUtils.maxOrNull(successes);
        double maxMs = Math.ceil((maxVal != null ? maxVal.doubleValue() : (double) 0.0f) / 50.0) * 50.0;
        Double maxValue = ListUtils.maxOrNull(successes);
        double d = maxValue != null ? maxValue.doubleValue() : (double) 0.0f;
        if (d % 50.0 == (double) 0.0f)
            maxValue = 50.0;
        else
            maxValue = 0.0;
        maxMs = Math.max(150.0, maxMs + maxValue.doubleValue());

        // The left margin fits the widest y label, which is the ceiling value.
        float left = labelPaint.measureText(String.valueOf((int) maxMs)) + 6f * density;
        float top = 4f * density;
        float bottom = getHeight() - labelPaint.getTextSize() - 6f * density;
        double i = 0;
        // Steps are 100 above a 200 ceiling and 50 otherwise; the 0.1 tolerance guards the top
        // line against rounding. Examples: 150 gives lines at 0, 50, 100 and 150; 250 gives 0, 100
        // and 200.
        double step = maxMs > 200 ? 100 : 50;
        while (i <= maxMs + 0.1) {
            canvas.drawLine(left, valueToY(top, bottom, maxMs, i), getWidth(), valueToY(top, bottom, maxMs, i), gridPaint);
            canvas.drawText(String.valueOf((int) i), left - 6f * density - labelPaint.measureText(String.valueOf((int) i)),
                    valueToY(top, bottom, maxMs, i) + labelPaint.getTextSize() / 3f, labelPaint);
            i += step;
        }

        canvas.drawText("0 s", left, getHeight() - 2f * density, labelPaint);
        String endLabel = Helpers.concatIntString(windowSeconds, " s");
        canvas.drawText(endLabel, getWidth() - labelPaint.measureText(endLabel), getHeight() - 2f * density, labelPaint);

        // ── Latency line ──────────────────────────────────────────────────────────
        Path path = new Path();
        // A null clears inSegment, so the next success starts a new subpath with moveTo instead of
        // joining across the gap.
        boolean inSegment = false;
        int i2 = 0;
        Iterator it = pings.iterator();
        while (it.hasNext()) {
            Object element2 = it.next();
            // Guards the index counter, which trips only if it wraps past Integer.MAX_VALUE.
            if (i2 < 0)
                CollectionUtilsKt.throwIndexOverflow();
            Double value = (Double) element2;
            if (value == null)
                inSegment = false;
            else {
                float x = indexToX(left, this, i2);
                double value2 = value.doubleValue();
                if (!inSegment) {
                    path.moveTo(x, valueToY(top, bottom, maxMs, value2));
                    inSegment = true;
                } else
                    path.lineTo(x, valueToY(top, bottom, maxMs, value2));
            }
            i2++;
        }
        canvas.drawPath(path, linePaint);

        // ── Gap ticks and spike dots relative to the median ──────────────────────
        Double medianVal = PingStats.median(successes);
        // Spike dots are skipped when median returns null; gap ticks are always drawn.
        {
            // When medianVal is null, the 0.0 is never used, because the check below skips
            // isSpike.
            double median = medianVal != null ? medianVal.doubleValue() : 0.0;
            int i3 = 0;
            for (Object element : pings) {
                int i4 = i3 + 1;
                if (i3 < 0)
                    CollectionUtilsKt.throwIndexOverflow();
                Double value = (Double) element;
                // A missing sample gets a 3dp-wide, 8dp-tall tick at the top of the plot.
                if (value == null) {
                    dotPaint.setColor(palette.markerColor);
                    canvas.drawRect(indexToX(left, this, i3) - 1.5f * density, top,
                        indexToX(left, this, i3) + 1.5f * density, top + 8f * density, dotPaint);
                } else {
                    double value2 = value.doubleValue();
                    // A spike shows a 5dp spikeColor circle under a 3.5dp marker circle, leaving a
                    // 1.5dp ring.
                    if (medianVal != null && PingStats.isSpike(value, median)) {
                        dotPaint.setColor(palette.spikeColor);
                        canvas.drawCircle(indexToX(left, this, i3), valueToY(top, bottom, maxMs, value2), 5f * density, dotPaint);
                        dotPaint.setColor(palette.markerColor);
                        canvas.drawCircle(indexToX(left, this, i3), valueToY(top, bottom, maxMs, value2), 3.5f * density, dotPaint);
                    }
                }
                i3 = i4;
            }
        }

    }
}
