/*
 * Screen test view that counts touches nobody should be making. It starts a 30-second window three
 * seconds after it is first attached, and it records the position of each new finger-down while
 * that window runs. onDraw shows the live screen with its countdown or time left, a filling ring,
 * a touch count and dots at the recorded positions. Once finished is true, at least one touch was
 * recorded and mapBottom is positive, it instead shows a scaled-down map of the screen with those
 * points. The ticker runnable is posted on attach and removed on detach.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class GhostTouchView extends ScreenTestView {
   public final UiCallback callback;
   public final Paint ringPaint;
   public final TextPaint titlePaint;
   public final TextPaint statusPaint;
   public final TextPaint countPaint;
   public final TextPaint labelPaint;
   public final TextPaint hintPaint;
   public final TextPaint messagePaint;
   public final TextPaint ringLabelPaint;
   public final RectF topBounds;
   public final RectF bottomBounds;
   public final RectF mapBounds;
   public final RectF ringBounds;
   /**
    * Holds PointF positions in view coordinates; entries are added only while getRunning is true
    * and are drawn both live and on the results map.
    */
   public final ArrayList touchPoints;
   /**
    * Window length in milliseconds; 30000 still fits in a short, whose maximum is 32767.
    */
   public final short durationMillis = 30000;
   public final PollRunnable ticker;
   /**
    * Zero means the countdown has not been scheduled yet; the first attach sets it three seconds
    * ahead.
    */
   public long startTimeMillis;
   public boolean finished;
   /**
    * Lower edge available to the results map; the map is drawn only while this is above zero.
    */
   public float mapBottom;

   public GhostTouchView(ScreenTestActivity activity, UiCallback callback) {
      super(activity);
      this.callback = callback;
      this.touchPoints = new ArrayList();
      this.topBounds = new RectF();
      this.bottomBounds = new RectF();
      this.ringBounds = new RectF();
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      this.ringPaint = paint;
      this.titlePaint = createTextPaint(18.0F, -1, true);
      this.statusPaint = createTextPaint(12.0F, -7039852, false);
      this.countPaint = createTextPaint(10.0F, -1, true);
      this.labelPaint = createTextPaint(10.0F, -4934476, false);
      this.hintPaint = createTextPaint(18.0F, -1, true);
      this.messagePaint = createTextPaint(13.0F, -4934476, false);
      this.ringLabelPaint = createTextPaint(13.0F, -4934476, false);
      this.ticker = new PollRunnable(this, (byte)4);
      this.setContentDescription("Ghost touch. Don't touch the screen for 30 seconds.");
      this.mapBounds = new RectF();
   }

   private final boolean getRunning() {
      // True only after the three-second countdown has passed and before finished is set; a zero
      // start time means the view was never attached.
      return !this.finished && this.startTimeMillis > 0L && SystemClock.uptimeMillis() >= this.startTimeMillis;
   }

   public final float getMapBottom() {
      return this.mapBottom;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Set only when zero, so detaching and reattaching the same view keeps the original
      // countdown instead of restarting it.
      if (this.startTimeMillis == 0L) {
         this.startTimeMillis = SystemClock.uptimeMillis() + 3000L;
      }

      this.post(this.ticker);
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Removing the ticker keeps it from running for a view that is no longer on screen.
      this.removeCallbacks(this.ticker);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      short duration = this.durationMillis;
      long durationLong = duration;
      canvas.drawColor(-16777216);
      float density = this.density;
      // All three conditions are needed for the map; a finished test with zero touches falls
      // through to the live screen, which then reads "Done".
      if (this.finished && !this.touchPoints.isEmpty() && this.mapBottom > 0.0F) {
         // After the test, show the seen touches on a scaled-down map of the screen.
         float mapTop = 48.0F * density;
         // The scale fits the whole screen into the space between mapTop and mapBottom less 18dp,
         // and into the width less 32dp, and it keeps the aspect ratio. Example: a 1080x2400 view
         // at density 3 with mapBottom 1800 gives min(1602/2400, 984/1080) = 0.6675, so the map is
         // about 721 px wide, starting at x 179.6.
         float scale = Math.min((this.mapBottom - 18.0F * density - mapTop) / (float)this.getHeight(), ((float)this.getWidth() - 32.0F * density) / (float)this.getWidth());
         float mapWidth = (float)this.getWidth() * scale;
         float mapHeight = (float)this.getHeight() * scale;
         float mapLeft = ((float)this.getWidth() - mapWidth) / 2.0F;
         float mapRight = ((float)this.getWidth() + mapWidth) / 2.0F;
         RectF bounds = this.mapBounds;
         bounds.set(mapLeft, mapTop, mapRight, mapHeight + mapTop);
         // The corner radius scales with the map width, at about 9.9 percent of it.
         float cornerRadius = mapWidth * 0.098684214F;
         this.getFill().setColor(-15657958);
         canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.getFill());
         Iterator iterator = this.touchPoints.iterator();

         while(iterator.hasNext()) {
            PointF point = (PointF)iterator.next();
            // Each recorded point gets the same scale as the map, offset by the map's top-left
            // corner.
            float x = point.x * scale + bounds.left;
            float y = point.y * scale + bounds.top;
            this.getFill().setColor(-38037);
            canvas.drawCircle(x, y, 6.0F * density, this.getFill());
         }
      } else {
         long now = SystemClock.uptimeMillis();
         long start = this.startTimeMillis;
         long untilStart = start - now;
         // Clamping holds elapsed at 0 before the start and at 30000 afterwards, so the ring and
         // the time left never overshoot.
         long elapsed = PhoneChecks.clampLong(now - start, 0L, duration);
         RectF topBounds = this.topBounds;
         this.layoutPanel(true, 48.0F, topBounds);
         this.drawPanel(canvas, topBounds);
         float textY = ScreenTestView.centerTextY(this.titlePaint, topBounds.centerY());
         float padding = 14.0F * density;
         canvas.drawText("Ghost touch", padding + topBounds.left, textY, this.titlePaint);
         String status;
         if (this.finished) {
            status = "Done";
         } else if (untilStart > 0L) {
            // Adding 999 before dividing rounds up: 2001 ms to go shows "Starts in 3 s", and 1 ms
            // still shows 1 s.
            status = "Starts in " + (untilStart + 999L) / 1000L + " s";
         } else {
            // Remaining time rounds up the same way: elapsed 0 shows 30, and elapsed 29001 shows
            // 1; it reads 0 only when the full window has passed.
            status = (durationLong - elapsed + 999L) / 1000L + " s left of 30";
         }

         float statusRight = topBounds.right - padding;
         canvas.drawText(status, statusRight - this.statusPaint.measureText(status), textY, this.statusPaint);
         // The ring geometry uses a 120-unit grid on 49 percent of the shorter side. Example:
         // width 1080 gives ringSize 529.2, unit 4.41, radius 54 units = 238.1 px and stroke 17.6
         // px.
         float ringSize = Math.min(this.getWidth(), this.getHeight()) * 0.49F;
         float centerX = (float)this.getWidth() / 2.0F;
         // The ring is centered horizontally and lifted 50dp above the vertical middle to leave
         // room for the hint and message below it.
         float centerY = (float)this.getHeight() / 2.0F - 50.0F * density;
         float unit = ringSize / 120.0F;
         Paint ringPaint = this.ringPaint;
         ringPaint.setStrokeWidth(4.0F * unit);
         float radius = 54.0F * unit;
         float ringBottom = centerY + radius;
         RectF ringBounds = this.ringBounds;
         ringBounds.set(centerX - radius, centerY - radius, centerX + radius, ringBottom);
         ringPaint.setColor(-15328994);
         canvas.drawCircle(centerX, centerY, radius, ringPaint);
         if (elapsed > 0L) {
            ringPaint.setColor(-13712202);
            // The arc starts at the top (-90 degrees) and sweeps clockwise in proportion to
            // elapsed time, so 15000 ms draws 180 degrees.
            canvas.drawArc(ringBounds, -90.0F, elapsed * 360.0F / durationLong, false, ringPaint);
         }

         this.countPaint.setTextSize(34.0F * unit);
         this.labelPaint.setTextSize(9.0F * unit);
         String count = String.valueOf(this.touchPoints.size());
         canvas.drawText(count, centerX - this.countPaint.measureText(count) / 2.0F, 6.0F * unit + centerY, this.countPaint);
         String label;
         // The singular label is used only for exactly one touch; zero and two or more use the
         // plural.
         if (this.touchPoints.size() == 1) {
            label = "touch seen";
         } else {
            label = "touches seen";
         }

         canvas.drawText(label, centerX - this.labelPaint.measureText(label) / 2.0F, 24.0F * unit + centerY, this.labelPaint);
         float hintY = 40.0F * density + ringBottom;
         String hint;
         if (untilStart > 0L) {
            hint = "Take your hands off the screen";
         } else {
            hint = "Don't touch the screen";
         }

         canvas.drawText(hint, centerX - this.hintPaint.measureText(hint) / 2.0F, hintY, this.hintPaint);
         // The message wraps at 260dp at most, and it narrows further on small views to keep a
         // 24dp margin on each side.
         int layoutWidth = Math.min((int)(260.0F * density), this.getWidth() - (int)(48.0F * density));
         Layout layout = buildLayout("Lay the phone flat. A touch now would come from the screen itself.", this.messagePaint, layoutWidth, true);
         // The layout is centered on the ring's x by its own width before being drawn below the
         // hint.
         float layoutX = centerX - layout.getWidth() / 2.0F;
         canvas.save();
         canvas.translate(layoutX, 12.0F * density + hintY);
         layout.draw(canvas);
         canvas.restore();
         Iterator iterator = this.touchPoints.iterator();

         while(iterator.hasNext()) {
            PointF point = (PointF)iterator.next();
            this.getFill().setColor(-38037);
            canvas.drawCircle(point.x, point.y, 7.0F * density, this.getFill());
            // A smaller black circle drawn over each marker turns the dot into a ring, so the
            // exact touch spot stays visible.
            this.getFill().setColor(-16777216);
            canvas.drawCircle(point.x, point.y, 2.5F * density, this.getFill());
         }

         // The bottom panel explaining the ring is shown only while the test has not finished.
         if (!this.finished) {
            RectF bottomBounds = this.bottomBounds;
            this.layoutPanel(false, 48.0F, bottomBounds);
            this.drawPanel(canvas, bottomBounds);
            float textX = padding + bottomBounds.left;
            float bottomCenterY = bottomBounds.centerY();
            canvas.drawText("The ring fills over 30 seconds", textX, ScreenTestView.centerTextY(this.ringLabelPaint, bottomCenterY), this.ringLabelPaint);
         }
      }

   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Masked actions 0 and 5 are ACTION_DOWN and ACTION_POINTER_DOWN, so only new contacts are
      // counted and moves or lifts are ignored; the action index picks the pointer that just went
      // down.
      if (this.getRunning() && (event.getActionMasked() == 0 || event.getActionMasked() == 5)) {
         int actionIndex = event.getActionIndex();
         PointF point = new PointF(event.getX(actionIndex), event.getY(actionIndex));
         this.touchPoints.add(point);
         this.invalidate();
      }

      // Always consuming the event keeps the rest of each gesture coming to this view, so later
      // pointer-downs are still seen.
      return true;
   }

   public final void setMapBottom(float mapBottom) {
      // Invalidating redraws at once, because the map branch depends on this value.
      this.mapBottom = mapBottom;
      this.invalidate();
   }
}
