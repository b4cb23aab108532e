/*
 * Draws a touch-test result as a rounded phone outline filled with a grid of cells. Until a grid
 * is applied, every cell is blank; after that, cells in the missed set use the miss colour and all
 * others the touched colour. applyGrid sets columns, rows, aspect and missed, updates the
 * accessibility text, and requests a new layout and redraw. onMeasure sizes the view from aspect,
 * and onDraw scales corners and gaps from the width.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ScreenMapView extends View {
    /**
     * Cells are numbered row-major as row * columns + column, both in missed and in onDraw.
     */
    public int columns;
    public boolean gridReady;
    public Set missed;
    public final Paint paint;
    public final Palette palette;
    public final Path path;
    public final RectF rect;
    public int rows;
    /**
     * Height divided by width; onMeasure uses it to derive one dimension from the other.
     */
    public float aspect;

    public ScreenMapView(Context context, Palette palette) {
        super(context);
        this.palette = palette;
        this.columns = 8;
        this.rows = 18;
        this.aspect = 2.2105262f;
        this.missed = EmptySet.EMPTY;
        // Anti-aliasing keeps the rounded corners smooth.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rect = new RectF();
        this.path = new Path();
        // Value 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so accessibility services read the content
        // description set in applyGrid.
        setImportantForAccessibility(1);
    }

    private final int getFrame() {
        if (this.palette.isDark) {
            return -16052976;
        }
        return -1446673;
    }

    private final int getBlank() {
        if (this.palette.isDark) {
            return -15460322;
        }
        return -2498845;
    }

    private final int getTouched() {
        if (this.palette.isDark) {
            return -14852263;
        }
        return -6367537;
    }

    /**
     * The cell colours change with palette.isDark; the miss colour is the only one taken from the
     * palette, and only in light mode.
     */
    private final int getMiss() {
        Palette palette = this.palette;
        return palette.isDark ? -38037 : palette.missColor;
    }

    public final void applyGrid(Grid grid, int screenW, int screenH) {
        if (grid != null) {
            List list = grid.missed;
            int gridW = grid.screenW;
            // A grid with a zero or negative screen size is ignored and falls through to the
            // fallback sizing below.
            if (gridW > 0) {
                int gridH = grid.screenH;
                if (gridH > 0) {
                    this.columns = grid.cols;
                    this.rows = grid.rows;
                    // The aspect comes from the grid's screen size: 2400 high by 1080 wide gives
                    // about 2.22.
                    this.aspect = (float) gridH / gridW;
                    ArrayList arrayList = new ArrayList<>(Iterables.collectionSizeOrDefault(list, 10));
                    for (Pair pair : (List<Pair>) list) {
                        // Each missed pair is (column, row), so (3, 2) with 8 columns becomes
                        // index 19.
                        int rowStart = ((Number) pair.second).intValue() * this.columns;
                        arrayList.add(Integer.valueOf(((Number) pair.first).intValue() + rowStart));
                    }
                    // Storing the indices as a set makes each lookup in onDraw direct and merges
                    // duplicate pairs.
                    this.missed = ListUtils.toSet(arrayList);
                    this.gridReady = true;
                    int iEmptyCount = grid.emptyCount();
                    int iCellCount = grid.cellCount();
                    String str;
                    // With no misses, the description ends after the touched count.
                    if (list.isEmpty()) {
                        str = "";
                    } else {
                        int size = list.size();
                        str = ", " + size + " missed in " + SharedLists.describeScreenPosition(list, this.columns, this.rows);
                    }
                    setContentDescription("Screen map: " + iEmptyCount + " of " + iCellCount + " boxes touched" + str);
                    requestLayout();
                    invalidate();
                    return;
                }
            }
        }
        // No usable grid: derive rows from the screen's shape with 8 columns
        int iMin = Math.min(screenW, screenH);
        // Both edges are clamped to at least 1, so a view without a screen size does not divide by
        // zero.
        if (iMin < 1) {
            iMin = 1;
        }
        int iMax = Math.max(screenW, screenH);
        if (iMax < 1) {
            iMax = 1;
        }
        this.columns = 8;
        // Each cell's side is the short edge divided by 8: a 1080 by 2400 screen gives 135-pixel
        // cells and round(2400 / 135) = 18 rows.
        this.rows = Math.max(1, DeviceDiagnostics.roundToInt(iMax / (iMin / 8.0)));
        this.aspect = (float) iMax / iMin;
        this.missed = EmptySet.EMPTY;
        this.gridReady = false;
        setContentDescription("Screen map: touch grid not run yet");
        requestLayout();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0.0f && height > 0.0f) {
            // Sizes are scaled against a width of 1216, so corner radii and gaps grow in step with
            // the view.
            float f = width / 1216.0f;
            RectF rectF = this.rect;
            rectF.set(0.0f, 0.0f, width, height);
            Path path = this.path;
            path.reset();
            float f2 = 120.0f * f;
            path.addRoundRect(rectF, f2, f2, Path.Direction.CW);
            canvas.save();
            // Clipping to the rounded outline keeps the square frame fill and the corner cells
            // inside the curved corners; restore removes the clip afterwards.
            canvas.clipPath(path);
            Paint paint = this.paint;
            paint.setColor(getFrame());
            canvas.drawRect(rectF, paint);
            float f3 = width / this.columns;
            int i = this.rows;
            float f4 = height / i;
            // f5 insets each cell on all sides to leave gaps between cells, and f6 is each cell's
            // corner radius.
            float f5 = 14.0f * f;
            float f6 = 18.0f * f;
            for (int i2 = 0; i2 < i; i2++) {
                int i3 = this.columns;
                for (int i4 = 0; i4 < i3; i4++) {
                    int i5 = (this.columns * i2) + i4;
                    // Until gridReady is set, every cell is drawn blank, whatever the missed set
                    // contains.
                    paint.setColor(!this.gridReady ? getBlank() : this.missed.contains(Integer.valueOf(i5)) ? getMiss() : getTouched());
                    rectF.set((i4 * f3) + f5, (i2 * f4) + f5, ((i4 + 1) * f3) - f5, ((i2 + 1) * f4) - f5);
                    canvas.drawRoundRect(rectF, f6, f6, paint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        // An unspecified width mode (0) falls back to 112 density-scaled pixels.
        int size = mode == 0 ? (int) (112.0f * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        int i = (int) (((float) size) * this.aspect);
        // When the height from aspect exceeds a bounded height, the height is capped and the width
        // recomputed: width 300 at aspect 2.2 gives 660, and a cap of 500 gives width 227.
        if (mode2 != 0 && i > MeasureSpec.getSize(heightMeasureSpec)) {
            i = MeasureSpec.getSize(heightMeasureSpec);
            size = (int) (((float) i) / this.aspect);
        }
        setMeasuredDimension(size, i);
    }
}
