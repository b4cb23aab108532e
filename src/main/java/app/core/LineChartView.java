/*
 * Draws one or more sample series as a line chart with a left and a right value axis, shaded index
 * bands, gridlines, axis labels, an optional point marker and a readout for a selected sample
 * index. The setters only store values and do not redraw, so callers must invalidate the view
 * after changing data. onDraw takes the sample count from the longest series and builds each axis
 * range from the non-NaN samples of the visible lines on that side. It maps every point through
 * indexToX and valueToY and reuses stroke paths while a key of size, line ids and ranges stays the
 * same. Taps and horizontal drags go through onTouchEvent into selectAt, which stores
 * selectedIndex and invalidates, so the next onDraw shows the readout for that index.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class LineChartView extends View {
   public final ChartTheme theme;
   /**
    * ChartSeries items, drawn in list order for fills and readout parts; hidden series still count
    * towards the longest sample length used for the x scale.
    */
   public List lines;
   public List bands;
   /**
    * Sample indices for x labels; null, or fewer than two indices inside the sample range, falls
    * back to four evenly spaced labels.
    */
   public List xTicks;
   public LabelFormatter xLabel;
   public LabelFormatter readoutTitle;
   public boolean leftFromZero;
   public boolean rightFromZero;
   public int heightDp;
   public final float density;
   public final Paint linePaint;
   public final Paint fillPaint;
   public final Paint gridPaint;
   public final Paint labelPaint;
   public final Paint bandPaint;
   public final Paint markerPaint;
   public final Paint dotPaint;
   public final Paint readoutPaint;
   public final Paint markerLabelPaint;
   public final int touchSlop;
   /**
    * Index of the selected sample column, or -1 while nothing is selected.
    */
   public int selectedIndex;
   /**
    * Set once a gesture has moved beyond touch slop; a gesture marked as dragging does not select
    * on release.
    */
   public boolean dragging;
   public float touchDownX;
   public float touchDownY;
   public ChartMarker marker;
   /**
    * Stroke paths keyed by series, in pixel coordinates; null until the first draw and after a
    * size change.
    */
   public LinkedHashMap pathCache;
   /**
    * Key that pathCache was built for; it starts empty, so the first draw never matches it.
    */
   public String cacheKey;

   public LineChartView(Context context, ChartTheme theme) {
      super(context);
      this.theme = theme;
      this.bands = this.lines = EmptyList.INSTANCE;
      this.xLabel = new ChartLambda((byte) 3);
      this.readoutTitle = new ChartLambda((byte) 4);
      // Default height in dp; onMeasure multiplies it by density, so with density 2.0 the view is
      // 400 px tall.
      this.heightDp = 200;
      this.selectedIndex = -1;
      this.cacheKey = "";
      // Display density converts every dp constant below into pixels.
      this.density = this.getResources().getDisplayMetrics().density;
      Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
      lp.setStyle(Paint.Style.STROKE);
      lp.setStrokeWidth(1.5F * this.density);
      lp.setStrokeJoin(Paint.Join.ROUND);
      lp.setStrokeCap(Paint.Cap.ROUND);
      this.linePaint = lp;
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Paint gp = new Paint();
      gp.setColor(theme.grid);
      gp.setStrokeWidth(0.8F * this.density);
      this.gridPaint = gp;
      Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
      tp.setColor(theme.axis);
      tp.setTextSize(10.5F * this.density);
      this.labelPaint = tp;
      this.bandPaint = new Paint();
      Paint mp = new Paint(Paint.ANTI_ALIAS_FLAG);
      mp.setStyle(Paint.Style.STROKE);
      mp.setStrokeWidth(1.5F * this.density);
      this.markerPaint = mp;
      this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.readoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Paint mlp = new Paint(Paint.ANTI_ALIAS_FLAG);
      mlp.setTextSize(this.density * 11.0F);
      this.markerLabelPaint = mlp;
      // Minimum finger travel before a move counts as a drag instead of a tap.
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
   }

   public final List<ChartSeries> getLines() {
      return this.lines;
   }

   public final void setLines(List<ChartSeries> lines) {
      this.lines = lines;
   }

   public final List<ChartBand> getBands() {
      return this.bands;
   }

   public final void setBands(List<ChartBand> bands) {
      this.bands = bands;
   }

   public final List<Integer> getXTicks() {
      return this.xTicks;
   }

   public final void setXTicks(List<Integer> xTicks) {
      this.xTicks = xTicks;
   }

   public final LabelFormatter getXLabel() {
      return this.xLabel;
   }

   public final void setXLabel(LabelFormatter xLabel) {
      this.xLabel = xLabel;
   }

   public final LabelFormatter getReadoutTitle() {
      return this.readoutTitle;
   }

   public final void setReadoutTitle(LabelFormatter readoutTitle) {
      this.readoutTitle = readoutTitle;
   }

   public final boolean getLeftFromZero() {
      return this.leftFromZero;
   }

   public final void setLeftFromZero(boolean leftFromZero) {
      this.leftFromZero = leftFromZero;
   }

   public final boolean getRightFromZero() {
      return this.rightFromZero;
   }

   public final void setRightFromZero(boolean rightFromZero) {
      this.rightFromZero = rightFromZero;
   }

   public final int getHeightDp() {
      return this.heightDp;
   }

   public final void setHeightDp(int heightDp) {
      this.heightDp = heightDp;
   }

   private final float getPadLeft() {
      // Left margin for the right-aligned left-axis labels; 30 dp is 60 px at density 2.0.
      return 30.0F * this.density;
   }

   private final float getPadTop() {
      return 24.0F * this.density;
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Uses the offered width whatever the measure mode and ignores the height spec, so the
      // height comes only from heightDp.
      setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int) (this.heightDp * this.density));
   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Stored paths hold pixel positions for the old size, so they are dropped and rebuilt on the
      // next draw.
      this.pathCache = null;
   }

   /**
    * Maps a touch x to the nearest sample index. It uses the same padding and sample count as
    * onDraw, so the selection lines up with the drawn columns.
    */
   public final void selectAt(float xPress) {
      Iterator iterator = this.lines.iterator();
      Integer maxCount;
      if (!iterator.hasNext()) {
         maxCount = null;
      } else {
         maxCount = ((ChartSeries) iterator.next()).samples.length;
         while (iterator.hasNext()) {
            Integer next = ((ChartSeries) iterator.next()).samples.length;
            if (maxCount.compareTo(next) < 0) {
               maxCount = next;
            }
         }
      }

      int count;
      if (maxCount != null) {
         count = maxCount;
      } else {
         count = 0;
      }

      // With fewer than two samples, indexToX would divide by zero, so nothing is selected.
      if (count >= 2) {
         float padL = this.getPadLeft();
         // Mirrors onDraw: 28 dp of right padding when some visible line uses the right axis, else
         // 8 dp.
         float rightPad = (!this.linesOn(Side.RIGHT).isEmpty() ? 28.0F : 8.0F) * this.density;
         float fraction = (xPress - padL) / (this.getWidth() - padL - rightPad);
         count--;
         // Example: width 1000 px, density 2, so padL 60 and rightPad 16 give a plot width of 924.
         // With 11 samples, a press at x 522 gives fraction 0.5 and index round(0.5*10) = 5.
         // Presses in the padding clamp to 0 or 10.
         int index = PhoneChecks.clampInt(DeviceDiagnostics.roundFloatToInt(fraction * count), 0, count);
         // Only a change of index triggers a redraw, so a drag within one column does not redraw
         // on every move.
         if (index != this.selectedIndex) {
            this.selectedIndex = index;
            this.invalidate();
         }
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent e) {
      // Masked actions 0 to 3 are the MotionEvent constants for down, up, move and cancel.
      switch (e.getActionMasked()) {
      case 0:
         this.touchDownX = e.getX();
         this.touchDownY = e.getY();
         this.dragging = false;
         ViewParent downParent = this.getParent();
         if (downParent != null) {
            // Claims the gesture at once, so a scrolling parent does not steal it before the
            // direction is known.
            downParent.requestDisallowInterceptTouchEvent(true);
         }
         break;
      case 1:
         ViewParent upParent = this.getParent();
         if (upParent != null) {
            upParent.requestDisallowInterceptTouchEvent(false);
         }

         // A gesture that never passed touch slop counts as a tap and selects the column under the
         // release point.
         if (!this.dragging) {
            this.selectAt(e.getX());
         }

         // Reports the click so accessibility services and click listeners still see taps.
         this.performClick();
         break;
      case 2:
         if (!this.dragging) {
            float dx = Math.abs(e.getX() - this.touchDownX);
            float slop = (float) this.touchSlop;
            // Moves within slop on both axes are ignored, so a tap with slight jitter stays a tap.
            if (dx <= slop && Math.abs(e.getY() - this.touchDownY) <= slop) {
               return true;
            }
            // Set before the direction test, so a vertical gesture also loses its tap selection on
            // release.
            this.dragging = true;
            // A mostly vertical drag is handed back to the scrolling parent.
            if (Math.abs(e.getY() - this.touchDownY) > Math.abs(e.getX() - this.touchDownX)) {
               ViewParent moveParent = this.getParent();
               if (moveParent != null) {
                  moveParent.requestDisallowInterceptTouchEvent(false);
               }
               return false;
            }
         }

         // Horizontal drags keep updating the selection as the finger moves.
         this.selectAt(e.getX());
         break;
      case 3:
         ViewParent cancelParent = this.getParent();
         if (cancelParent != null) {
            cancelParent.requestDisallowInterceptTouchEvent(false);
         }
         break;
      }

      // Returning true keeps this view receiving the rest of the gesture.
      return true;
   }

   /**
    * Returns the visible series aligned to the given side, in list order. It is used for axis
    * values, right padding and the marker's series.
    */
   public final ArrayList linesOn(Side side) {
      ArrayList destination = new ArrayList<>();

      for (Object element : this.lines) {
         ChartSeries line = (ChartSeries) element;
         if (line.visible && line.align == side) {
            destination.add(element);
         }
      }

      return destination;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Iterator iterator = this.lines.iterator();
      Integer maxCount;
      if (!iterator.hasNext()) {
         maxCount = null;
      } else {
         maxCount = ((ChartSeries) iterator.next()).samples.length;
         while (iterator.hasNext()) {
            Integer next = ((ChartSeries) iterator.next()).samples.length;
            if (maxCount.compareTo(next) < 0) {
               maxCount = next;
            }
         }
      }

      // The x scale spans the longest series; shorter ones simply end early.
      int count = maxCount != null ? maxCount : 0;
      Side left = Side.LEFT;
      ArrayList leftLines = this.linesOn(left);
      Side right = Side.RIGHT;
      ArrayList rightLines = this.linesOn(right);
      ArrayList leftValues = new ArrayList<>();
      int leftSize = leftLines.size();
      for (int i = 0; i < leftSize; i++) {
         double[] values = ((ChartSeries) leftLines.get(i)).samples;
         ArrayList notNaN = new ArrayList<>();
         for (double v : values) {
            if (!Double.isNaN(v)) {
               notNaN.add(Double.valueOf(v));
            }
         }
         // Only non-NaN samples of visible left lines feed the left axis range.
         CollectionHelpers.addAll(notNaN, leftValues);
      }

      // Null when the side has no usable samples, which hides that axis's labels.
      AxisRange leftRange = computeAxisRange(leftValues, this.leftFromZero);
      ArrayList rightValues = new ArrayList<>();
      int rightSize = rightLines.size();
      for (int i = 0; i < rightSize; i++) {
         double[] values = ((ChartSeries) rightLines.get(i)).samples;
         ArrayList notNaN = new ArrayList<>();
         for (double v : values) {
            if (!Double.isNaN(v)) {
               notNaN.add(Double.valueOf(v));
            }
         }
         CollectionHelpers.addAll(notNaN, rightValues);
      }

      AxisRange rightRange = computeAxisRange(rightValues, this.rightFromZero);
      ChartTheme th = this.theme;
      Paint lp = this.labelPaint;
      float density = this.density;
      // The chart needs at least two sample columns and at least one axis with data; otherwise
      // only the "No data" text is drawn.
      if (count >= 2 && (leftRange != null || rightRange != null)) {
         float padL = this.getPadLeft();
         float padR = !this.linesOn(right).isEmpty() ? 28.0F * density : 8.0F * density;
         float padT = this.getPadTop();
         // Leaves 18 dp under the plot for the x labels.
         float bottom = (float) this.getHeight() - 18.0F * density;
         float plotW = this.getWidth() - padL - padR;

         for (ChartBand band : (List<ChartBand>) this.bands) {
            int color = band.color;
            int start = band.start;
            Paint bandPaint = this.bandPaint;
            bandPaint.setColor(color);
            // A band covers samples start to start+length-1, widened by half a column on each side
            // and clamped to the plot. For example, start 3 and length 2 with 10 samples span x
            // positions 2.5 to 4.5.
            float from = start - 0.5F;
            if (from < 0.0F) {
               from = 0.0F;
            }

            float leftX = indexToX(padL, plotW, count, from);
            float rightEdge = start + band.length - 0.5F;
            float last = count - 1.0F;
            if (rightEdge > last) {
               rightEdge = last;
            }

            // Keeps the band at least 1.5 dp wide, so a band clamped to the last column still
            // shows.
            canvas.drawRect(leftX, padT, Math.max(indexToX(padL, plotW, count, Float.valueOf(rightEdge)), 1.5F * density + leftX), bottom, bandPaint);
         }

         AxisRange axForTicks;
         // Gridlines follow the left axis when it has data, else the right one. Both axes cover
         // three steps over the full height, so tick i lands on the same y on either axis.
         if (leftRange == null) {
            axForTicks = rightRange;
         } else {
            axForTicks = leftRange;
         }

         int axisColor = th.axis;
         int gridColor = th.grid;
         int fillColor = th.fill;
         lp.setColor(axisColor);
         Paint gridPaint = this.gridPaint;

         // Four gridlines at min, min+step, min+2*step and min+3*step, from the bottom up. Left
         // labels sit right-aligned 5 dp left of the plot and right labels left-aligned 5 dp past
         // it.
         for (int i = 0; i < 4; ++i) {
            double step = i;
            float y = valueToY(bottom, padT, axForTicks, axForTicks.step * step + axForTicks.min);
            canvas.drawLine(padL, y, (float) this.getWidth() - padR, y, gridPaint);
            lp.setTextAlign(Paint.Align.RIGHT);
            if (leftRange != null) {
               // The 3.5 dp shift moves the baseline down, so the label text sits roughly centred
               // on its gridline.
               canvas.drawText(formatTick(leftRange.step * step + leftRange.min), padL - 5.0F * density, density * 3.5F + y, lp);
            }

            lp.setTextAlign(Paint.Align.LEFT);
            if (rightRange != null) {
               canvas.drawText(formatTick(rightRange.step * step + rightRange.min), 5.0F * density + ((float) this.getWidth() - padR), density * 3.5F + y, lp);
            }
         }

         List xTicks = this.xTicks;
         ArrayList ticks;
         if (xTicks != null) {
            ticks = new ArrayList<>();
            for (Object element : xTicks) {
               int index = ((Number) element).intValue();
               // Indices outside the sample range are dropped before the check for enough ticks.
               if (index >= 0 && index < count) {
                  ticks.add(element);
               }
            }
         } else {
            ticks = null;
         }

         if (ticks != null && ticks.size() >= 2) {
            int tickCount = ticks.size();
            for (int i = 0; i < tickCount; i++) {
               int index = ((Number) ticks.get(i)).intValue();
               String label = (String) this.xLabel.format(index);
               float labelW = lp.measureText(label);
               canvas.drawLine(indexToX(padL, plotW, count, index), bottom, indexToX(padL, plotW, count, index), 3.0F * density + bottom, gridPaint);
               float labelX = indexToX(padL, plotW, count, index) - labelW / 2.0F;
               float margin = 4.0F * density;
               // Centres the label under its tick but clamps it to the plot edges plus 4 dp, so
               // end labels are not cut off.
               canvas.drawText(label, PhoneChecks.clampFloat(labelX, padL - margin, this.getWidth() - padR - labelW + margin), 14.0F * density + bottom, lp);
            }
         } else {
            for (int i = 0; i < 4; i++) {
               // Integer division spreads four labels over the range; with 10 samples they fall on
               // indices 0, 3, 6 and 9. Edge labels are aligned inwards so they stay inside the
               // view.
               int index = (count - 1) * i / 3;
               lp.setTextAlign(i != 0 ? i != 3 ? Paint.Align.CENTER : Paint.Align.RIGHT : Paint.Align.LEFT);
               canvas.drawText((String) this.xLabel.format(Integer.valueOf(index)), indexToX(padL, plotW, count, Integer.valueOf(index)), 14.0F * density + bottom, lp);
            }
         }

         // Resets alignment because labelPaint is shared with later frames and the grid labels.
         lp.setTextAlign(Paint.Align.LEFT);
         int width = this.getWidth();
         int height = this.getHeight();
         String ids = ListUtils.joinToString(this.lines, null, new ChartLambda((byte) 5), 31);
         Double leftMin;
         Double leftStep;
         if (leftRange != null) {
            leftMin = leftRange.min;
            leftStep = leftRange.step;
         } else {
            leftStep = null;
            leftMin = null;
         }

         Double rightMin;
         Double rightStep;
         if (rightRange != null) {
            rightMin = rightRange.min;
            rightStep = rightRange.step;
         } else {
            rightMin = null;
            rightStep = null;
         }

         // The paths hold pixel coordinates derived from size and ranges, so each of these values
         // is part of the key.
         String key = width + "x" + height + ":" + ids + ":" + leftMin + "," + leftStep + "," + rightMin + "," + rightStep;
         LinkedHashMap paths = this.pathCache;
         // Paths are rebuilt only when size, lines or axis ranges change.
         buildPaths: {
            // Reuses the stored map only when it exists and its key matches; otherwise control
            // falls through to rebuild it.
            if (paths != null) {
               if (!PhoneChecks.objectsEqual(this.cacheKey, key)) {
                  paths = null;
               }
               if (paths != null) {
                  break buildPaths;
               }
            }

            ArrayList visibleLines = new ArrayList<>();
            for (Object element : this.lines) {
               if (((ChartSeries) element).visible) {
                  visibleLines.add(element);
               }
            }

            int capacity;
            // Sized from the number of visible lines, with a floor of 16.
            paths = new LinkedHashMap<>((capacity = MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(visibleLines, 10))) < 16 ? 16 : capacity);
            int visibleCount = visibleLines.size();
            for (int i = 0; i < visibleCount; i++) {
               Object element = visibleLines.get(i);
               ChartSeries s = (ChartSeries) element;
               AxisRange r;
               // Any series not aligned LEFT is scaled by the right axis range.
               if (s.align == left) {
                  r = leftRange;
               } else {
                  r = rightRange;
               }

               Path path = new Path();
               boolean drawing = false;
               // The index advances on NaN too, so each point keeps the x position of its own
               // sample.
               int index = 0;
               for (double v : s.samples) {
                  // NaN values break the line into separate segments.
                  if (Double.isNaN(v)) {
                     drawing = false;
                  } else if (!drawing) {
                     path.moveTo(indexToX(padL, plotW, count, index), valueToY(bottom, padT, r, v));
                     drawing = true;
                  } else {
                     path.lineTo(indexToX(padL, plotW, count, index), valueToY(bottom, padT, r, v));
                  }
                  index++;
               }

               paths.put(element, path);
            }

            // The key is stored with the paths, so the next draw can reuse them.
            this.pathCache = paths;
            this.cacheKey = key;
         }

         // Highlighted lines get a translucent area fill under their stroke, drawn before any
         // stroke so lines stay on top.
         ArrayList highlightedLines = new ArrayList<>();
         for (Object element : this.lines) {
            ChartSeries s = (ChartSeries) element;
            if (s.visible && s.highlighted) {
               highlightedLines.add(element);
            }
         }

         int highlightedCount = highlightedLines.size();
         for (int i = 0; i < highlightedCount; i++) {
            ChartSeries s = (ChartSeries) highlightedLines.get(i);
            Path path = (Path) paths.get(s);
            if (path != null) {
               double[] values = s.samples;
               int first = -1;
               for (int j = 0; j < values.length; j++) {
                  if (!Double.isNaN(values[j])) {
                     first = j;
                     break;
                  }
               }

               int last = -1;
               for (int j = values.length - 1; j >= 0; j--) {
                  if (!Double.isNaN(values[j])) {
                     last = j;
                     break;
                  }
               }

               if (first >= 0) {
                  // Built separately so the stroke path in the cache is not closed by the fill. Each
                  // segment between NaN gaps is closed to the bottom on its own.
                  Path area = new Path();
                  AxisRange r = s.align == left ? leftRange : rightRange;
                  boolean inSegment = false;
                  // Runs one past the last real sample, so the final segment reaches the
                  // else-branch and is closed. For [1, NaN, 3, 4], the segment at index 0 closes
                  // at j = 1 and the segment at 2 to 3 closes at j = 4.
                  for (int j = first; j <= last + 1; j++) {
                     if (j <= last && !Double.isNaN(values[j])) {
                        if (!inSegment) {
                           inSegment = true;
                           area.moveTo(indexToX(padL, plotW, count, j), bottom);
                        }
                        area.lineTo(indexToX(padL, plotW, count, j), valueToY(bottom, padT, r, values[j]));
                     } else if (inSegment) {
                        area.lineTo(indexToX(padL, plotW, count, j - 1), bottom);
                        area.close();
                        inSegment = false;
                     }
                  }
                  // Line color at about 10% opacity.
                  int areaColor = s.color & 0xffffff | 0x1a000000;
                  Paint fillPaint = this.fillPaint;
                  fillPaint.setColor(areaColor);
                  canvas.drawPath(area, fillPaint);
               }
            }
         }

         ArrayList visibleLines = new ArrayList<>();
         for (Object element : this.lines) {
            if (((ChartSeries) element).visible) {
               visibleLines.add(element);
            }
         }

         // Strokes are drawn in the order set by that comparator, so later series paint over
         // earlier ones.
         for (ChartSeries s : (List<ChartSeries>) ListUtils.sortedWith(visibleLines, new KeyComparator((byte) 3))) {
            Path path = (Path) paths.get(s);
            if (path != null) {
               int color = s.color;
               Paint linePaint = this.linePaint;
               linePaint.setColor(color);
               canvas.drawPath(path, linePaint);
            }
         }

         ChartMarker marker = this.marker;
         // The marker is only placed on the first visible left-axis series, and only where that
         // sample exists and is not NaN.
         ChartSeries firstLeft = (ChartSeries) ListUtils.firstOrNull(leftLines);
         Paint mlp = this.markerLabelPaint;
         if (marker != null) {
            String markerLabel = marker.label;
            int markerIndex = marker.index;
            if (firstLeft != null) {
               double[] values = firstLeft.samples;
               if (leftRange != null) {
                  if (markerIndex >= 0 && markerIndex < values.length && !Double.isNaN(values[markerIndex])) {
                     float markerX = indexToX(padL, plotW, count, markerIndex);
                     float markerY = valueToY(bottom, padT, leftRange, values[markerIndex]);
                     Paint markerPaint = this.markerPaint;
                     markerPaint.setColor(fillColor);
                     float radius = density * 4.0F;
                     canvas.drawCircle(markerX, markerY, radius, markerPaint);
                     mlp.setColor(fillColor);
                     float labelW = mlp.measureText(markerLabel);
                     float gap = 7.0F * density;
                     float rightX = gap + markerX;
                     // The label goes left of the marker when it would not fit on the right.
                     canvas.drawText(markerLabel, !(rightX + labelW < this.getWidth() - padR) ? markerX - gap - labelW : rightX, radius + markerY, mlp);
                  }
               }
            }
         }

         int selected = this.selectedIndex;
         if (selected >= 0 && selected < count) {
            float selX = indexToX(padL, plotW, count, selected);
            // gridPaint briefly takes the axis colour for the selection line and is set back to
            // the grid colour, because the next frame's gridlines reuse it.
            gridPaint.setColor(th.axis);
            canvas.drawLine(selX, padT, selX, bottom, gridPaint);
            gridPaint.setColor(gridColor);
            ArrayList parts = new ArrayList<>();
            ArrayList shownLines = new ArrayList<>();
            for (Object element : this.lines) {
               if (((ChartSeries) element).visible) {
                  shownLines.add(element);
               }
            }

            int shownCount = shownLines.size();
            for (int i = 0; i < shownCount; i++) {
               ChartSeries s = (ChartSeries) shownLines.get(i);
               double[] values = s.samples;
               String unit = s.unit;
               // A series shorter than the selected index yields null, which is treated as NaN and
               // shown as an en dash.
               Double boxed = ArrayUtils.getOrNull(values, selected);
               double value = boxed != null ? boxed.doubleValue() : Double.NaN;
               AxisRange r;
               if (s.align == left) {
                  r = leftRange;
               } else {
                  r = rightRange;
               }

               if (!Double.isNaN(value) && r != null) {
                  int ringColor = th.background;
                  Paint dotPaint = this.dotPaint;
                  dotPaint.setColor(ringColor);
                  // A background-coloured 4 dp disc under a 2.8 dp disc in the series colour
                  // leaves a 1.2 dp halo that separates the dot from the line.
                  canvas.drawCircle(selX, valueToY(bottom, padT, r, value), density * 4.0F, dotPaint);
                  dotPaint.setColor(s.color);
                  canvas.drawCircle(selX, valueToY(bottom, padT, r, value), 2.8F * density, dotPaint);
               }

               String text;
               if (Double.isNaN(value)) {
                  text = "\u2013";
               } else {
                  // Formats with the series' own decimal count; precision 1 turns 3.14159 into
                  // "3.1".
                  text = String.format(Helpers.concatStringIntString("%.", s.precision, "f"), Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
               }

               boolean blankUnit = StringUtils.isBlank(unit);
               String label = s.label;
               // Without a unit the part reads value then label; with one it reads label then
               // value and unit, and the unit is dropped when the value is missing.
               parts.add(blankUnit ? Helpers.concatThree(text, " ", label) : Helpers.concatFour(label, " ", text, Double.isNaN(value) ? "" : unit));
            }

            // The title for the selected index comes first, then every visible series' part,
            // joined by a middle dot.
            String joined = ListUtils.joinToString(ListUtils.plus(PhoneChecks.singletonList(this.readoutTitle.format(selected)), parts), "  \u00b7  ", null, 62);
            float joinedW = mlp.measureText(joined);
            float padX = 20.0F * density;
            List rows;
            // Title and values share one row when it fits, otherwise they take two.
            if (joinedW + padX <= this.getWidth()) {
               rows = PhoneChecks.singletonList(joined);
            } else {
               rows = CollectionUtilsKt.listOf(new String[]{(String) this.readoutTitle.format(selected), ListUtils.joinToString(parts, "  \u00b7  ", null, 62)});
            }

            Iterator rowIterator = rows.iterator();
            if (rowIterator.hasNext()) {
               // The box width follows the widest row, plus 20 dp of horizontal padding.
               float maxRowW = mlp.measureText((String) rowIterator.next());
               while (rowIterator.hasNext()) {
                  maxRowW = Math.max(maxRowW, mlp.measureText((String) rowIterator.next()));
               }

               float w = padX + maxRowW;
               // 4 dp of padding plus 15 dp per row, so one row is 19 dp tall and two rows are 34
               // dp.
               float h = 4.0F * density + rows.size() * 15 * density;
               float halfW = w / 2.0F;
               // Centres the box on the selection line but keeps it inside the view; a box wider
               // than the view is pinned at 0.
               float boxLeft = PhoneChecks.clampFloat(selX - halfW, 0.0F, Math.max(0.0F, this.getWidth() - w));
               // Dark and light themes use different fixed box colours; only the light theme also
               // gets a grid-coloured outline.
               int boxColor = th.dark ? -265933772 : -218103809;
               Paint readoutPaint = this.readoutPaint;
               readoutPaint.setColor(boxColor);
               float boxRight;
               RectF box = new RectF(boxLeft, 0.0F, boxRight = w + boxLeft, h);
               float corner = h / 2.0F;
               canvas.drawRoundRect(box, corner, corner, readoutPaint);
               if (!th.dark) {
                  readoutPaint.setStyle(Paint.Style.STROKE);
                  readoutPaint.setStrokeWidth(0.8F * density);
                  readoutPaint.setColor(gridColor);
                  canvas.drawRoundRect(new RectF(boxLeft, 0.0F, boxRight, h), corner, corner, readoutPaint);
                  // Restores FILL, so the next frame's box fill is not drawn as an outline.
                  readoutPaint.setStyle(Paint.Style.FILL);
               }

               mlp.setColor(th.legendText);
               mlp.setTextAlign(Paint.Align.CENTER);
               Iterator textIterator = rows.iterator();
               int row = 0;
               while (textIterator.hasNext()) {
                  Object text = textIterator.next();
                  int nextRow = row + 1;
                  if (row < 0) {
                     CollectionUtilsKt.throwIndexOverflow();
                     throw null;
                  }
                  // Row baselines start 13 dp down and step 15 dp, matching the 15 dp per row used
                  // for the box height.
                  canvas.drawText((String) text, boxLeft + halfW, row * 15 * density + 13.0F * density, mlp);
                  row = nextRow;
               }

               // markerLabelPaint is shared with the marker label, so its default alignment is
               // restored.
               mlp.setTextAlign(Paint.Align.LEFT);
               return;
            }

            ThrowUtil.throwNoSuchElement();
         }

         return;
      } else {
         lp.setColor(th.axis);
         canvas.drawText("No data", 8.0F * density, (float) this.getHeight() / 2.0F, lp);
      }
   }

   /**
    * Linear map from sample index to x: index 0 lands on padL and index count-1 on padL+plotW. For
    * plotW 924, padL 60 and 11 samples, index 5 gives 522. count must be at least 2.
    */
   public static final float indexToX(float padL, float plotW, int count, Number index) {
      return index.floatValue() * plotW / (count - 1) + padL;
   }

   /**
    * Linear map in which min lands on bottom and min+3*step on padT; values outside that span fall
    * outside the plot. For min 0, step 10, value 15, bottom 500 and padT 48, y is 500 - 0.5*452 =
    * 274.
    */
   public static final float valueToY(float bottom, float padT, AxisRange range, double value) {
      double min = range.min;
      return (float) (bottom - (value - min) / (3.0 * range.step + min - min) * (bottom - padT));
   }

   public static AxisRange computeAxisRange(ArrayList values, boolean fromZero) {
      if (values.isEmpty()) {
         return null;
      } else {
         // With fromZero, the axis starts at 0 whatever the data minimum.
         double lo = fromZero ? 0.0 : ListUtils.minimumOrNull(values);
         double hi = ListUtils.maxOrNull(values);
         if (hi - lo < 1.0E-9) {
            // Flat data would give a zero span, so the low end is lowered by 1 to give the axis
            // some height.
            lo -= 1.0;
         }

         double[] cand = new double[]{1.0, 2.0, 5.0, 10.0, 15.0, 20.0, 25.0, 30.0, 40.0, 50.0, 60.0, 80.0, 100.0, 150.0, 200.0, 250.0, 500.0, 1000.0, 1500.0, 2000.0, 2500.0, 5000.0};

         // The first step whose three intervals cover the data plus a 2% margin wins.
         for (int i = 0; i < cand.length; i++) {
            double s = cand[i];
            double start;
            if (fromZero) {
               start = 0.0;
            } else {
               // Without fromZero, the start snaps down to a multiple of the step. For data 12 to
               // 47, steps 1 through 15 fail the test below and step 20 gives start 0 and top 60,
               // which covers 47.7.
               start = Math.floor(lo / s) * s;
            }

            if (3.0 * s + start >= (hi - lo) * 0.02 + hi) {
               return new AxisRange(start, s);
            }
         }

         // No step fits, so the axis runs from 0 in three equal steps ending exactly at the
         // maximum.
         return new AxisRange(0.0, hi / 3.0);
      }
   }

   public final ChartMarker getMarker() {
      return this.marker;
   }

   public final void setMarker(ChartMarker marker) {
      this.marker = marker;
   }

   public static String formatTick(double v) {
      // Values within 1e-6 of a whole number print as integers, such as "20"; others print with
      // one decimal, such as "2.5", in the default locale's format.
      return Math.abs(v - DeviceDiagnostics.roundToInt(v)) < 1.0E-6 ? String.valueOf(DeviceDiagnostics.roundToInt(v)) : String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(v)}, 1));
   }
}
