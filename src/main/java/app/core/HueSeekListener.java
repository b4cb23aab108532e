/*
 * Turns user drags on a hue seek bar into an overlay colour. The progress value becomes the hue,
 * the bar is tinted with the resulting colour, and the activity's style is replaced by a copy that
 * carries that colour.
 */
package app.core;

import android.graphics.Color;
import android.widget.SeekBar;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class HueSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final OverlaySettingsActivity activity;

    public HueSeekListener(OverlaySettingsActivity overlaySettingsActivity) {
        this.activity = overlaySettingsActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only changes made by the user are handled, so setting the progress from code does not
        // rewrite the style.
        if (z) {
            float f = (float) i;
            // Saturation and value are fixed at 0.75 and 0.8; a progress of 120 gives hue 120, a
            // green.
            int HSVToColor = Color.HSVToColor(new float[]{f, 0.75f, 0.8f});
            seekBar.getProgressDrawable().setTint(HSVToColor);
            OverlaySettingsActivity overlaySettingsActivity = this.activity;
            overlaySettingsActivity.applyStyle(OverlayStyle.copy(overlaySettingsActivity.style, (LayoutMode) null, 0.0f, HSVToColor, 0, false, false, false, false, false, 507));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
