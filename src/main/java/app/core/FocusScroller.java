/*
 * Watches focus changes across a view tree. When an attached EditText gains focus, it posts three
 * ScrollTask runs on the ScrollView, at 300, 700 and 1200 ms.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Keeps the focused field in view by scrolling a few times after it gains focus.
 */
public final class FocusScroller implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final ScrollView scroll;
    public final CompareDialog form;

    public FocusScroller(ScrollView scroll, CompareDialog form) {
        super();
        this.scroll = scroll;
        this.form = form;
    }

    @Override
    public void onGlobalFocusChanged(View old, View current) {
        // Focus moving to a non-text view, or to a field that is not attached to a window,
        // schedules nothing.
        if (!(current instanceof EditText && ((EditText) current).isAttachedToWindow())) {
            return;
        }
        // Each delay counts from this focus change, not from the previous post, so the three runs
        // overlap nothing and land at fixed times.
        long[] times = {300L, 700L, 1200L};
        ScrollView scrollView = this.scroll;
        CompareDialog form = this.form;
        for (int i = 0; i < 3; i++) {
            long time = times[i];
            scrollView.postDelayed(new ScrollTask(form, scrollView, (byte) 1), time);
        }
    }
}
