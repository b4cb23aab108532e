/*
 * Relays each sensor event unchanged to the Transformer given at construction through apply2;
 * accuracy changes are ignored, so the Transformer only ever sees readings.
 */
package app.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Hands each sensor reading of a check to its Transformer. */
public final class SensorForwarder implements SensorEventListener {
    public final Transformer listener;

    public SensorForwarder(Transformer listener) {
        this.listener = listener;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        listener.apply2(event);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
