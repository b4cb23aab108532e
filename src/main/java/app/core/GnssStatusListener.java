package app.core;

import android.location.GnssStatus;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * The GPS check. Counts the satellites heard with a signal (cn0 above 0), keeps the most seen in
 * box.count for the answer text, and passes the check at 4, enough for a position fix.
 */
public final class GnssStatusListener extends GnssStatus.Callback {
    public final BooleanBox box;
    public final CheckStepActivity activity;

    public GnssStatusListener(BooleanBox box, CheckStepActivity activity) {
        this.box = box;
        this.activity = activity;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        int heard = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.getCn0DbHz(i) > 0.0f) {
                heard++;
            }
        }
        box.count = Math.max(box.count, heard);
        TextView text = activity.statusText;
        if (text != null) {
            text.setText("Hears " + heard + " satellites");
        }
        if (heard >= 4) {
            activity.finishWith("Hears " + heard + " satellites", "Hears " + heard + " satellites");
        }
    }
}
