/*
 * Turns a Boolean toggle value into an updated overlay style: the option code picks which of the
 * five boolean arguments of OverlayStyle.copy receives the new value while the other four are
 * passed false, the activity applies the resulting copy, and VARIANT_TWO is returned.
 */
package app.core;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class OverlaySwitchListener implements Transformer {
    public final byte option;
    public final OverlaySettingsActivity activity;

    public OverlaySwitchListener(OverlaySettingsActivity activity, byte option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public Object apply(Object value) {
        // A value that is not a Boolean throws ClassCastException here.
        Boolean enabled = (Boolean) value;
        switch (this.option) {
            // Any option outside 0 to 3 lands here and puts the value in the fourth boolean
            // argument, passing 383 as the last argument.
            default: {
                OverlaySettingsActivity activity = this.activity;
                activity.applyStyle(OverlayStyle.copy(activity.style, null, 0.0f, 0, 0, false, false,
                    false, enabled, false, 383));
                return UpdateManager.VARIANT_TWO;
            }

            // Option 1 sets the fifth boolean argument with 255.
            case 1: {
                OverlaySettingsActivity activity = this.activity;
                activity.applyStyle(OverlayStyle.copy(activity.style, null, 0.0f, 0, 0, false, false,
                    false, false, enabled, 255));
                return UpdateManager.VARIANT_TWO;
            }

            case 2: {
                OverlaySettingsActivity activity = this.activity;
                activity.applyStyle(OverlayStyle.copy(activity.style, null, 0.0f, 0, 0, false, enabled,
                    false, false, false, 479));
                return UpdateManager.VARIANT_TWO;
            }

            case 3: {
                OverlaySettingsActivity activity = this.activity;
                activity.applyStyle(OverlayStyle.copy(activity.style, null, 0.0f, 0, 0, false, false,
                    enabled, false, false, 447));
                return UpdateManager.VARIANT_TWO;
            }

            // Option 0 sets the first boolean argument and is the only case that also rebuilds the
            // UI.
            case 0: {
                OverlaySettingsActivity activity = this.activity;
                activity.applyStyle(OverlayStyle.copy(activity.style, null, 0.0f, 0, 0, enabled, false,
                    false, false, false, 495));
                // buildUi runs after applyStyle, so the rebuild happens once the new style is in
                // place.
                this.activity.buildUi();
                return UpdateManager.VARIANT_TWO;
            }
        }
    }
}
