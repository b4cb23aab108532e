package app.core;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

/**
 * The multi-touch test: shows a dot under every finger and the most fingers seen at once. Holding
 * four fingers down for 2 s (a claw) marks clawHeld, through PollRunnable 6. A tap on the pill
 * (or back twice) reports the result to the listener.
 */
public final class MultiTouchView extends ScreenTestView {
    public final String label;
    public final GridListener listener;
    public final TextPaint titlePaint;
    public final TextPaint subPaint;
    public final RectF panelRect = new RectF();
    public final RectF pillRect = new RectF();
    public final float[] xs = new float[10];
    public final float[] ys = new float[10];
    public int fingers;
    public int maxFingers;
    public long holdStartTime;
    public boolean clawHeld;
    public boolean reported;
    public boolean pillDown;

    public MultiTouchView(ScreenTestActivity activity, String label, GridListener listener) {
        super(activity);
        this.label = label;
        this.listener = listener;
        this.titlePaint = createTextPaint(16f, -1, true);
        this.subPaint = createTextPaint(12f, -7039852, false);
        setContentDescription("Multi-touch. Put as many fingers on the screen as you can.");
    }

    /** Back asks twice, like the other screen tests: true once the hint is already showing. */
    public final boolean isActive() {
        return tryShowBackHint();
    }

    /** Reports the result once. */
    public final void logState() {
        if (reported) {
            return;
        }
        reported = true;
        listener.onResult(new MultiTouchTest(maxFingers, clawHeld, System.currentTimeMillis()));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lone finger that lands on the pill and lifts there is a tap on it, not a touch.
        if (action == MotionEvent.ACTION_DOWN && pillRect.contains(event.getX(), event.getY())) {
            pillDown = true;
            return true;
        }
        if (pillDown) {
            if (action == MotionEvent.ACTION_UP) {
                pillDown = false;
                if (pillRect.contains(event.getX(), event.getY())) {
                    logState();
                }
                return true;
            }
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
            pillDown = false;
        }
        // The finger going up is still in the event, so it is left out of the count.
        int lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                ? event.getActionIndex() : -1;
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < xs.length; i++) {
            if (i == lifting || action == MotionEvent.ACTION_CANCEL) {
                continue;
            }
            xs[n] = event.getX(i);
            ys[n] = event.getY(i);
            n++;
        }
        fingers = n;
        maxFingers = Math.max(maxFingers, n);
        if (n >= 4) {
            if (holdStartTime == 0L && !clawHeld) {
                holdStartTime = SystemClock.uptimeMillis();
                postDelayed(new PollRunnable(this, (byte) 6), 50L);
            }
        } else if (!clawHeld) {
            // Lifting a finger before the 2 s are up starts the hold over.
            holdStartTime = 0L;
        }
        invalidate();
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawColor(-16777216);
        float d = getD();
        getFill().setColor(clawHeld ? -16746133 : -10495796);
        for (int i = 0; i < fingers; i++) {
            canvas.drawCircle(xs[i], ys[i], 36f * d, getFill());
        }
        layoutPanel(true, 58f, panelRect);
        drawPanel(canvas, panelRect);
        String title = maxFingers + (maxFingers == 1 ? " finger" : " fingers") + " at once";
        String sub = clawHeld ? "Four-finger hold: done" : holdStartTime != 0L ? "Hold\u2026" : "Then hold four fingers down for 2 s";
        canvas.drawText(title, panelRect.left + 14f * d, panelRect.top + 24f * d, titlePaint);
        canvas.drawText(getBackHint() ? "Press back again to finish" : sub, panelRect.left + 14f * d, panelRect.top + 44f * d, subPaint);
        drawPill(canvas, label, panelRect, pillRect);
    }
}
