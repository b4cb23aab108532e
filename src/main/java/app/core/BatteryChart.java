/*
 * Draws a line chart of percentages against session time, in one of two modes fixed at
 * construction. Mode 0 plots each BatterySample's level at its seconds. Any other mode converts
 * ThermalSample entries with DeviceDiagnostics.toPercentages and plots those at each sample's sec.
 * Both paths draw grid lines and labels at 0, 50 and 100%, plus "0 min" and whole-minute end
 * labels. The static helpers map time to x, clamped to durationSeconds, and percent to y, with 100
 * at the top.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Line chart of percentage values over the session time, with grid lines at 0, 50 and 100%.
 */
public final class BatteryChart extends View {
    /**
     * Raw list whose element type depends on mode: onDraw casts entries to BatterySample in mode 0
     * and to ThermalSample otherwise.
     */
    public final ArrayList points;
    /**
     * Divisor in timeToX and pointToX; it must be positive for x positions to be finite.
     */
    public final int durationSeconds;
    public final Paint linePaint, gridPaint, labelPaint;
    public final float density;
    public final byte mode; // 0 – battery charge samples; 1 – thermal samples shown as percentages

    /**
     * @param points samples whose time in seconds drives the x axis
     * @param durationSeconds total session length, for the time axis
     */
    public BatteryChart(Context context, Palette palette, ArrayList points, int durationSeconds, byte mode) {
        super(context);
        this.mode = mode;
        this.points = points;
        this.durationSeconds = durationSeconds;
        // Scale factor that turns dp into pixels for stroke widths and padding.
        density = getResources().getDisplayMetrics().density;
        // Mode 1 configures the same paints as the battery branch except for the line color. It
        // returns early, so no content description is set.
        if (mode == 1) {
            gridPaint = new Paint();
            gridPaint.setColor(palette.gridColor);
            gridPaint.setStrokeWidth(1.0f);

            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(palette.labelColor);
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    11f, getResources().getDisplayMetrics()));

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2f * density);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setColor(0xFFD95926);
            return;
        }
        gridPaint = new Paint();
        gridPaint.setColor(palette.gridColor);
        gridPaint.setStrokeWidth(1f);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(palette.labelColor);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                11f, getResources().getDisplayMetrics()));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(0xFF3987E5);
        // The accessibility text uses the first and last levels; for example, samples at 95 and 80
        // give "Battery from 95% to 80%". With fewer than two samples a generic label is used.
        if (points.size() >= 2) {
            BatterySample first = (BatterySample) ListUtils.first(points);
            BatterySample last = (BatterySample) ListUtils.last(points);
            setContentDescription("Battery from " + first.level + "% to " + last.level + "%");
        } else
            setContentDescription("Battery chart");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int i;

        // Any mode other than 0 takes this thermal path, even though the constructor only
        // special-cases 1.
        if (mode != 0) {
            // temps.get(i) is paired with points.get(i) below, so this list must have one entry
            // per sample, in the same order.
            List temps = DeviceDiagnostics.toPercentages(points);
            // The left margin fits the widest label, "100%", plus 6dp. Each percentage label is
            // right-aligned against this margin.
            float left = labelPaint.measureText("100%") + 6f * density;
            float top = 4f * density;
            // Despite its name, right is the bottom y of the plot: the view height minus one label
            // height and 6dp, which leaves room for the time labels.
            float right = getHeight() - labelPaint.getTextSize() - 6f * density;
            ListIterator listIterator = CollectionUtilsKt.listOf(new Integer[]{0, 50, 100}).listIterator();
            while (listIterator.hasNext()) {
                i = ((Number) listIterator.next()).intValue();
                // Each grid line runs from the left margin to the view's right edge. Its label
                // sits 6dp left of the margin and is lowered by a third of the text size to
                // roughly centre it on the line.
                canvas.drawLine(left, percentToY(top, right, i), getWidth(), percentToY(top, right, i), gridPaint);
                canvas.drawText(Helpers.concatIntString(i, "%"), left - 6f * density - labelPaint.measureText(new StringBuilder().append(i).append("%").toString()),
                        percentToY(top, right, i) + labelPaint.getTextSize() / 3f, labelPaint);
            }

            canvas.drawText("0 min", left, getHeight() - 2f * density, labelPaint);
            // Integer division truncates; for example, 150 seconds prints "2 min".
            String endLabel = Helpers.concatIntString(durationSeconds / 60, " min");  // use integer minutes
            canvas.drawText(endLabel, getWidth() - labelPaint.measureText(endLabel), getHeight() - 2f * density, labelPaint);

            // A line needs at least two points; with fewer, only the grid and axis labels are
            // drawn.
            if (temps.size() >= 2) {
                Path tempPath = new Path();
                // x comes from each sample's sec, not its index, so unevenly spaced samples are
                // spread by time.
                float firstX = pointToX(left, this, ((ThermalSample) points.get(0)).sec);
                tempPath.moveTo(firstX, percentToY(top, right, ((Number)temps.get(0)).intValue()));
                int i2 = 1;
                int n = points.size();
                while (i2 < n) {
                    ThermalSample sample = (ThermalSample) points.get(i2);
                    float x = pointToX(left, this, sample.sec);
                    tempPath.lineTo(x, percentToY(top, right, ((Number)temps.get(i2)).intValue()));
                    i2++;
                }
                canvas.drawPath(tempPath, linePaint);
            }
            return;
        }
        // Grid lines and percentage labels
        float left = labelPaint.measureText("100%") + 6f * density;
        float top = 4f * density;
        float right = getHeight() - labelPaint.getTextSize() - 6f * density;
        ListIterator listIterator = CollectionUtilsKt.listOf(new Integer[]{0, 50, 100}).listIterator();
        while (listIterator.hasNext()) {
            i = ((Number) listIterator.next()).intValue();
            canvas.drawLine(left, valueToY(top, right, i), getWidth(), valueToY(top, right, i), gridPaint);
            canvas.drawText(Helpers.concatIntString(i, "%"), left - 6f * density - labelPaint.measureText(new StringBuilder().append(i).append("%").toString()),
                    valueToY(top, right, i) + labelPaint.getTextSize() / 3f, labelPaint);
        }

        canvas.drawText("0 min", left, getHeight() - 2f * density, labelPaint);
        String endLabel = Helpers.concatIntString(durationSeconds / 60, " min");  // use integer minutes
        canvas.drawText(endLabel, getWidth() - labelPaint.measureText(endLabel), getHeight() - 2f * density, labelPaint);

        // Solid charge line — x from time
        if (points.size() >= 2) {
            Path chargePath = new Path();
            // Same construction as the thermal path, but it reads BatterySample.seconds and level
            // directly.
            float firstX = timeToX(left, this, ((BatterySample) points.get(0)).seconds);
            chargePath.moveTo(firstX, valueToY(top, right, ((BatterySample) points.get(0)).level));
            int i2 = 1;
            int n = points.size();
            while (i2 < n) {
                BatterySample sample = (BatterySample) points.get(i2);
                float x = timeToX(left, this, sample.seconds);
                chargePath.lineTo(x, valueToY(top, right, sample.level));
                i2++;
            }
            canvas.drawPath(chargePath, linePaint);
        }
    }

    /**
     * Maps time onto the width between originX and 4dp from the right edge, clamping seconds
     * beyond durationSeconds to the right end. Example: width 1000, originX 100 and density 2 give
     * chartW 892; with a duration of 600, 300 seconds maps to 100 + 446 = 546.
     */
    public static final float timeToX(float originX, BatteryChart chart, int seconds) {
        float chartW = chart.getWidth() - originX - 4f * chart.density;
        return originX + chartW * (seconds > chart.durationSeconds ? chart.durationSeconds : seconds) / chart.durationSeconds;
    }

    /**
     * Same mapping as timeToX; despite the parameter name, callers pass a sample's sec value.
     */
    public static final float pointToX(float originX, BatteryChart chart, int index) {
        float chartW = chart.getWidth() - originX - 4f * chart.density;
        return originX + chartW * (index > chart.durationSeconds ? chart.durationSeconds : index) / chart.durationSeconds;
    }

    /**
     * Linear map with 100 at top and 0 at bottom; for example, top 8, bottom 508 and value 50 give
     * 258. Values are not clamped, so anything outside 0–100 lands beyond the plot area.
     */
    public static final float valueToY(float top, float bottom, int value) {
        return (1f - value / 100f) * (bottom - top) + top;
    }

    /**
     * Same formula as valueToY; the thermal path uses this one.
     */
    public static final float percentToY(float topValue, float bottomY, int percent) {
        return (1f - percent / 100f) * (bottomY - topValue) + topValue;
    }
}
