package app.core;

import android.view.View;

/**
 * Runs the sheet's keyboard task whenever the sheet's scroll view is laid out again with another
 * height (the keyboard opening or closing), so the focused field stays visible.
 */
public final class LayoutListener implements View.OnLayoutChangeListener {
    public final Runnable task;

    public LayoutListener(Runnable task) {
        this.task = task;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            view.post(task);
        }
    }
}
