/*
 * Draws a rounded progress bar: a full background in colorBg, then, when fraction is above zero, a
 * foreground in colorFg whose width follows fraction. setFraction stores the value through
 * clampFloat with bounds 0 and 1 and then redraws.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class FractionBar extends View {
    public final Paint paint;
    public float fraction;
    public final int colorFg;
    public final int colorBg;

    public FractionBar(Context context, int colorFg, int colorBg) {
        super(context);
        this.colorFg = colorFg;
        this.colorBg = colorBg;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final float getFraction() {
        return this.fraction;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        // The corner radius is half the height, so both ends are fully rounded.
        float height = getHeight() / 2.0f;
        Paint paint = this.paint;
        paint.setColor(colorBg);
        canvas.drawRoundRect(0.0f, 0.0f, getWidth(), getHeight(), height, height, paint);
        float current = this.fraction;
        if (current <= 0.0f) {
            return;
        }
        paint.setColor(colorFg);
        // The width is at least the height, so a small fraction still shows a full round cap. For
        // example, a bar 200 wide and 20 high at fraction 0.05 draws 20 wide rather than 10.
        canvas.drawRoundRect(0.0f, 0.0f, Math.max(getHeight(), current * getWidth()), getHeight(), height, height, paint);
    }

    public final void setFraction(float value) {
        this.fraction = PhoneChecks.clampFloat(value, 0.0f, 1.0f);
        invalidate();
    }
}
