/*
 * Shared base for the screen-test views: it draws dark rounded panels and white text pills, builds
 * and caches StaticLayouts for wrapped text, and keeps panels clear of the display cutout.
 * onApplyWindowInsets stores the cutout insets and redraws; layoutPanel reads them to place panels
 * at the top or bottom edge. A back-press hint is tracked by a timestamp. tryShowBackHint opens a
 * 2.5 s window, getBackHint reports whether it is still open, and a task posted 2.6 s later
 * follows its end.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.HashMap;

/**
 * Base view for the screen tests: panel and pill drawing, cached text layouts,
 * display-cutout insets and a short-lived back-press hint.
 */
public abstract class ScreenTestView extends View {

    public final float density;
    public final Typeface typeface;
    public final Paint fillPaint;
    public final TextPaint textPaint;
    /**
     * Maps a key built from text, width, alignment, text size and colour to its StaticLayout; the
     * whole cache is cleared once it holds more than 24 entries.
     */
    public final HashMap layoutCache;
    public final int touchSlop;
    /**
     * Uptime in ms when the back hint was last shown; 0 means it has never been shown.
     */
    public long backHintTime;

    public ScreenTestView(ScreenTestActivity context) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        // Must be assigned before createTextPaint runs below, since bold paints take this
        // typeface.
        this.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Holds no inset until the first onApplyWindowInsets call.
        this.systemInsets = Insets.NONE;
        // Default pill text is 13 sp, black and bold.
        this.textPaint = createTextPaint(13f, Color.BLACK, true);
        this.layoutCache = new HashMap();
        setFocusable(true);
    }

    public Insets systemInsets;

    /** Baseline that vertically centres the paint's text on {@code center}. */
    public static float centerTextY(TextPaint paint, float center) {
        // ascent is negative and descent positive, so the baseline moves down by half their sum;
        // ascent -12 and descent 4 put it 4 px below center.
        return center - (paint.ascent() + paint.descent()) / 2f;
    }

    public final void drawPanel(Canvas canvas, RectF rect) {
        // Panels use a fixed fill colour and a 14 dp corner radius.
        this.fillPaint.setColor(-15328994);
        canvas.drawRoundRect(rect, 14f * this.density, 14f * this.density, this.fillPaint);
    }

    /** Places a panel of the given height (in dp) at the top or bottom, clear of the insets. */
    public final void layoutPanel(boolean top, float height, RectF out) {
        // Both sides keep a 12 dp margin beyond the cutout insets.
        float pad = 12f * this.density;
        float left = this.systemInsets.left + pad;
        float right = (float) this.getWidth() - pad - this.systemInsets.right;
        if (top) {
            // The top panel starts 10 dp below the larger of the top inset and 24 dp, so it keeps
            // a margin even without a cutout.
            float topY = 10f * this.density + Math.max(this.systemInsets.top, 24f * this.density);
            out.set(left, topY, right, topY + height * this.density);
        } else {
            // The bottom panel ends 10 dp above the larger of the bottom inset and 18 dp, and its
            // height extends upward from there.
            float bottom = (float) this.getHeight() - Math.max(this.systemInsets.bottom, 18f * this.density) - 10f * this.density;
            out.set(left, bottom - height * this.density, right, bottom);
        }
    }

    public final boolean getBackHint() {
        if (this.backHintTime <= 0L) return false;
        return SystemClock.uptimeMillis() - this.backHintTime < 2500L;
    }

    public final float getD() { return this.density; }
    public final Paint getFill() { return this.fillPaint; }
    public final int getSlop() { return this.touchSlop; }

    public final StaticLayout buildLayout(String text, TextPaint paint, int width, boolean centered) {
        // The size check runs before insertion, so the cache can hold 25 layouts until the next
        // call clears it.
        if (this.layoutCache.size() > 24) this.layoutCache.clear();
        float textSize = paint.getTextSize();
        int color = paint.getColor();
        String key = text + "|" + width + "|" + centered + "|" + textSize + "|" + color;
        StaticLayout cached = (StaticLayout) this.layoutCache.get(key);
        if (cached != null) return cached;
        // Widths below 1 are raised to 1 for the builder, and lines are spaced at 1.15 times their
        // height.
        StaticLayout built = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width < 1 ? 1 : width)
                .setAlignment(centered ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, 1.15f)
                .build();
        this.layoutCache.put(key, built);
        return built;
    }

    /** Draws a white pill with the text, right-aligned and vertically centred in {@code anchor}. */
    public final void drawPill(Canvas canvas, String text, RectF anchor, RectF out) {
        // Width is the text plus 14 dp padding on each side. The pill's right edge sits 10 dp
        // inside the anchor, and its bounds are written to out for the caller.
        float width = this.textPaint.measureText(text) + 28f * this.density;
        float height = 32f * this.density;
        out.set(anchor.right - 10f * this.density - width, anchor.centerY() - height / 2f, anchor.right - 10f * this.density, anchor.centerY() + height / 2f);
        this.fillPaint.setColor(-1);
        // A corner radius of half the 32 dp height gives fully round ends.
        canvas.drawRoundRect(out, height / 2f, height / 2f, this.fillPaint);
        canvas.drawText(text, out.centerX() - this.textPaint.measureText(text) / 2f, centerTextY(this.textPaint, out.centerY()), this.textPaint);
    }

    /** Returns true when the hint is already showing; otherwise shows it and returns false. */
    public final boolean tryShowBackHint() {
        long now = SystemClock.uptimeMillis();
        // Within 2500 ms of the last show, a repeat call only reports true and leaves the
        // timestamp and the posted task alone.
        if (now - this.backHintTime < 2500L) return true;
        this.backHintTime = now;
        this.invalidate();
        // The task runs 100 ms after the 2500 ms window has closed.
        postDelayed(new ConnectionDispatch(this, (byte) 17), 2600L);
        return false;
    }

    public final TextPaint createTextPaint(float sp, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Converting from sp through the display metrics makes the size follow the font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        paint.setColor(color);
        paint.setTypeface(bold ? this.typeface : Typeface.DEFAULT);
        return paint;
    }

    @Override public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only display-cutout insets are kept; other system insets are not read. The insets are
        // returned unchanged.
        this.systemInsets = insets.getInsets(WindowInsets.Type.displayCutout());
        this.invalidate();
        return insets;
    }
}
