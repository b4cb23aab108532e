/*
 * Draws one rounded bar per StatusLevel in segments, side by side, colored by the level's ordinal.
 * The segments share the width equally after 3 dp gaps between neighbors, and an empty list draws
 * nothing.
 */
package app.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/** Bar of rounded segments colored by status level. */
public final class SegmentBarView extends View {
    public final Palette palette;
    public final int highlight;
    public final ArrayList segments;
    public final Paint paint;

    public SegmentBarView(Activity activity, Palette palette, int highlight, ArrayList segments) {
        super(activity);
        this.palette = palette;
        this.highlight = highlight;
        this.segments = segments;
        // Anti-aliasing smooths the rounded ends.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (segments.isEmpty()) return;
        float gap = 3.0f * getResources().getDisplayMetrics().density;
        // Example: a 300 px view with 4 segments at density 2 has 6 px gaps, so each segment is
        // (300 - 18) / 4 = 70.5 px wide and the third starts at 2 * 76.5 = 153.
        float width = (getWidth() - (segments.size() - 1) * gap) / segments.size();
        int index = 0;
        for (Object obj : segments) {
            int segmentIndex = index + 1;
            if (index < 0) {
                CollectionUtilsKt.throwIndexOverflow();
                throw null;
            }
            int color = switch (((StatusLevel) obj).ordinal()) {
                case 2 -> palette.dark ? -1002420 : -7710208;
                case 3 -> palette.dark ? -28785 : -3790808;
                case 4 -> highlight;
                // Keeps the accent's RGB and sets alpha to 0x80, about half opaque.
                case 5 -> (palette.accentColor & 0xffffff) | Integer.MIN_VALUE;
                default -> palette.neutralColor;
            };
            paint.setColor(color);
            float left = index * (width + gap);
            // A corner radius of half the height gives fully round ends.
            canvas.drawRoundRect(new RectF(left, 0.0f, left + width, getHeight()), getHeight() / 2.0f, getHeight() / 2.0f, paint);
            index = segmentIndex;
        }
    }
}
