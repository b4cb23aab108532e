/*
 * Adapts a compound button's checked-state change into a call on a Transformer, passing the new
 * checked value as its argument.
 */
package app.core;

import android.widget.CompoundButton;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses a branch in onCheckedChanged, but every value, 0 or otherwise, hands isChecked to
     * the callback in the same way.
     */
    public final byte kind;
    public final Transformer callback;

    public CheckedChangeListener(Transformer callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        byte kind = this.kind;
        Transformer callback = this.callback;
        switch (kind) {
            case 0:
                {
                    callback.apply(isChecked);
                    return;
                }
            default:
                {
                    callback.apply(isChecked);
                    return;
                }
        }
    }
}
