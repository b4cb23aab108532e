/*
 * Draws a line chart of battery health percentages over calendar days. The constructor prepares
 * four paints sized from display density and sets an accessibility description from the first and
 * last samples. onDraw turns each entry's day into a day number and picks a vertical floor from
 * the lowest health value. It then draws grid lines with percent labels, the first and last dates,
 * the connecting path and one dot per sample. xForIndex and yForValue are the shared mappings from
 * day number and percentage to canvas coordinates.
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

public final class BatteryChartView extends View {
    public final Paint dotPaint;
    public final float density;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint linePaint;
    /**
     * The caller's list is kept by reference, not copied, so the chart draws whatever it holds at
     * draw time; onDraw throws NoSuchElementException when it is empty.
     */
    public final ArrayList<BatteryHealthEntry> samples;

    public BatteryChartView(Context context, Palette palette, ArrayList<BatteryHealthEntry> arrayList) {
        super(context);
        this.samples = arrayList;
        this.density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        paint.setColor(palette.grid);
        paint.setStrokeWidth(1.0f);
        this.gridPaint = paint;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(palette.label);
        paint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11.0f, getResources().getDisplayMetrics()));
        this.labelPaint = paint2;
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(2.0f * this.density);
        paint3.setStrokeJoin(Paint.Join.ROUND);
        paint3.setColor(-13006875);
        this.linePaint = paint3;
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setColor(-13006875);
        this.dotPaint = paint4;
        Integer firstPct = ListUtils.first(arrayList).healthPct;
        Integer lastPct = ListUtils.last(arrayList).healthPct;
        setContentDescription("Battery health from " + firstPct + "% to " + lastPct + "%");
    }

    /**
     * Maps entry i3's day number to x. The plot spans from f, the left margin, to the view width
     * minus 6 dp; i is the first day and i2 the day span. Example: f 40, width 340, density 2, day
     * offset 5 of span 10 gives 40 + 288 * 5 / 10 = 184.
     */
    public static final float xForIndex(float f, BatteryChartView batteryChartView, ArrayList<Integer> arrayList, int i, int i2, int i3) {
        return f + (((batteryChartView.getWidth() - f) - (6.0f * batteryChartView.density)) * (arrayList.get(i3).intValue() - i) / i2);
    }

    /**
     * Maps percentage i2 to y between top f and bottom f2, with 100 at the top and floor i at the
     * bottom. Example: top 12, bottom 200, floor 60, value 80 gives 188 * 20 / 40 + 12 = 106. The
     * floor is at most 60, so the divisor is never zero.
     */
    public static final float yForValue(float f, float f2, int i, int i2) {
        return ((f2 - f) * (100 - i2)) / (100 - i) + f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ArrayList<BatteryHealthEntry> arrayList = this.samples;
        ArrayList arrayList2 = new ArrayList(Iterables.collectionSizeOrDefault(arrayList, 10));
        for (BatteryHealthEntry batteryHealthEntry : arrayList) {
            // Day numbers run parallel to samples, index for index, so xForIndex can look one up
            // by the sample's position.
            arrayList2.add(Integer.valueOf(DeviceDiagnostics.parseDateToDays(batteryHealthEntry.day)));
        }
        Iterator<BatteryHealthEntry> it = arrayList.iterator();
        if (it.hasNext()) {
            Integer healthPct = it.next().healthPct;
            // getClass on a null healthPct throws NullPointerException; the same check repeats for
            // every value and day read below.
            healthPct.getClass();
            int intValue = healthPct.intValue();
            while (it.hasNext()) {
                Integer healthPct2 = it.next().healthPct;
                healthPct2.getClass();
                int intValue2 = healthPct2.intValue();
                if (intValue > intValue2) {
                    intValue = intValue2;
                }
            }
            // Floor rounds the lowest health down to tens and caps it at 60, so the chart always
            // shows at least 60 to 100. A lowest value of 87 gives 60; a lowest value of 43 gives
            // 40.
            int min = Math.min(60, (intValue / 10) * 10);
            Paint paint = this.labelPaint;
            float measureText = paint.measureText("100%");
            float f = this.density;
            float f2 = 6.0f * f;
            // Left edge of the plot leaves room for the widest label, "100%", plus a 6 dp gap.
            float f3 = measureText + f2;
            float f4 = 8.0f * f;
            // Bottom of the plot leaves one text line and 8 dp for the date labels.
            float height = (getHeight() - paint.getTextSize()) - f4;
            int intValue3 = ((Number) ListUtils.first(arrayList2)).intValue();
            // Span is taken from the first and last entries, so x grows left to right only when
            // samples are in day order.
            int intValue4 = ((Number) ListUtils.last(arrayList2)).intValue() - intValue3;
            // A single sample, or all samples on one day, gives span 0. Clamping to 1 avoids
            // division by zero and pins every point at the left edge.
            if (intValue4 < 1) {
                intValue4 = 1;
            }
            // Three grid lines: floor, midpoint and 100, for example 60, 80 and 100.
            Iterator<Integer> it2 = CollectionUtilsKt.listOf(new Integer[]{Integer.valueOf(min), Integer.valueOf((min + 100) / 2), 100}).iterator();
            while (it2.hasNext()) {
                int intValue5 = ((Number) it2.next()).intValue();
                canvas.drawLine(f3, yForValue(f2, height, min, intValue5), getWidth(), yForValue(f2, height, min, intValue5), this.gridPaint);
                String str = intValue5 + "%";
                // Label is right-aligned to end 6 dp before the plot. Adding a third of the text
                // size lowers the baseline so the text sits roughly centred on its line.
                canvas.drawText(str, (f3 - f2) - paint.measureText(Helpers.concatIntString(intValue5, "%")), (paint.getTextSize() / 3.0f) + yForValue(f2, height, min, intValue5), paint);
            }
            String day2 = ListUtils.first(arrayList).day;
            day2.getClass();
            String formatDate = PhoneInfoPage.formatDate(day2);
            // First date is aligned to the plot's left edge and the last date, below, is
            // right-aligned to the view edge, both 2 dp above the bottom.
            canvas.drawText(formatDate, f3, getHeight() - (2.0f * f), paint);
            String day3 = ListUtils.last(arrayList).day;
            day3.getClass();
            String formatDate2 = PhoneInfoPage.formatDate(day3);
            canvas.drawText(formatDate2, getWidth() - paint.measureText(formatDate2), getHeight() - (2.0f * f), paint);
            Path path = new Path();
            float xForIndex = xForIndex(f3, this, arrayList2, intValue3, intValue4, 0);
            Integer healthPct3 = arrayList.get(0).healthPct;
            healthPct3.getClass();
            path.moveTo(xForIndex, yForValue(f2, height, min, healthPct3.intValue()));
            int size = arrayList.size();
            for (int i = 1; i < size; i++) {
                float xForIndex2 = xForIndex(f3, this, arrayList2, intValue3, intValue4, i);
                Integer healthPct4 = arrayList.get(i).healthPct;
                healthPct4.getClass();
                path.lineTo(xForIndex2, yForValue(f2, height, min, healthPct4.intValue()));
            }
            // The path is drawn before the dots so each dot sits on top of the line.
            canvas.drawPath(path, this.linePaint);
            int size2 = arrayList.size();
            for (int i2 = 0; i2 < size2; i2++) {
                float xForIndex3 = xForIndex(f3, this, arrayList2, intValue3, intValue4, i2);
                Integer healthPct5 = arrayList.get(i2).healthPct;
                healthPct5.getClass();
                canvas.drawCircle(xForIndex3, yForValue(f2, height, min, healthPct5.intValue()), 2.5f * f, this.dotPaint);
            }
            return;
        }
        // Reached only when samples is empty.
        ThrowUtil.throwNoSuchElement();
    }
}
