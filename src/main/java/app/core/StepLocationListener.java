package app.core;

import android.location.Location;
import android.location.LocationListener;

/**
 * Location updates are requested only so the GPS receiver switches on and the satellite status
 * flows; the positions themselves are not used.
 */
public final class StepLocationListener implements LocationListener {
    @Override
    public final void onLocationChanged(Location location) {
    }
}
