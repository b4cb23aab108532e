/*
 * Applies one scroll adjustment from a CompareDialog to a ScrollView when run. Mode 0 scrolls the
 * focused view into place, and any other mode adjusts for the keyboard.
 */
package app.core;

import android.widget.ScrollView;

public final class ScrollTask implements Runnable {
    public final byte mode;
    public final CompareDialog target;
    public final ScrollView scrollView;

    public ScrollTask(CompareDialog target, ScrollView scrollView, byte mode) {
        this.mode = mode;
        this.target = target;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        ScrollView scrollView = this.scrollView;
        CompareDialog target = this.target;
        switch (mode) {
            case 0:
                target.scrollFocusIntoView(scrollView);
                break;
            case 1:
                target.adjustForKeyboard(scrollView);
                break;
            // Modes other than 0 and 1 behave exactly like mode 1.
            default:
                target.adjustForKeyboard(scrollView);
                break;
        }
    }
}
