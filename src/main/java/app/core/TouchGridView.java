/*
 * Touch-screen coverage test that splits the view into a grid and marks each cell a finger passes
 * over. onSizeChanged builds the grid and can restore progress from an earlier Grid. onTouchEvent
 * marks cells along every pointer's path, and onDraw shows the cells, a counter panel and a Finish
 * pill. The test ends once, in one of two ways. When every cell is filled, a delayed
 * ReportRunnable is posted. When a tap is released on Finish, snapshot() goes to the listener at
 * once, listing the cells still empty.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TouchGridView extends ScreenTestView {
    public byte      columns;
    public int       rows;
    /**
     * Row-major fill flags, indexed as row·columns + column. The array is empty until the first
     * onSizeChanged, and onDraw and onTouchEvent return early while it is empty.
     */
    public boolean[] boxes;
    public final Grid previousSnapshot;
    /**
     * Number of true entries in boxes; when it equals boxes.length, the grid is complete.
     */
    public int         filledCount;
    public float       cellWidth = 1f, cellHeight = 1f;
    /**
     * True while a press that began on the Finish pill could still be a tap, meaning no up event
     * has arrived and the pointer has not moved past the slop.
     */
    public boolean     dragging;
    public float       downX, downY;
    public boolean     backHintVisible;
    /**
     * Last known position of each down pointer, keyed by pointer id; interpolateTo moves these
     * PointF objects in place.
     */
    public final SparseArray pointerPaths;
    public final RectF cellRect;
    public final RectF buttonRect;
    public final RectF finishRect;
    public final TextPaint titlePaint;
    public final TextPaint subPaint;
    public final TextPaint hintPaint;
    public boolean  finished;
    public final GridListener listener;

    /**
     * Lays out the panel using the current flag, then flips backHintVisible when y falls within
     * 40·density above or below the panel. The flag is the first argument layoutPanel receives, so
     * the next layout depends on it.
     */
    public final void toggleBackHintAt(float y) {
        layoutPanel(backHintVisible, 58.0f, buttonRect);
        if (y > buttonRect.top - 40.0f * density && y < buttonRect.bottom + 40.0f * density) {
            backHintVisible ^= true;
        }
    }
    public final void markBoxAt(float x, float y) {
        // Coordinates are clamped into the grid, so a touch on or past an edge hits the edge cell.
        // With cellWidth 90 and 12 columns, x = 1085 gives 12, which is clamped to 11.
        int column = PhoneChecks.clampInt((int) (x / cellWidth), 0, this.columns - 1);
        int row = PhoneChecks.clampInt((int) (y / cellHeight), 0, this.rows - 1);
        boolean[] data = this.boxes;
        int position = (row * this.columns) + column;
        // Only a newly marked cell is counted, so filledCount never exceeds boxes.length.
        if (!data[position]) {
            data[position] = true;
            this.filledCount = this.filledCount + 1;
        }
    }

    /**
     * Collects (column, row) pairs for every unfilled cell in row-major order and stores them with
     * the grid shape, the view size and the current time.
     */
    public final Grid snapshot() {
        ArrayList arrayList    = new ArrayList();
        int rowIndex           = 0;
        int rows               = this.rows;
        int columnIndex        = 0;
        while (true) {
            byte b = this.columns;
            if (rowIndex >= rows) {
                return new Grid(b, this.rows, getWidth(), getHeight(), arrayList, System.currentTimeMillis());
            }
            while (columnIndex < b) {
                boolean[] data = this.boxes;
                if (!data[(this.columns * rowIndex) + columnIndex]) {
                    arrayList.add(new Pair(Integer.valueOf(columnIndex), Integer.valueOf(rowIndex)));
                }
                columnIndex = columnIndex + 1;
            }
            columnIndex = 0;
            rowIndex = rowIndex + 1;
        }
    }
    public final void interpolateTo(PointF prevXYPosition, float x, float y) {
        // The step count keeps marked points a quarter of the smaller cell side apart. With 90×100
        // cells, a 100 px move gives ceil(100 / 22.5) = 5 points, at 20, 40, 60, 80 and 100 px, so
        // a fast swipe cannot skip a cell. At least one point is marked, and the start point
        // itself is not.
        int distance = (int) (float) Math.ceil((float) Math.hypot(x - prevXYPosition.x, y - prevXYPosition.y) / (Math.min(this.cellWidth, this.cellHeight) / 4.0f));
        int max = Math.max(1, distance);
        for (int copy = 1; copy <= max; copy++) {
            markBoxAt((((x - prevXYPosition.x) * copy) / max) + prevXYPosition.x, (((y - prevXYPosition.y) * copy) / max) + prevXYPosition.y);
        }
        // Updating the point in place advances the stored path for the next sample of this
        // pointer.
        prevXYPosition.set(x, y);
    }
    public TouchGridView(ScreenTestActivity activity, Grid data, GridListener listener) {
        super(activity);
        this.previousSnapshot = data;
        this.listener = listener;
        // The grid stays empty until the view has a size.
        this.boxes = new boolean[0];
        this.cellWidth = 1.0f;
        this.cellHeight = 1.0f;
        this.backHintVisible = true;
        this.pointerPaths = new SparseArray();
        this.cellRect = new RectF();
        this.buttonRect = new RectF();
        this.finishRect = new RectF();
        this.titlePaint = this.createTextPaint(18.0f, -1, true);
        this.subPaint = this.createTextPaint(12.0f, -7039852, false);
        this.hintPaint = this.createTextPaint(12.0f, -1, false);
        this.setContentDescription("Touch grid. Drag over every box on the screen.");
    }
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        canvas.drawColor(-16777216);
        if (this.boxes.length == 0) {
            return;
        } else {
            // The inset and corner radius scale with the view width relative to 1216 px, leaving
            // even gaps between cells.
            float b = getWidth() / 1216.0f;
            float f = 3f * b;
            float point2 = b * 4.0f;
            int rows = this.rows;
            int i = 0;
            int d = 0;
            while (i < rows) {
                byte cols = this.columns;
                while (d < cols) {
                    float left = d * this.cellWidth;
                    float top = i * this.cellHeight;
                    cellRect.set(left + f, top + f, (d + 1) * this.cellWidth - f, (i + 1) * this.cellHeight - f);
                    int idx = (i * this.columns) + d;
                    boolean[] data          = this.boxes;
                    int        backgroundColor = -15657958;
                    // Filled cells are drawn in a different fill colour.
                    if (data[idx]) {
                        backgroundColor = -15303308;
                    }

                    getFill().setColor(backgroundColor);
                    canvas.drawRoundRect(this.cellRect, point2, point2, getFill());
                    d++;
                }
                d = 0;
                i++;
            }
            this.layoutPanel(this.backHintVisible, 58.0f, this.buttonRect);
            this.drawPanel(canvas, this.buttonRect);

            TextPaint panelText = this.titlePaint;
            float col0 = buttonRect.left + this.density * 14.0f;
            float params1 = buttonRect.top + this.density * 10.0f - panelText.ascent();
            canvas.drawText(String.valueOf(this.filledCount), col0, params1, panelText);
            // Drawn just after the measured width of the count, on the same baseline.
            String filledCountString = "  of " + this.boxes.length + " boxes";
            canvas.drawText(filledCountString, col0 + panelText.measureText(String.valueOf(this.filledCount)), params1, this.subPaint);
            // A pending back hint takes priority; otherwise the wording depends on whether earlier
            // progress was restored.
            canvas.drawText(this.getBackHint() ?
                    "Swipe back again to finish" :
                    this.previousSnapshot != null ? "Drag over the boxes left" : "Drag over every box",
                    col0, params1 + this.density * 19.0f, this.getBackHint() ? this.hintPaint : this.subPaint);
            // onTouchEvent hit-tests against the same finishRect object passed here.
            this.drawPill(canvas, "Finish", this.buttonRect, this.finishRect);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (width > 0 && height > 0) {
            // Wide views get 12 columns and others get 8, and rows are chosen so cells are close
            // to square. With 8 columns on a 1080×2340 view, cells are 135 wide, giving
            // round(17.33) = 17 rows and 136 boxes.
            byte cols = width / this.getD() >= 600.0f ? (byte) 12 : (byte) 8;
            int rows = Math.max(1, DeviceDiagnostics.roundToInt(height / ((double) width / cols)));
            // The grid is rebuilt only when its shape changes, so resizing to the same shape keeps
            // progress.
            if (cols != this.columns || rows != this.rows) {
                this.columns = cols;
                this.rows = rows;
                int data = cols * rows;
                this.boxes = new boolean[data];
                // An earlier Grid restores progress only when its shape matches. All cells start
                // filled and its missed cells are then cleared, skipping any that are out of
                // range.
                if (this.previousSnapshot != null && this.previousSnapshot.cols == cols && this.previousSnapshot.rows == rows) {
                    Arrays.fill(this.boxes, 0, data, true);
                    List<Pair> missed = (List<Pair>) this.previousSnapshot.missed;
                    for (final Pair touch : missed) {
                        int x = ((Number) touch.first).intValue();
                        int y = ((Number) touch.second).intValue();
                        if (x >= 0 && x < this.columns && y >= 0 && y < rows) {
                            this.boxes[y * this.columns + x] = false;
                        }
                    }
                }
                boolean[] filled = this.boxes;
                int count = 0;
                for (boolean box : filled) {
                    if (box) {
                        ++count;
                    }
                }
                this.filledCount = count;
            }
            // Cell size is recomputed on every resize; because rows are rounded, cells are not
            // exactly square.
            this.cellWidth = width / (float) this.columns;
            this.cellHeight = height / (float) this.rows;
        }
    }
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        if (!this.finished && this.boxes.length != 0) {
            int origFilledCount    = filledCount;
            boolean origBackHintVisible = backHintVisible;
            switch (event.getActionMasked()) {
                // Action codes follow MotionEvent: 0 down, 5 pointer down, 1 up, 2 move, 3 cancel,
                // 6 pointer up.
                case 0:
                case 5: {
                    int pointerIdx = event.getActionIndex();
                    float x = event.getX(pointerIdx);
                    float y = event.getY(pointerIdx);
                    // A first finger landing on Finish is held back as a possible tap and marks
                    // nothing yet.
                    if (event.getActionMasked() == 0 && finishRect.contains(x, y)) {
                        dragging = true;
                        downX = x;
                        downY = y;
                    } else {
                        // Any other press turns a pending Finish tap into normal drawing from the
                        // original down point. That drawing is tracked under the id of the pointer
                        // at index 0.
                        if (dragging) {
                            dragging = false;
                            pointerPaths.put(event.getPointerId(0), new PointF(downX, downY));
                            markBoxAt(downX, downY);
                        }
                        pointerPaths.put(event.getPointerId(pointerIdx), new PointF(x, y));
                        markBoxAt(x, y);
                        toggleBackHintAt(y);
                    }
                    break;
                }
                case 1:
                    pointerPaths.clear();
                    // Releasing a tap that is still pending on Finish ends the test at once,
                    // reporting the cells missed so far.
                    if (dragging) {
                        dragging = false;
                        if (!this.finished && this.boxes.length != 0) {
                            this.finished = true;
                            this.listener.onGridFinished(snapshot());
                        }
                        return true;
                    }
                    break;
                case 2: {
                    // Moving past the slop cancels the Finish tap and starts drawing from the down
                    // point.
                    if (dragging && (Math.abs(event.getX() - downX) > getSlop() || Math.abs(event.getY() - downY) > getSlop())) {
                        dragging = false;
                        pointerPaths.put(event.getPointerId(0), new PointF(downX, downY));
                        markBoxAt(downX, downY);
                    }

                    int activePointerCount = event.getPointerCount();
                    // Historical samples are replayed before the current one, so the whole path
                    // between events gets marked.
                    for (int pointerIdx = 0; pointerIdx < activePointerCount; pointerIdx++) {
                        PointF prevXYPosition = (PointF) this.pointerPaths.get(event.getPointerId(pointerIdx));
                        if (prevXYPosition != null) {
                            int historySize = event.getHistorySize();
                            for (int l = 0; l < historySize; l++) {
                                interpolateTo(prevXYPosition, event.getHistoricalX(pointerIdx, l), event.getHistoricalY(pointerIdx, l));
                            }
                            interpolateTo(prevXYPosition, event.getX(pointerIdx), event.getY(pointerIdx));
                            toggleBackHintAt(prevXYPosition.y);
                        }
                    }
                    break;
                }
                case 3:
                    this.pointerPaths.clear();
                    this.dragging = false;
                    break;
                case 6:
                    // Only the lifted pointer's path is dropped, and other pointers keep drawing.
                    this.pointerPaths.remove(event.getPointerId(event.getActionIndex()));
                    break;
            }
            // The view redraws only when the count or the hint flag changed.
            if (this.filledCount != origFilledCount || this.backHintVisible != origBackHintVisible) {
                invalidate();
            }

            // finished is set before posting, so the delayed ReportRunnable (mode 4) is posted
            // only once. After that, touches are ignored but still consumed.
            if (this.filledCount == this.boxes.length && !this.finished) {
                this.finished = true;
                this.postDelayed(new ReportRunnable(this, (byte) 4), 350L);
            }
        }
        // Returning true in every case keeps the view receiving the rest of each gesture.
        return true;
    }
}
