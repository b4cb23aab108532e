/*
 * Feeds seek-bar moves into the overlay settings: kind 0 drives size and any other kind drives
 * opacity. Only moves made by the user count; each rewrites the label and passes
 * settings.applyStyle a style built by OverlayStyle.copy from the current one with the new value.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;

public final class OverlaySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final byte kind;
    public final TextView label;
    public final OverlaySettingsActivity settings;

    public OverlaySeekListener(TextView label, OverlaySettingsActivity settings, byte tag) {
        this.kind = tag;
        this.label = label;
        this.settings = settings;
    }

    @Override public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        switch (this.kind) {
            case 0:
                if (fromUser) {
                    // Size runs from 60% upwards
                    float scale = value / 100.0F + 0.6F;
                    this.label.setText("Size  " + (int) (100.0F * scale) + "%");
                    this.settings.applyStyle(OverlayStyle.copy(this.settings.style, null, scale, 0, 0,
                            false, false, false, false, false, 509));
                }
                return;
            default:
                if (fromUser) {
                    // The progress is used unscaled as the opacity percent, both in the label and
                    // in the style.
                    this.label.setText("Opacity  " + value + "%");
                    this.settings.applyStyle(OverlayStyle.copy(this.settings.style, null, 0.0F, 0, value,
                            false, false, false, false, false, 503));
                }
        }
    }

    /**
     * Touch start and stop do nothing beyond getClass, which throws a NullPointerException if
     * seekBar is null.
     */
    @Override public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                seekBar.getClass();
                return;
            default:
                seekBar.getClass();
        }
    }

    @Override public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                seekBar.getClass();
                return;
            default:
                seekBar.getClass();
        }
    }
}
