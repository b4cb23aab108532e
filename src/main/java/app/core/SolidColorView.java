/*
 * Draws a full-screen color test. The screen is filled with the current SharedLists.COLORS entry,
 * a Pair whose first item is the name and second the color int, with a panel naming it on top. A
 * short tap advances index and calls showHint, which resets fade to full and reposts hintRunnable
 * for two seconds later. A tap on the last color calls the listener instead. Attaching the view
 * shows the hint, and detaching it removes the pending runnable and cancels the animator.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.List;

public final class SolidColorView extends ScreenTestView {

    public final ActionTask listener;
    public int index;
    public final TextPaint titlePaint;
    public final TextPaint hintPaint;
    public final ReportRunnable hintRunnable;
    /**
     * Panel opacity, starting at 1 for fully shown. At 0 or below, onDraw paints only the color.
     */
    public float fade;
    public ValueAnimator animator;
    public final RectF bounds;
    public float downX;
    public float downY;
    public long downTime;
    /**
     * When true, every touch is consumed and ignored, so no tap can advance or finish the test.
     */
    public boolean touchDisabled;

    public SolidColorView(ScreenTestActivity context, ActionTask onDone) {
        super(context);
        this.listener = onDone;
        fade = 1f;
        bounds = new RectF();
        titlePaint = createTextPaint(13f, -1, true);
        hintPaint = createTextPaint(12f, -7039852, false);
        hintRunnable = new ReportRunnable(this, (byte) 13);
        setContentDescription("Solid colors. Tap for the next color.");
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Removing the pending runnable and cancelling the animator first means repeated calls restart
     * the two-second delay instead of queuing extra runs.
     */
    public final void showHint() {
        removeCallbacks(hintRunnable);
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        fade = 1f;
        invalidate();
        postDelayed(hintRunnable, 2000L);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        showHint();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hintRunnable);
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        List list = SharedLists.COLORS;
        canvas.drawColor(((Number) ((Pair) list.get(index)).second).intValue());
        if (fade <= 0f) {
            return;
        }
        RectF bounds = this.bounds;
        layoutPanel(true, 44f, bounds);
        // Text alpha follows fade, while the panel's alpha scales 224 by fade. At fade 0.5 the
        // text gets 127 and the panel 112. Fill alpha is set back to 255 after the panel, so later
        // users of getFill draw opaque.
        int a255 = (int) (fade * 255);
        getFill().setColor(-536146672);
        getFill().setAlpha((int) (224 * fade));
        float r = 14 * density;
        canvas.drawRoundRect(bounds, r, r, getFill());
        getFill().setAlpha(255);
        TextPaint titlePaint = this.titlePaint;
        titlePaint.setAlpha(a255);
        Paint hintPaint = this.hintPaint;
        hintPaint.setAlpha(a255);
        
        float textY = ScreenTestView.centerTextY(titlePaint, bounds.centerY());
        Object first = ((Pair) list.get(index)).first;
        int n = index + 1;
        int size = list.size();
        // For index 0 of eight colors the title reads "name  ·  1 of 8", starting one corner
        // radius in from the panel's left edge.
        canvas.drawText(first + "  ·  " + n + " of " + size, bounds.left + r, textY, titlePaint);
        
        String hint = index == list.size() - 1 ? "Tap when you're done" : "Tap for the next color";
        // Right-aligns the hint by subtracting its measured width from the panel's right edge,
        // less the corner radius.
        canvas.drawText(hint, (bounds.right - r) - hintPaint.measureText(hint), textY, hintPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        if (touchDisabled) return true;
        switch (event.getActionMasked()) {
            case 0:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return true;
            case 1:
                float dx = event.getX() - downX;
                // A tap is an up event within twice the slop of the down point on both axes and
                // under 600 ms after it. With a slop of 8 px the finger must move less than 16 px
                // each way.
                if (Math.abs(dx) < (getSlop() << 1)) {
                    float dy = event.getY() - downY;
                    if (Math.abs(dy) < (getSlop() << 1)) {
                        if (event.getEventTime() - downTime < 600L) {
                            if (index < SharedLists.COLORS.size() - 1) {
                                index++;
                                showHint();
                            } else {
                                // On the last color index stays put, so each further tap calls the
                                // listener again unless touchDisabled has been set.
                                listener.invoke();
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }
}
