/*
 * Handles touches on the floating overlay view. A press records the finger position, window
 * position and time; moving past the touch slop drags the window; release either saves the new
 * position or, for a quick tap, opens the service's control bar. Gesture state lives in the
 * mutable holders passed in, so the same holder objects must persist from down through move to up.
 * The service's paused flag is set during a drag and cleared on both up and cancel.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.bravara.fpsmeter.OverlayService;

import java.util.List;

public final class OverlayDragListener implements View.OnTouchListener {
    public final FloatValue downX;
    public final FloatValue downY;
    public final BooleanBox startX;
    public final WindowManager.LayoutParams layoutParams;
    public final BooleanBox startY;
    public final LongHolder downTime;
    public final Flag dragState;
    public final int slop;
    public final OverlayService service;
    public final FpsOverlayView view;

    public OverlayDragListener(FloatValue downX, FloatValue downY, BooleanBox startX, WindowManager.LayoutParams layoutParams, BooleanBox startY, LongHolder downTime, Flag dragState, int slop, OverlayService service, FpsOverlayView view) {
        this.downX = downX;
        this.downY = downY;
        this.startX = startX;
        this.layoutParams = layoutParams;
        this.startY = startY;
        this.downTime = downTime;
        this.dragState = dragState;
        this.slop = slop;
        this.service = service;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        FloatValue downX = this.downX;
        FloatValue downY = this.downY;
        BooleanBox startX = this.startX;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        BooleanBox startY = this.startY;
        LongHolder downTime = this.downTime;
        Flag dragState = this.dragState;
        int slop = this.slop;
        OverlayService service = this.service;
        FpsOverlayView view = this.view;
        boolean running = OverlayService.running;

        float dx;
        float dy;
        ViewManager viewManager;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX.value = e.getRawX();
                downY.value = e.getRawY();
                // The window position at press time is the base to which each move's total offset
                // is added, so moves never build on earlier rounded results.
                startX.value = layoutParams.x;
                startY.value = layoutParams.y;
                downTime.value = SystemClock.uptimeMillis();
                dragState.value = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dx = e.getRawX() - downX.value;
                dy = e.getRawY() - downY.value;
                // a drag starts once the finger passes the touch slop
                if (dragState.value || (dx * dx) + (dy * dy) > (slop * slop)) {
                    // Once set, the drag flag stays true for the rest of the gesture. For example,
                    // with slop 8, a move of dx 5, dy 6 (61 ≤ 64) does not drag, but dx 6, dy 6
                    // (72 > 64) does, and later moves then follow the finger even inside the slop.
                    dragState.value = true;
                    service.paused = true;
                    layoutParams.x = startX.value + (int) dx;
                    layoutParams.y = startY.value + (int) dy;
                    viewManager = service.wm;
                    if (viewManager == null) {
                        PhoneChecks.throwNotInitialized("wm");
                        throw null;
                    }
                    viewManager.updateViewLayout(view, layoutParams);
                    return true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                service.paused = false;
                // A finished drag saves x and y to the "overlay_style" preferences with apply,
                // which writes in the background, and it does not count as a tap.
                if (dragState.value) {
                    int x = layoutParams.x;
                    int y = layoutParams.y;
                    SharedPreferences sharedPreferences = service.getSharedPreferences("overlay_style", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putInt("x", x).putInt("y", y).apply();
                    return true;
                }
                // A press that never became a drag counts as a tap only if it is released within
                // 400 ms of the down event.
                if (SystemClock.uptimeMillis() - downTime.value < 400L) {
                    service.showControlBar();
                }
                return true;
            // A cancelled gesture only unpauses the service; the position reached so far is
            // neither saved nor reverted.
            case MotionEvent.ACTION_CANCEL:
                service.paused = false;
                return true;
        }
        // Every other action is also consumed, so touches never pass through to views underneath.
        return true;
    }

}
