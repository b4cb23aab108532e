package app.core;

import android.widget.LinearLayout;

import com.bravara.fpsmeter.MainActivity;

/**
 * MainActivity's Tests tab. The rows themselves are built by DocumentStorage in its tests-page
 * mode; this keeps that renderer and redraws it on each visit, so every row shows the latest
 * saved result.
 */
public final class TestsPage {
    public final MainActivity activity;
    public final ThemedViews ui;
    public final LinearLayout root;
    public final DocumentStorage page;

    public TestsPage(MainActivity activity, ThemedViews ui, LinearLayout root) {
        this.activity = activity;
        this.ui = ui;
        this.root = root;
        this.page = new DocumentStorage(activity, ui, root);
    }

    /** Rebuilds the tab from the saved results. */
    public final void refresh() {
        page.render();
    }
}
