/*
 * Draws a fixed-height line chart of Minute samples, using each point's avgFps for height and its
 * label for the x axis. setPoints replaces the data and clears the selection. onDraw derives a
 * rounded value range from the data, then paints grid lines, the line path, axis labels, and dots
 * with value labels. When a point is selected it also paints a tooltip whose leading text comes
 * from the title Transformer. onTouchEvent turns a finger lift into a selected index and redraws.
 * The Paint objects are built once in the constructor, and several are reconfigured during each
 * draw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Line chart of FPS samples with three grid lines, x-axis labels, coloured dots and a tooltip
 * for the tapped point.
 */
public final class FpsChartView extends View {
    /**
     * Supplies the colours for grid, text, line, dots and tooltip; most paints read it here, and
     * onDraw reads it again for dots and the tooltip.
     */
    public final Palette theme;
    /**
     * Samples are cast to Minute when drawn; the list starts as EmptyList.INSTANCE, so onDraw
     * paints nothing until setPoints is called.
     */
    public List points;
    /**
     * Maps the selected index to the start of the tooltip text; the result is joined by string
     * concatenation, so its toString is what appears.
     */
    public Transformer title;
    /**
     * Index of the tapped point, or -1 for none; onDraw checks it against the list size before
     * drawing the tooltip.
     */
    public int selectedIndex;
    /**
     * Screen density, used to turn every dp measure in this class into pixels.
     */
    public final float density;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint valuePaint;
    public final Paint linePaint;
    public final Paint dotPaint;
    /**
     * Colour and style are set per draw; the light-theme outline switches it to STROKE and back to
     * FILL.
     */
    public final Paint highlightPaint;
    public final Paint tooltipPaint;

    public FpsChartView(Context ctx, Palette theme) {
        super(ctx);
        this.theme = theme;
        this.points = EmptyList.INSTANCE;
        this.title = new ViewCallback(this, (byte) 2);
        this.selectedIndex = -1;
        this.density = this.getResources().getDisplayMetrics().density;
        Paint gridPaint = new Paint();
        gridPaint.setColor(theme.divider);
        gridPaint.setStrokeWidth(0.8F * this.density);
        this.gridPaint = gridPaint;
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(theme.textSecondary);
        labelPaint.setTextSize(10.5F * this.density);
        this.labelPaint = labelPaint;
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(theme.textPrimary);
        valuePaint.setTextSize(11.5F * this.density);
        valuePaint.setFakeBoldText(true);
        // The same alignment is shared by valuePaint and tooltipPaint, so value labels and tooltip
        // text are centred on the x passed to drawText.
        Paint.Align center = Paint.Align.CENTER;
        valuePaint.setTextAlign(center);
        this.valuePaint = valuePaint;
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5F * this.density);
        linePaint.setColor(theme.accent);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint = linePaint;
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint tooltipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipPaint.setTextSize(this.density * 11.0F);
        tooltipPaint.setTextAlign(center);
        this.tooltipPaint = tooltipPaint;
    }

    // Maps a value between lo and hi onto the vertical range from bottom to top.
    public static final float scaleValue(float bottom, float top, DoubleValue lo, DoubleValue hi, double v) {
        double low = lo.value;
        // With bottom 300, top 50, lo 45, hi 65 and v 55, the result is 300 - 0.5 * 250 = 175.
        // onDraw keeps hi - lo at 10 or more, so the divisor is never zero there.
        return (float) (bottom - (v - low) / (hi.value - low) * (bottom - top));
    }

    private final float getChartLeft() {
        float density = this.density;
        // The plotted area starts at 44dp, right of the 25dp where the grid labels end.
        return 14.0F * density + 30.0F * density;
    }

    private final float getChartRight() {
        // Sits 16dp in from the view's right edge; grid lines run 8dp past it.
        return (float) this.getWidth() - 16.0F * this.density;
    }

    /**
     * Spreads the points evenly from chartLeft to chartRight. With density 1, width 344 and five
     * points, left is 44 and right 328, so index 2 lands at 44 + 284 * 2 / 4 = 186. Lists of size
     * 0 or 1 use the midpoint, which also avoids dividing by size - 1 = 0.
     */
    public final float pointX(int i) {
        if (this.points.size() < 2) {
            return (this.getChartLeft() + this.getChartRight()) / 2.0F;
        }
        float left = this.getChartLeft();
        return (this.getChartRight() - this.getChartLeft()) * i / (this.points.size() - 1) + left;
    }

    public final List<Minute> getPoints() {
        return this.points;
    }

    public final Transformer getTitle() {
        return this.title;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // An empty list draws nothing at all, not even grid lines.
        if (!this.points.isEmpty()) {
            float density = this.density;
            // The 34dp top margin leaves room for the 19dp tooltip drawn from y 0 and for value
            // labels above the highest dot. The 22dp bottom margin holds x labels drawn 6dp above
            // the bottom edge.
            float top = 34.0F * density;
            float bottom = (float) this.getHeight() - 22.0F * density;
            Iterator minIterator = this.points.iterator();
            if (minIterator.hasNext()) {
                double min = ((Minute) minIterator.next()).avgFps;
                while (minIterator.hasNext()) {
                    min = Math.min(min, ((Minute) minIterator.next()).avgFps);
                }
                Iterator maxIterator = this.points.iterator();
                if (maxIterator.hasNext()) {
                    double max = ((Minute) maxIterator.next()).avgFps;
                    while (maxIterator.hasNext()) {
                        max = Math.max(max, ((Minute) maxIterator.next()).avgFps);
                    }
                    // Round the range outward to multiples of 5, at least 10 wide and an even number of steps.
                    DoubleValue lo = new DoubleValue();
                    // With min 47.3 and max 58.9 this gives lo 45 and hi 65. The 2 FPS margin
                    // keeps the extreme dots at least that far from the outer grid lines.
                    lo.value = Math.floor((min - 2.0) / 5.0) * 5.0;
                    DoubleValue hi = new DoubleValue();
                    double high = Math.ceil((max + 2.0) / 5.0) * 5.0;
                    hi.value = high;
                    double low = lo.value;
                    // When min and max are both 57, lo is 55 and hi is 60; that span of 5 is
                    // rebuilt around the midpoint 57.5 as lo 50 and hi 60.
                    if (high - low < 10.0) {
                        high = (lo.value = Math.floor(((high + low) / 2.0 - 5.0) / 5.0) * 5.0) + 10.0;
                        hi.value = high;
                    }
                    // With min 48 and max 58, lo is 45 and hi is 60; the odd span of 15 becomes 20
                    // with hi 65, so the middle grid line falls on 55, a multiple of 5.
                    if ((high - lo.value) % 10.0 != 0.0) {
                        high += 5.0;
                        hi.value = high;
                    }
                    // These are the bottom, middle and top of the range; each gets a line starting
                    // at 30dp and a right-aligned label ending at 25dp.
                    Double[] gridValues = new Double[3];
                    double lowest = lo.value;
                    gridValues[0] = lowest;
                    gridValues[1] = (high + lowest) / 2.0;
                    gridValues[2] = hi.value;
                    Iterator gridIterator = CollectionUtilsKt.listOf(gridValues).iterator();
                    Paint labelPaint;
                    while (true) {
                        boolean hasNext = gridIterator.hasNext();
                        // labelPaint is assigned before the exit check so it is still bound after
                        // the loop, where the x labels reuse it with centre alignment.
                        labelPaint = this.labelPaint;
                        if (!hasNext) {
                            break;
                        }
                        double gridValue = ((Number) gridIterator.next()).doubleValue();
                        canvas.drawLine(30.0F * density, scaleValue(bottom, top, lo, hi, gridValue),
                                8.0F * density + this.getChartRight(), scaleValue(bottom, top, lo, hi, gridValue),
                                this.gridPaint);
                        labelPaint.setTextAlign(Paint.Align.RIGHT);
                        // Whole values print without decimals; anything else is printed with one
                        // decimal in the default locale's format.
                        canvas.drawText(gridValue == DeviceDiagnostics.roundToInt(gridValue)
                                ? String.valueOf(DeviceDiagnostics.roundToInt(gridValue))
                                : String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(gridValue)}, 1)),
                                25.0F * density, 3.5F * density + scaleValue(bottom, top, lo, hi, gridValue),
                                labelPaint);
                    }

                    // More than 12 points switches to smaller dots and hides value labels except
                    // on alert, warning and selected points.
                    boolean dense = this.points.size() > 12;
                    Path path = new Path();
                    Iterator pathIterator = this.points.iterator();
                    int index = 0;
                    while (pathIterator.hasNext()) {
                        Object item = pathIterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        Minute p = (Minute) item;
                        if (index == 0) {
                            path.moveTo(this.pointX(index), scaleValue(bottom, top, lo, hi, p.avgFps));
                        } else {
                            path.lineTo(this.pointX(index), scaleValue(bottom, top, lo, hi, p.avgFps));
                        }
                        index = nextIndex;
                    }
                    // A single point only has a moveTo, so the path is drawn from two points up; a
                    // lone point still gets its dot below.
                    if (this.points.size() > 1) {
                        canvas.drawPath(path, this.linePaint);
                    }

                    // Up to 8 points are all labelled; beyond that about six labels are kept. With
                    // 20 points labelEvery is 4, labelling 0, 4, 8, 12 and 16.
                    int labelEvery;
                    if (this.points.size() <= 8) {
                        labelEvery = 1;
                    } else {
                        labelEvery = (int) Math.ceil(this.points.size() / 6.0);
                    }
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    Iterator labelIterator = this.points.iterator();
                    index = 0;
                    while (labelIterator.hasNext()) {
                        Object item = labelIterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        Minute p1 = (Minute) item;
                        // The last point is labelled off-step only when it sits at least half a
                        // step past the previous label. With 20 points, index 19 qualifies because
                        // 19 % 4 = 3 is at least 4 / 2 = 2. With 14 points, labelEvery is 3 and 13
                        // % 3 = 1 meets 3 / 2 = 1.
                        if (index % labelEvery == 0 || index == this.points.size() - 1
                                && (this.points.size() - 1) % labelEvery >= labelEvery / 2) {
                            canvas.drawText(p1.label, this.pointX(index), (float) this.getHeight() - 6.0F * density,
                                    labelPaint);
                        }
                        index = nextIndex;
                    }

                    Palette theme = this.theme;
                    Iterator dotIterator = this.points.iterator();
                    index = 0;
                    while (dotIterator.hasNext()) {
                        Object item = dotIterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        Minute p2 = (Minute) item;
                        // Alert takes priority over warning, which takes priority over the accent
                        // colour.
                        int dot = p2.alert ? theme.alert : p2.warning ? theme.warning : theme.accent;
                        float r = (dense ? 3.0F : 4.5F) * density;
                        Paint dotPaint = this.dotPaint;
                        // A background-coloured disc 2dp wider is painted first, cutting the line
                        // around each dot.
                        dotPaint.setColor(theme.background);
                        canvas.drawCircle(this.pointX(index), scaleValue(bottom, top, lo, hi, p2.avgFps),
                                2.0F * density + r, dotPaint);
                        dotPaint.setColor(dot);
                        // Points with fewer than 60 counted seconds are drawn at reduced alpha.
                        dotPaint.setAlpha(p2.countedSec < 60 ? 130 : 255);
                        canvas.drawCircle(this.pointX(index), scaleValue(bottom, top, lo, hi, p2.avgFps), r, dotPaint);
                        dotPaint.setAlpha(255);
                        if (!dense || p2.alert || p2.warning || index == this.selectedIndex) {
                            // The value is rounded to a whole number and placed 6dp above the
                            // dot's top edge.
                            canvas.drawText(String.valueOf(DeviceDiagnostics.roundToInt(p2.avgFps)), this.pointX(index),
                                    scaleValue(bottom, top, lo, hi, p2.avgFps) - r - 6.0F * density, this.valuePaint);
                        }
                        index = nextIndex;
                    }

                    int sel = this.selectedIndex;
                    // The index is range-checked here as well as reset in setPoints, so a stale
                    // selection never reads past the list.
                    if (sel >= 0 && sel < this.points.size()) {
                        Minute p = (Minute) this.points.get(sel);
                        Object pointTitle = this.title.apply(sel);
                        String avg = String.format("%.1f", Arrays.copyOf(new Object[]{p.avgFps}, 1));
                        int lowestFps = p.lowFps;
                        int duration = p.countedSec;
                        // The seconds suffix appears only for samples under a full minute, the
                        // same ones drawn faded.
                        String durationText = duration < 60 ? Helpers.concatStringIntString("  \u00b7  ", duration, "s") : "";
                        String tooltip = pointTitle + "  \u00b7  avg " + avg + " FPS  \u00b7  lowest " + lowestFps
                                + durationText;
                        Paint tooltipPaint = this.tooltipPaint;
                        // Width is the measured text plus 10dp of padding on each side.
                        float tooltipWidth = 20.0F * density + tooltipPaint.measureText(tooltip);
                        float tooltipHeight = 19.0F * density;
                        float centerX = this.pointX(sel);
                        float halfWidth = tooltipWidth / 2.0F;
                        // Bounds are 0 and max(0, width - tooltipWidth), so the upper bound never
                        // goes negative when the tooltip is wider than the view.
                        float left = PhoneChecks.clampFloat(centerX - halfWidth, 0.0F,
                                Math.max(0.0F, (float) this.getWidth() - tooltipWidth));
                        // The fill colour depends on the theme; only the light theme also gets an
                        // outline below.
                        int background = theme.dark ? -265933772 : -218103809;
                        Paint highlightPaint = this.highlightPaint;
                        highlightPaint.setColor(background);
                        float right;
                        RectF bounds = new RectF(left, 0.0F, right = tooltipWidth + left, tooltipHeight);
                        float radius = tooltipHeight / 2.0F;
                        canvas.drawRoundRect(bounds, radius, radius, highlightPaint);
                        if (!theme.dark) {
                            // highlightPaint is reused on every draw, so its style is put back to
                            // FILL afterwards; otherwise the next tooltip background would be
                            // drawn as an outline only.
                            highlightPaint.setStyle(Paint.Style.STROKE);
                            highlightPaint.setStrokeWidth(0.8F * density);
                            highlightPaint.setColor(theme.divider);
                            canvas.drawRoundRect(new RectF(left, 0.0F, right, tooltipHeight), radius, radius,
                                    highlightPaint);
                            highlightPaint.setStyle(Paint.Style.FILL);
                        }
                        tooltipPaint.setColor(theme.textPrimary);
                        // Text is centred on the box, with its baseline 13.5dp down within the
                        // 19dp height.
                        canvas.drawText(tooltip, left + halfWidth, density * 13.5F, tooltipPaint);
                    }
                    return;
                }
            }
            ThrowUtil.throwNoSuchElement();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 170dp whatever the parent asks; width takes the size from the spec.
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int) (170.0F * this.density));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so selection happens on lift. Returning true for
        // every event keeps the view receiving the gesture until then.
        if (event.getActionMasked() == 1 && !this.points.isEmpty()) {
            // Select the point whose x position is closest to the tap.
            Iterator iterator = CollectionUtilsKt.indices(this.points).iterator();
            if (!iterator.hasNext()) {
                ThrowUtil.throwNoSuchElement();
                return false;
            }
            IntRangeIterator indexIterator = (IntRangeIterator) iterator;
            // A linear scan finds the nearest x; the strict comparison keeps the earlier index on
            // ties.
            int i = indexIterator.nextInt();
            if (iterator.hasNext()) {
                float min = Math.abs(this.pointX(i) - event.getX());
                do {
                    int candidate = indexIterator.nextInt();
                    float distance = Math.abs(this.pointX(candidate) - event.getX());
                    if (Float.compare(min, distance) > 0) {
                        i = candidate;
                        min = distance;
                    }
                } while (iterator.hasNext());
            }
            this.selectedIndex = i;
            this.invalidate();
            // The selection is stored before this call, so a click listener already sees the new
            // selectedIndex.
            this.performClick();
        }
        return true;
    }

    public final void setPoints(List<Minute> points) {
        this.points = points;
        // The old index may not refer to the same sample, or to any sample, in the new list, so it
        // is cleared.
        this.selectedIndex = -1;
        this.invalidate();
    }

    public final void setTitle(Transformer title) {
        this.title = title;
    }
}
