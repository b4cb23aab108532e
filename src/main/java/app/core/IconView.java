/*
 * Draws a single stroked line glyph chosen by an IconKind, centred in a 20dp square whatever the
 * view's size. Glyph coordinates are written in a 24-unit box and converted to pixels by mapX and
 * mapY. onDraw picks the shape by the enum's ordinal and draws every shape with the same
 * round-capped stroke Paint. The colour field is read on each draw, so setColor takes effect
 * through the invalidate it issues.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws one of the line glyphs from {@link IconKind} on a {@link Canvas}, scaled from a 24-unit
 * box. The colour can be changed at runtime with {@link #setColor(int)}, which also redraws.
 */
public final class IconView extends View {
    /**
     * Fixed at construction; its ordinal picks the drawing branch in onDraw.
     */
    public final IconKind icon;
    public int color;
    public final float density;
    /**
     * Shared stroke paint; its colour and width are reapplied at the start of each onDraw.
     */
    public final Paint paint;

    public IconView(Context context, IconKind icon, int color) {
        super(context);
        this.icon = icon;
        this.color = color;
        this.density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
        // Made clickable and focusable, so the view takes taps and key focus without further
        // setup.
        setClickable(true);
        setFocusable(true);
    }

    // Maps an x coordinate of the 24-unit icon box into view space.
    public static final float mapX(float left, float box, float value) {
        // With density 2 the box is 40px; in a view 100px wide, left is 30, so the centre value 12
        // maps to 12 * 40 / 24 + 30 = 50, the middle of the view.
        return value * box / 24.0F + left;
    }

    // Maps a y coordinate of the 24-unit icon box into view space.
    public static final float mapY(float top, float box, float value) {
        // Uses the same scale as mapX; both axes share one box size, which keeps the glyph square.
        return value * box / 24.0F + top;
    }

    public final int getColor() {
        return this.color;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = this.density;
        float box = density * 20.0F; // icon box edge
        // A view smaller than 20dp gives negative offsets, so the glyph is not shrunk to fit.
        float left = (getWidth() - box) / 2.0F;
        float top = (getHeight() - box) / 2.0F;
        int color = this.color;
        Paint paint = this.paint;
        paint.setColor(color);
        IconKind icon = this.icon;
        // CHECK gets a heavier 2.6dp stroke; every other icon uses 1.8dp.
        paint.setStrokeWidth((icon == IconKind.CHECK ? 2.6F : 1.8F) * density);
        switch (icon.ordinal()) {
            case 0:
                // Circle with eight short rays.
                canvas.drawCircle(mapX(left, box, 12.0F), mapY(top, box, 12.0F), 4.0F * box / 24.0F, paint);
                for (int i = 0; i < 8; i++) {
                    // i * PI / 4 places a ray every 45 degrees; each ray runs from radius 7 to 9.5
                    // units, clear of the 4-unit core circle.
                    double angle = i * 3.141592653589793 / 4.0;
                    canvas.drawLine(mapX(left, box, (float) Math.cos(angle) * 7.0F + 12.0F),
                            mapY(top, box, (float) Math.sin(angle) * 7.0F + 12.0F),
                            mapX(left, box, (float) Math.cos(angle) * 9.5F + 12.0F),
                            mapY(top, box, (float) Math.sin(angle) * 9.5F + 12.0F), paint);
                }
                break;
            case 1:
                {
                    // Open ring continued by a smaller arc.
                    Path arc = new Path();
                    // Android arc angles run clockwise from 3 o'clock, so starting at -60 and
                    // sweeping 300 leaves a 60-degree gap centred on the top.
                    arc.addArc(new RectF(mapX(left, box, 3.0F), mapY(top, box, 3.0F), mapX(left, box, 21.0F),
                            mapY(top, box, 21.0F)), -60.0F, 300.0F);
                    // arcTo without forceMoveTo joins the first arc's end to this arc's start with
                    // a straight segment, then sweeps 150 degrees counter-clockwise from 210 to 60
                    // around the centre (16, 8).
                    arc.arcTo(new RectF(mapX(left, box, 9.0F), mapY(top, box, 1.0F), mapX(left, box, 23.0F),
                            mapY(top, box, 15.0F)), 210.0F, -150.0F);
                    canvas.drawPath(arc, paint);
                    return;
                }
            case 2:
                // Two concentric circles with eight rays.
                canvas.drawCircle(mapX(left, box, 12.0F), mapY(top, box, 12.0F), 3.2F * box / 24.0F, paint);
                canvas.drawCircle(mapX(left, box, 12.0F), mapY(top, box, 12.0F), box * 7.0F / 24.0F, paint);
                for (int i = 0; i < 8; i++) {
                    double angle = i * 3.141592653589793 / 4.0;
                    // These rays start on the outer circle's 7-unit radius and reach 10 units.
                    canvas.drawLine(mapX(left, box, (float) Math.cos(angle) * 7.0F + 12.0F),
                            mapY(top, box, (float) Math.sin(angle) * 7.0F + 12.0F),
                            mapX(left, box, (float) Math.cos(angle) * 10.0F + 12.0F),
                            mapY(top, box, (float) Math.sin(angle) * 10.0F + 12.0F), paint);
                }
                // break and return both end the method here, since no code follows the switch.
                break;
            case 3:
                {
                    // Left-pointing chevron.
                    Path p = new Path();
                    p.moveTo(mapX(left, box, 15.0F), mapY(top, box, 5.0F));
                    p.lineTo(mapX(left, box, 8.0F), mapY(top, box, 12.0F));
                    p.lineTo(mapX(left, box, 15.0F), mapY(top, box, 19.0F));
                    canvas.drawPath(p, paint);
                    return;
                }
            case 4:
                {
                    // Check mark.
                    Path p = new Path();
                    p.moveTo(mapX(left, box, 5.0F), mapY(top, box, 12.5F));
                    p.lineTo(mapX(left, box, 10.0F), mapY(top, box, 17.5F));
                    p.lineTo(mapX(left, box, 19.0F), mapY(top, box, 7.0F));
                    canvas.drawPath(p, paint);
                    return;
                }
            case 5:
                {
                    // House: roof, walls and door.
                    Path roof = new Path();
                    roof.moveTo(mapX(left, box, 3.5F), mapY(top, box, 11.0F));
                    roof.lineTo(mapX(left, box, 12.0F), mapY(top, box, 3.5F));
                    roof.lineTo(mapX(left, box, 20.5F), mapY(top, box, 11.0F));
                    canvas.drawPath(roof, paint);
                    Path walls = new Path();
                    walls.moveTo(mapX(left, box, 6.0F), mapY(top, box, 9.5F));
                    walls.lineTo(mapX(left, box, 6.0F), mapY(top, box, 20.0F));
                    walls.lineTo(mapX(left, box, 18.0F), mapY(top, box, 20.0F));
                    walls.lineTo(mapX(left, box, 18.0F), mapY(top, box, 9.5F));
                    canvas.drawPath(walls, paint);
                    Path door = new Path();
                    door.moveTo(mapX(left, box, 10.0F), mapY(top, box, 20.0F));
                    door.lineTo(mapX(left, box, 10.0F), mapY(top, box, 14.5F));
                    door.lineTo(mapX(left, box, 14.0F), mapY(top, box, 14.5F));
                    door.lineTo(mapX(left, box, 14.0F), mapY(top, box, 20.0F));
                    canvas.drawPath(door, paint);
                    return;
                }
            case 6:
                {
                    // Upright rounded rectangle with a short bottom line.
                    RectF bounds = new RectF(mapX(left, box, 6.5F), mapY(top, box, 2.5F), mapX(left, box, 17.5F),
                            mapY(top, box, 21.5F));
                    // The rectangle spans 11 by 19 units, and its corner radius of 2.5 units is
                    // scaled to the box like the coordinates.
                    float radius = 2.5F * box / 24.0F;
                    canvas.drawRoundRect(bounds, radius, radius, paint);
                    canvas.drawLine(mapX(left, box, 10.5F), mapY(top, box, 18.0F), mapX(left, box, 13.5F),
                            mapY(top, box, 18.0F), paint);
                    return;
                }
            case 7:
                {
                    // Rounded square with a check mark inside.
                    RectF bounds = new RectF(mapX(left, box, 4.0F), mapY(top, box, 4.0F), mapX(left, box, 20.0F),
                            mapY(top, box, 20.0F));
                    float radius = box * 3.0F / 24.0F;
                    canvas.drawRoundRect(bounds, radius, radius, paint);
                    Path p = new Path();
                    p.moveTo(mapX(left, box, 9.0F), mapY(top, box, 12.0F));
                    p.lineTo(mapX(left, box, 11.0F), mapY(top, box, 14.0F));
                    p.lineTo(mapX(left, box, 15.0F), mapY(top, box, 10.0F));
                    canvas.drawPath(p, paint);
                    return;
                }
            default:
                // Any ordinal above 7 reaches this branch, so a new IconKind constant needs its
                // own case above.
                throw new UnexpectedStateException();
        }
    }

    public final void setColor(int color) {
        this.color = color;
        // Redraws so the new colour shows, since onDraw reads the field on every pass.
        invalidate();
    }
}
