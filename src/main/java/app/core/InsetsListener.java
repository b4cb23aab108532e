/*
 * Applies window insets in one of three ways picked by kind, with target holding the object each
 * way needs. Kind 0 pads the view for the side and top system bars and gives the bottom inset to a
 * separate bottom bar. Kind 1 gives a test screen fixed padding plus part of the gesture area. Any
 * other kind reschedules a scroll task. Every branch returns the insets unchanged.
 */
package app.core;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final byte kind;
    public final Object target;

    public InsetsListener(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.kind) {
            case 0: {
                LinearLayout bottomBar = (LinearLayout) this.target;
                Insets bars = windowInsets.getInsets(WindowInsets.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, 0);
                // The bottom inset goes to the bottom bar as padding, so the bar rather than the
                // content is kept clear of the navigation area.
                bottomBar.setPadding(0, 0, 0, bars.bottom);
                return windowInsets;
            }
            case 1: {
                ScreenTestActivity activity = (ScreenTestActivity) this.target;
                Integer sidePadding = 18;
                CompareDialog ui = activity.ui;
                if (ui != null) {
                    int left = ui.dp(sidePadding);
                    CompareDialog ui2 = activity.ui;
                    if (ui2 != null) {
                        int top = ui2.dp(12);
                        CompareDialog ui3 = activity.ui;
                        if (ui3 != null) {
                            int right = ui3.dp(sidePadding);
                            CompareDialog ui4 = activity.ui;
                            if (ui4 != null) {
                                int bottom = ui4.dp(22);
                                view.setPadding(left, top, right,
                                        windowInsets.getInsets(WindowInsets.Type.mandatorySystemGestures()).bottom / 2 + bottom);
                                return windowInsets;
                            }
                        }
                    }
                }
                // Reached when the activity's ui has not been set; each dp call reads it again.
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            }
            default:
                view.getClass();
                windowInsets.getClass();
                // Debounce: reschedule the task whenever insets change
                view.removeCallbacks((ScrollTask) this.target);
                // Removing first means a burst of inset changes runs the task once, 120 ms after
                // the last change.
                view.postDelayed((ScrollTask) this.target, 120L);
                return windowInsets;
        }
    }
}
