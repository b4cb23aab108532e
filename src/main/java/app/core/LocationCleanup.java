/*
 * Undoes the GPS check's registrations when invoked: it unregisters the GNSS status callback and
 * removes the location listener from the LocationManager it was given.
 */
package app.core;

import android.location.LocationManager;

import com.bravara.fpsmeter.check.CheckStepActivity;

/** Cleanup of the GPS check: stops the satellite status and the location updates. */
public final class LocationCleanup implements Action {
    public final CheckStepActivity activity;
    public final LocationManager manager;
    public final GnssStatusListener gnss;
    public final StepLocationListener location;

    public LocationCleanup(CheckStepActivity activity, LocationManager manager, GnssStatusListener gnss, StepLocationListener location) {
        this.activity = activity;
        this.manager = manager;
        this.gnss = gnss;
        this.location = location;
    }

    @Override
    public final Object invoke() {
        manager.unregisterGnssStatusCallback(gnss);
        manager.removeUpdates(location);
        // The unit value is returned because this action has no result of its own.
        return UnitValue.INSTANCE;
    }
}
