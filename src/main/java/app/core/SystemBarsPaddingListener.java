/*
 * Pads a view by the system-bar insets so its content stays clear of the status and navigation
 * bars, then returns the insets unchanged so they are not consumed. WindowInsets.Type needs API
 * level 30 or later.
 */
package app.core;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

public final class SystemBarsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final byte variant;

    public SystemBarsPaddingListener(byte variant) {
        this.variant = variant;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // All three branches do the same thing; variant only chooses which one runs.
        switch (this.variant) {
            case 0: {
                Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
                // setPadding replaces all four padding values, so any padding set on v before this
                // is lost.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            }
            case 1: {
                Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            }
            default: {
                Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            }
        }
    }
}
