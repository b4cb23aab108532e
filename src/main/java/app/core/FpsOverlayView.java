/*
 * A custom View that draws an FPS readout with optional metric rows and a label, in one of two
 * layouts chosen by the style's LayoutMode. render() both measures and draws. onMeasure calls it
 * with a null canvas so that only contentWidth and contentHeight are computed, and onDraw repeats
 * the same steps on a real canvas. update() swaps in new data and requests a new layout only when
 * something that changes the size differs. Every size passes through dp(), which multiplies by the
 * screen density and the style scale. For that reason setStyle() also forces a new layout.
 */
package app.core;

import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FpsOverlayView extends View {
    public boolean showIndicator;
    public String label;
    /**
     * Pixel sizes written by render(). onMeasure adds 2 px to each.
     */
    public float contentWidth;
    public float contentHeight;
    public OverlayStyle style = new OverlayStyle(0.0F, 511, false);
    /**
     * An ellipsis placeholder, shown until the first update().
     */
    public String fpsText = "\u2026";
    public List rows = EmptyList.INSTANCE;
    public final float density = getResources().getDisplayMetrics().density;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boldTextPaint;
    public final Paint textPaint;
    public final Paint linePaint;
    public final Paint dotPaint;
    public final int dotColor;

    public FpsOverlayView(ContextWrapper wrapper) {
        super(wrapper);
        Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface monospace = Typeface.MONOSPACE;
        boldPaint.setTypeface(Typeface.create(monospace, Typeface.BOLD));
        this.boldTextPaint = boldPaint;
        Paint plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        plainPaint.setTypeface(monospace);
        this.textPaint = plainPaint;
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint = strokePaint;
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotColor = -42406;
    }

    /**
     * Returns the baseline that centers the glyphs on centerY. Ascent is negative and descent
     * positive, so ascent -10 and descent 3 give a baseline of centerY + 3.5.
     */
    public static final float centerTextY(Paint paint, float centerY) {
        return centerY - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2.0F;
    }

    /**
     * Does nothing while measuring (null canvas) or when the background is hidden. PILL gets
     * half-height corners, so its ends are fully round; other layouts get 6 dp corners.
     */
    public static final void drawBackground(Canvas canvas, boolean noBackground, OverlayStyle style, FpsOverlayView view) {
        if (canvas != null && !noBackground) {
            float radius;
            if (style.layout == LayoutMode.PILL) {
                radius = view.contentHeight / 2.0F;
            } else {
                radius = view.dp(6.0F);
            }
            canvas.drawRoundRect(new RectF(0.0F, 0.0F, view.contentWidth, view.contentHeight), radius,
                    radius, view.backgroundPaint);
        }
    }

    /**
     * When outlined, a 2.2 dp stroke pass in a fixed dark color is drawn under the fill. The paint
     * is then put back to FILL, because the same Paint is shared by later calls.
     */
    public static final void drawText(Canvas canvas, boolean outlined, FpsOverlayView view, String text,
                                       float x, float y, Paint paint, int color) {
        if (canvas == null) {
            return;
        }
        if (outlined) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(view.dp(2.2F));
            paint.setColor(-872415232);
            canvas.drawText(text, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Lays out the overlay and, when a canvas is given, draws it. Called with a null canvas to measure only.
     */
    public final void render(Canvas canvas) {
        OverlayStyle style = this.style;
        boolean showBackground = style.showBackground;
        LayoutMode layout = style.layout;
        int opacity = style.opacity;
        boolean noBackground;
        // The background is hidden when it is switched off or its opacity is 0.
        if (showBackground && opacity != 0) {
            noBackground = false;
        } else {
            noBackground = true;
        }
        int fpsColor;
        if (style.isDarkBackground()) {
            fpsColor = -15658735;
        } else {
            fpsColor = -1;
        }
        int secondaryColor = style.isDarkBackground() ? -13421773 : -2630428;
        // Text gets an outline when there is little or no background behind it.
        boolean outlined = noBackground || !style.isDarkBackground() && opacity < 30;
        // The opacity percentage is scaled to an alpha byte that replaces bgColor's alpha. For
        // example, 50 gives 127 in the top 8 bits.
        int backgroundColor = style.bgColor & 0xffffff | opacity * 255 / 100 << 24;
        this.backgroundPaint.setColor(backgroundColor);
        float fpsTextSize = dp(layout == LayoutMode.PILL ? 19.0F : 22.0F);
        Paint boldTextPaint = this.boldTextPaint;
        boldTextPaint.setTextSize(fpsTextSize);
        float textSize = dp(10.0F);
        Paint textPaint = this.textPaint;
        textPaint.setTextSize(textSize);
        float strokeWidth = dp(1.2F);
        Paint linePaint = this.linePaint;
        linePaint.setStrokeWidth(strokeWidth);
        int indicatorColor = style.isDarkBackground() ? -14770614 : -12723068;
        // The indicator overrides the FPS text color.
        if (this.showIndicator) {
            fpsColor = indicatorColor;
        }

        // Any ordinal other than 0 or 1 throws UnexpectedStateException.
        int ordinal = layout.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new UnexpectedStateException();
            }
            Iterable rows = this.rows;
            // Each row becomes "value label", trimmed so that an empty part leaves no stray space.
            ArrayList lines = new ArrayList<>(Iterables.collectionSizeOrDefault(rows, 10));
            for (OptionItem item : (Iterable<OptionItem>) rows) {
                String value = item.value;
                String itemLabel = item.label;
                lines.add(StringUtils.trim(new StringBuilder(value).append(" ").append(itemLabel).toString()).toString());
            }
            String label = this.label;
            // When present, the label is appended as the last line.
            ArrayList allLines = ListUtils.plus(lines, label != null ? PhoneChecks.singletonList(label) : EmptyList.INSTANCE);
            float lineHeight = dp(13.0F);
            float minHeight = dp(40.0F);
            float linesHeight = allLines.size() * lineHeight;
            // Height is at least 40 dp, otherwise 8 dp plus 13 dp per line. For example, 4 lines
            // give 60 dp.
            this.contentHeight = Math.max(minHeight, dp(8.0F) + linesHeight);
            // The FPS column is as wide as the wider of the number and the "FPS" caption.
            float fpsColumnWidth = Math.max(boldTextPaint.measureText(this.fpsText), textPaint.measureText("FPS"));
            float padding = dp(7.0F);
            Iterator iterator = allLines.iterator();
            Float widestLine;
            if (!iterator.hasNext()) {
                widestLine = null;
            } else {
                float measureText = textPaint.measureText((String) iterator.next());
                while (iterator.hasNext()) {
                    measureText = Math.max(measureText, textPaint.measureText((String) iterator.next()));
                }
                widestLine = measureText;
            }
            float linesWidth = widestLine != null ? widestLine.floatValue() : 0.0F;
            float fpsColumnEnd = padding + fpsColumnWidth;
            // Width is padding + column + padding, plus a 14 dp gap and the widest line when there
            // are any lines.
            this.contentWidth = fpsColumnEnd + (!allLines.isEmpty() ? dp(14.0F) + linesWidth : 0.0F) + padding;
            drawBackground(canvas, noBackground, style, this);
            // Centers a 36 dp block for the number and caption. The number's baseline is top -
            // ascent and the caption sits at top + 34 dp.
            float top = (this.contentHeight - dp(36.0F)) / 2.0F;
            String fpsText = this.fpsText;
            drawText(canvas, outlined, this, fpsText, (fpsColumnWidth - boldTextPaint.measureText(fpsText)) / 2.0F + padding,
                    top - boldTextPaint.getFontMetrics().ascent, boldTextPaint, fpsColor);
            drawText(canvas, outlined, this, "FPS", (fpsColumnWidth - textPaint.measureText("FPS")) / 2.0F + padding,
                    dp(34.0F) + top, textPaint, secondaryColor);
            if (this.showIndicator && canvas != null) {
                // The indicator dot sits in the top-left padding.
                float dotX = dp(1.0F) + padding / 2.0F;
                float dotY = dp(6.0F);
                int dotColor = this.dotColor;
                Paint dotPaint = this.dotPaint;
                dotPaint.setColor(dotColor);
                canvas.drawCircle(dotX, dotY, dp(3.0F), dotPaint);
            }
            if (!allLines.isEmpty()) {
                float dividerX = dp(7.0F) + fpsColumnEnd;
                if (canvas != null) {
                    // The divider uses the secondary color with its alpha replaced by 0x88.
                    linePaint.setColor(secondaryColor & 0xffffff | 0x88000000);
                    canvas.drawLine(dividerX, dp(6.0F), dividerX, this.contentHeight - dp(6.0F), linePaint);
                }
                // The lines are centered as a block, and each is centered in its 13 dp slot with
                // the same ascent/descent offset as centerTextY.
                float lineTop = (this.contentHeight - allLines.size() * lineHeight) / 2.0F;
                int size = allLines.size();
                int position = 0;
                int index = 0;
                while (position < size) {
                    Object element = allLines.get(position);
                    position++;
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionUtilsKt.throwIndexOverflow();
                        throw null;
                    }
                    String line = (String) element;
                    if (this.label != null) {
                        allLines.size();
                    }
                    drawText(canvas, outlined, this, line, dp(7.0F) + dividerX,
                            lineHeight / 2.0F + lineTop - (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2.0F,
                            textPaint, secondaryColor);
                    lineTop += lineHeight;
                    index = nextIndex;
                }
            }
        } else {
            // The single row is a fixed 28 dp high, and the x cursor starts after 10 dp of left
            // padding.
            this.contentHeight = dp(28.0F);
            float centerY = this.contentHeight / 2.0F;
            float x = dp(10.0F);
            // Drawing is deferred until the total width, and with it the background, is known.
            ArrayList drawers = new ArrayList<>();
            // The indicator dot uses 10 dp before the number.
            if (this.showIndicator) {
                drawers.add(new ToggleDot(x, this, centerY, canvas));
                x += dp(10.0F);
            }

            drawers.add(new FpsLabelDrawer(this, x, centerY, fpsColor, canvas, outlined));
            float fpsWidth = boldTextPaint.measureText(this.fpsText);
            float cursor = dp(6.0F) + fpsWidth + x;
            // The "FPS" caption is shown only when there are no metric rows.
            if (this.rows.isEmpty()) {
                float fpsLabelX = cursor;
                drawers.add(new FpsLabelDrawer(fpsLabelX, this, centerY, secondaryColor, canvas, outlined));
                float fpsLabelWidth = textPaint.measureText("FPS");
                cursor = dp(6.0F) + fpsLabelWidth + fpsLabelX;
            }

            float iconSize = dp(11.0F);
            // Each row takes a 4 dp gap, an 11 dp icon slot, a 2 dp gap and then the value. The
            // cursor moves 6 dp past the value.
            for (OptionItem item : (List<OptionItem>) this.rows) {
                float iconX = dp(4.0F) + cursor;
                drawers.add(new MetricSection(this, canvas, item, iconX, centerY, iconSize, secondaryColor, outlined));
                float valueX = dp(2.0F) + iconSize + iconX;
                String value = item.value;
                // A trailing percent sign is dropped before measuring and drawing, so "87%" shows
                // as "87".
                if (value.endsWith("%")) {
                    value = value.substring(0, value.length() - 1);
                }
                drawers.add(new HudDrawAction(value, valueX, this, centerY, secondaryColor, canvas, outlined, (byte) 0));
                float valueWidth = textPaint.measureText(value);
                cursor = dp(6.0F) + valueWidth + valueX;
            }

            String label = this.label;
            if (label != null) {
                // The label gets a 2 dp lead-in and 2 dp of extra width.
                float labelX = dp(2.0F) + cursor;
                drawers.add(new HudDrawAction(label, labelX, this, centerY, secondaryColor, canvas, outlined, (byte) 1));
                float gap = dp(2.0F);
                float labelWidth = textPaint.measureText(label) + gap;
                cursor += dp(6.0F) + labelWidth;
            }

            // Adds 4 dp of right padding.
            this.contentWidth = dp(4.0F) + cursor;
            drawBackground(canvas, noBackground, style, this);
            int size = drawers.size();
            int position = 0;
            // The drawers run in insertion order, after the background, so their output lands on
            // top of it.
            while (position < size) {
                Object drawer = drawers.get(position);
                position++;
                ((Action) drawer).invoke();
            }
        }
    }

    /**
     * Only the lengths of fpsText and label are compared. The font is monospace, so equal length
     * means equal width: "59" to "60" only redraws, while "9" to "10" also relayouts.
     */
    public final void update(String fpsText, MetricList rows, boolean showIndicator, String label) {
        boolean layoutChanged;
        if (fpsText.length() == this.fpsText.length() && rows.equals(this.rows) && showIndicator == this.showIndicator) {
            Integer labelLength = label != null ? Integer.valueOf(label.length()) : null;
            String currentLabel = this.label;
            layoutChanged = !PhoneChecks.objectsEqual(labelLength, currentLabel != null ? Integer.valueOf(currentLabel.length()) : null);
        } else {
            layoutChanged = true;
        }

        this.fpsText = fpsText;
        this.rows = rows;
        this.showIndicator = showIndicator;
        this.label = label;
        if (layoutChanged) {
            this.requestLayout();
        }

        this.invalidate();
    }

    /**
     * For example, density 2.75 and scale 1.0 turn 10 into 27.5 px.
     */
    public final float dp(float value) {
        return value * this.density * this.style.scale;
    }

    public final OverlayStyle getStyle() {
        return this.style;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        this.render(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.render(null);
        // The measure specs are ignored. The size is the rounded-up content plus 2 px.
        this.setMeasuredDimension((int) (float) Math.ceil(this.contentWidth) + 2, (int) (float) Math.ceil(this.contentHeight) + 2);
    }

    /**
     * The style drives every dp size and color, so both a new layout and a redraw are needed.
     */
    public final void setStyle(OverlayStyle style) {
        this.style = style;
        this.requestLayout();
        this.invalidate();
    }
}
