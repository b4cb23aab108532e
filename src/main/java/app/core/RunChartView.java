/*
 * Draws one run as a chart in one of two modes fixed at construction: battery percentage on a
 * 0–100 scale with shaded charging intervals, marker ticks and a labelled segment strip, or CPU
 * and battery temperatures on a range fitted to the readings. The constructor fixes the time span
 * and an accessibility description. onDraw lays out the plot area, grid and axis labels, then
 * builds (seconds, value) pairs from the run's samples and hands them to drawSeries, which strokes
 * them as one path. indexToX and valueToY are the coordinate mappings shared by onDraw and its
 * helpers.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chart of a whole run: battery level over elapsed time with charging intervals,
 * markers and labelled segments, or the recorded temperature traces.
 */
public final class RunChartView extends View {

    public final Palette theme;
    public final Run data;
    public final boolean temperatureMode;
    /**
     * Time span of the horizontal axis in seconds, set in the constructor and never below 60, so
     * indexToX never divides by zero.
     */
    public final int duration;
    public final float density;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint linePaint;
    public final Paint fillPaint;

    public RunChartView(Context context, Palette theme, Run data, int mode) {
        super(context);
        this.theme = theme;
        this.data = data;
        // Any non-zero mode selects the temperature chart; only 0 gives the battery chart and its
        // battery description.
        this.temperatureMode = mode != 0;
        this.density = getResources().getDisplayMetrics().density;

        this.gridPaint = new Paint();
        this.gridPaint.setColor(theme.gridColor);
        this.gridPaint.setStrokeWidth(1f);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setColor(theme.textColor);
        this.labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, getResources().getDisplayMetrics()));

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2f * density);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SamplePoint lastPt = ListUtils.lastOrNull(data.points);
        // Largest of the run's own duration, the last sample time (1 when there are no samples)
        // and 60; a 45 s run whose last sample is at 40 s still gets a 60 s axis.
        this.duration = Math.max(data.durationSeconds(), Math.max(lastPt != null ? lastPt.sec : 1, 60));

        String desc;
        if (mode == 0) {
            SamplePoint firstPt = ListUtils.firstOrNull(data.points);
            // With no samples, the start and end show a dash instead of a percentage.
            String start = firstPt != null ? String.valueOf(firstPt.pct) : "\u2013";
            SamplePoint endFirstPt = ListUtils.lastOrNull(data.points);
            String endPct = endFirstPt != null ? String.valueOf(endFirstPt.pct) : "\u2013";
            // Rounds to the nearest minute: 3690 s gives (3690 + 30) / 60 = 62, shown as "1 h 2
            // m"; under 60 minutes the text is "N min".
            int minutes = (data.durationSeconds() + 30) / 60;
            String span = minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " m" : minutes + " min";
            desc = "Battery from " + start + "% to " + endPct + "% over " + span;
        } else {
            desc = "Temperatures over the run";
        }
        setContentDescription(desc);
    }

    /** Maps a time in seconds, clamped to the run duration, onto the horizontal axis. */
    public static final float indexToX(float left, float right, RunChartView view, int t) {
        int duration = view.duration;
        // t is clamped into [0, duration] first, so times past the end land on the right edge;
        // left 0, right 300, duration 600 and t 150 give 75.
        return (right - left) * PhoneChecks.clampInt(t, 0, duration) / duration + left;
    }

    /** Maps a value within [min, max] onto the vertical axis, larger values higher up. */
    public static final float valueToY(float top, float bottom, double min, double max, double v) {
        // v = min maps to bottom and v = max to top; max must differ from min, which both chart
        // modes ensure (0–100, or a temperature span of at least 10).
        return (float) (top + (1.0 - (v - min) / (max - min)) * (bottom - top));
    }

    /**
     * Joins the points in list order with straight lines in linePaint's current colour; each
     * element must be a Pair whose first and second values xFor and yFor turn into Numbers. Fewer
     * than two points draw nothing.
     */
    public final void drawSeries(Canvas canvas, ArrayList points,
            Transformer xFor, Transformer yFor) {
        if (points.size() < 2) return;
        Path path = new Path();
        path.moveTo(((Number) xFor.apply2(((Pair) points.get(0)).first)).floatValue(), ((Number) yFor.apply2(((Pair) points.get(0)).second)).floatValue());
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(((Number) xFor.apply2(((Pair) points.get(i)).first)).floatValue(), ((Number) yFor.apply2(((Pair) points.get(i)).second)).floatValue());
        }
        canvas.drawPath(path, linePaint);
    }

    @Override public final void onDraw(Canvas canvas) {
        Paint lab = labelPaint;
        // The left margin fits the widest axis label, "100%", plus a 6 dp gap.
        float leftPad = lab.measureText("100%") + 6f * density;

        float innerLeft = leftPad;
        float innerRight = getWidth() - 4f * density;
        float dataLeft = innerLeft;
        float dataRight = innerRight;
        float dataTop = 4f * density;
        // The segment strip gets 22 dp below the plot only in battery mode, and only when the run
        // has segments.
        float legendH = (!temperatureMode && !data.segments.isEmpty()) ? 22f * density : 0f;
        // The plot's bottom leaves room for one line of axis text, a 6 dp gap and the strip.
        float dataBottom = getHeight() - lab.getTextSize() - 6f * density - legendH;

        Double lo;
        Double hi;
        if (!temperatureMode) {
            lo = 0d; hi = 100d;
        } else {
            ArrayList samples = this.data.points;
            ArrayList values = new ArrayList();
            for (Iterator it = samples.iterator(); it.hasNext(); ) {
                Object element = it.next();
                SamplePoint p = (SamplePoint) element;
                // Gathers every non-null battery and CPU temperature from all samples into one
                // list.
                CollectionHelpers.addAll(CollectionUtilsKt.listOfNotNull(new Double[]{p.batC, p.cpuC}), values);
            }
            Double minValue = ListUtils.minimumOrNull(values);
            // With no readings at all the range starts from 30–45 degrees.
            double lo2 = minValue != null ? minValue.doubleValue() : 30.0;
            Double maxValue = ListUtils.maxOrNull(values);
            double hi2 = maxValue != null ? maxValue.doubleValue() : 45.0;
            // Rounds the range outward to multiples of 5 and keeps at least 10 degrees between the
            // ends. Readings of 31.2–38.4 give 30–40. Readings of 33–34 also give 30–40, because
            // 35 is below 30 + 10. No readings give 30–45.
            lo = Math.floor(lo2 / 5d) * 5d;
            Double max = Math.max(Math.ceil(hi2 / 5d) * 5d, Math.floor(lo2 / 5d) * 5d + 10);
            hi = max;
        }
        Pair range = new Pair(lo, hi);
        double min = ((Number) range.first).doubleValue();
        double max = ((Number) range.second).doubleValue();

        // Three horizontal grid lines at the bottom, middle and top of the vertical range.
        Iterable grid = !temperatureMode
                ? ArrayUtils.asList(new Double[]{0d, 50d, 100d})
                : ArrayUtils.asList(new Double[]{min, (min + max) / 2d, max});
        for (Iterator it = grid.iterator(); it.hasNext(); ) {
            double v = ((Number) it.next()).doubleValue();
            canvas.drawLine(leftPad, valueToY(dataTop, dataBottom, min, max, v), dataRight, valueToY(dataTop, dataBottom, min, max, v), gridPaint);
            // Each label is the rounded value with "%" or "°", right-aligned 6 dp left of the
            // plot. Adding a third of the text size to the baseline roughly centres the text on
            // its line.
            String label = Helpers.concatIntString(DeviceDiagnostics.roundToInt(v), !temperatureMode ? "%" : "°");
            canvas.drawText(label, leftPad - 6f * density - lab.measureText(label), valueToY(dataTop, dataBottom, min, max, v) + lab.getTextSize() / 3f, lab);
        }
        canvas.drawText("0", leftPad, getHeight() - 2f * density, lab);
        // Uses the same nearest-minute rounding as the description, right-aligned under the plot's
        // right edge, opposite the "0" at its left.
        int mDur = (duration + 30) / 60;
        String durLabel = mDur >= 60 ? (mDur / 60) + " h " + (mDur % 60) + " m" : Helpers.concatIntString(mDur, " min");
        canvas.drawText(durLabel, dataRight - lab.measureText(durLabel), getHeight() - 2f * density, lab);

        if (!temperatureMode) {
            // Translucent shading over the charging intervals
            int accent = theme.accentColor & 0xffffff | 0x26000000;
            // Keeps the accent's RGB and replaces its alpha with 0x26, about 15% opacity.
            fillPaint.setColor(accent);
            ArrayList points = data.points;
            ArrayList points_ = data.points;
            Integer chargeStart = null;
            int i = 0;
            for (Iterator it = points.iterator(); it.hasNext(); ) {
                Object o = it.next();
                int idx = i;
                i = i + 1;
                SamplePoint p = (SamplePoint) o;
                int t = p.sec;
                // An interval opens at the first plugged sample after an unplugged stretch, or at
                // the start of the run.
                if (p.plugged && chargeStart == null) chargeStart = Integer.valueOf(t);
                // It closes at the next unplugged sample's time, or at the last sample if the run
                // ends plugged in; samples plugged at 100 s and 200 s, then unplugged at 300 s,
                // shade 100–300 s. When only the last sample is plugged, the rectangle has zero
                // width.
                boolean closing = (!p.plugged || idx == points_.size() - 1) && chargeStart != null;
                if (closing) {
                    int cs_ = chargeStart.intValue();
                    canvas.drawRect(indexToX(dataLeft, dataRight, this, cs_), dataTop, indexToX(dataLeft, dataRight, this, t), dataBottom, fillPaint);
                    chargeStart = null;
                }
            }

            linePaint.setColor(-13006875);
            // Pairs each sample time with its percentage as a double, for the fixed 0–100 scale.
            ArrayList batiPoints = new ArrayList(Iterables.collectionSizeOrDefault(points_, 10));
            for (Iterator it = points_.iterator(); it.hasNext(); ) {
                SamplePoint p = (SamplePoint) it.next();
                batiPoints.add(new Pair(Integer.valueOf(p.sec), Double.valueOf((double) p.pct)));
            }
            drawSeries(canvas, batiPoints,
                    new ChartXMapper(dataLeft, dataRight, this, (byte) 0), new InterpolateFunction(dataTop, dataBottom, min, max, (byte) 0));

            // Marker ticks reuse linePaint in the text colour, each a short stroke rising 6 dp
            // from the plot bottom at the marker's time.
            linePaint.setColor(theme.textColor);
            ArrayList marks = data.markers;
            for (Iterator it = marks.iterator(); it.hasNext(); ) {
                RunMarker mk = (RunMarker) it.next();
                canvas.drawLine(indexToX(dataLeft, dataRight, this, mk.sec), dataBottom - 6f * density, indexToX(dataLeft, dataRight, this, mk.sec), dataBottom, linePaint);
            }

            if (legendH > 0) {
                // The strip starts 6 dp below the plot; each box spans its segment's start and end
                // times, inset by 1 dp on each side, and is 16 dp tall.
                float ly = dataBottom + 6f * density;
                ArrayList segs = data.segments;
                for (Iterator it = segs.iterator(); it.hasNext(); ) {
                    Segment s = (Segment) it.next();
                    float x0 = indexToX(dataLeft, dataRight, this, s.startSec);
                    float x1 = indexToX(dataLeft, dataRight, this, s.endSec) - 1f * density;
                    RectF r = new RectF(x0 + 1f * density, ly, x1, ly + 16f * density);
                    // Boxes narrower than 2 dp are skipped entirely, with no background or label.
                    if (r.width() < 2f * density) continue;
                    fillPaint.setColor(theme.surfaceColor);
                    canvas.drawRoundRect(r, 4f * density, 4f * density, fillPaint);
                    // Shorten the label until it fits, then mark the cut with an ellipsis
                    String text = s.label;
                    while (text.length() > 0 && lab.measureText(text) > r.width() - 8f * density) {
                        text = StringUtils.dropLastChar(text);
                    }
                    if (text.length() > 0) {
                        // If any characters were removed, one more is dropped to make room for the
                        // ellipsis, so a label that fits only as "Charg" is drawn as "Char…". A
                        // label with no part that fits draws no text.
                        String trimmed = text.equals(s.label) ? text : StringUtils.dropLastChar(text) + "…";
                        canvas.drawText(trimmed, r.left + 4f * density, r.bottom - 4.5f * density, lab);
                    }
                }
            }
        } else {
            // Temperature mode draws the CPU trace first and then the battery trace over it, each
            // in a fixed colour.
            linePaint.setColor(-2533082);
            ArrayList pairs = data.points;
            ArrayList cpuPoints = new ArrayList();
            for (Iterator it = pairs.iterator(); it.hasNext(); ) {
                SamplePoint p = (SamplePoint) it.next();
                // Samples without a CPU reading are left out, so the line joins the nearest
                // readings on either side; fewer than two readings draw no line.
                Pair transformed = p.cpuC != null
                        ? new Pair(Integer.valueOf(p.sec), Double.valueOf(p.cpuC.doubleValue()))
                        : null;
                if (transformed != null) cpuPoints.add(transformed);
            }
            drawSeries(canvas, cpuPoints,
                    new ChartXMapper(dataLeft, dataRight, this, (byte) 1),
                    new InterpolateFunction(dataTop, dataBottom, min, max, (byte) 1));

            linePaint.setColor(-13006875);
            ArrayList pairs2 = data.points;
            ArrayList batPoints = new ArrayList();
            for (Iterator it = pairs2.iterator(); it.hasNext(); ) {
                SamplePoint p = (SamplePoint) it.next();
                // The battery temperature trace is built the same way and skips samples without a
                // reading.
                Pair transformed = p.batC != null
                        ? new Pair(Integer.valueOf(p.sec), Double.valueOf(p.batC.doubleValue()))
                        : null;
                if (transformed != null) batPoints.add(transformed);
            }
            drawSeries(canvas, batPoints,
                    new ChartXMapper(dataLeft, dataRight, this, (byte) 2),
                    new InterpolateFunction(dataTop, dataBottom, min, max, (byte) 2));
        }
    }
}
