/*
 * Applies SensorEvents during a check step, updating DoubleValue holders shared with whoever built
 * the listener, then calling CheckStepActivity.updateTilt. The constructor fixes the mode: the
 * first sets 0 to track tilt, and the second sets 1 to track peak magnitude. The two modes pass
 * the holders to updateTilt in different argument positions. Both return
 * UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.hardware.SensorEvent;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class SensorRangeListener implements Transformer {
  public final byte mode;
  public final CheckStepActivity activity;
  public final DoubleValue maxRange;
  public final DoubleValue lastRange;
  public final DoubleValue minRange;
  public final boolean isPrimary;

  /**
   * Parameter order alone tells the two constructors apart; this one selects tilt mode 0.
   */
  public SensorRangeListener(DoubleValue minRange, DoubleValue maxRange, CheckStepActivity activity, boolean isPrimary, DoubleValue lastRange) {
    this.mode = 0;
    this.minRange = minRange;
    this.maxRange = maxRange;
    this.activity = activity;
    this.isPrimary = isPrimary;
    this.lastRange = lastRange;
  }

  /**
   * Selects magnitude mode 1.
   */
  public SensorRangeListener(DoubleValue minRange, DoubleValue maxRange, DoubleValue lastRange, CheckStepActivity activity, boolean isPrimary) {
    this.mode = 1;
    this.minRange = minRange;
    this.maxRange = maxRange;
    this.lastRange = lastRange;
    this.activity = activity;
    this.isPrimary = isPrimary;
  }

  public final Object apply2(Object input) {
    switch (this.mode) {
      case 1: {
        DoubleValue minRange = this.minRange;
        DoubleValue maxRange = this.maxRange;
        DoubleValue lastRange = this.lastRange;
        CheckStepActivity activity = this.activity;
        boolean isPrimary = this.isPrimary;
        int ignored = CheckStepActivity.defaultState;

        SensorEvent event = (SensorEvent) input;
        // Dereferences the event so that a null event fails here with a NullPointerException.
        event.getClass();
        // Peak magnitude of the sensor vector
        double previous = minRange.value;
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        // Vector length sqrt(x²+y²+z²), kept as the largest value seen so far; for example, values
        // 3, 4 and 0 give 5, which replaces minRange only if it is larger.
        minRange.value = Math.max(previous, Math.sqrt(z * z + (y * y + x * x)));
        // Here lastRange goes second and minRange last, the reverse of the tilt branch.
        CheckStepActivity.updateTilt(maxRange, lastRange, activity, isPrimary, minRange);
        return UpdateManager.VARIANT_TWO;
      }
      default: {
        DoubleValue minRange = this.minRange;
        DoubleValue maxRange = this.maxRange;
        DoubleValue lastRange = this.lastRange;
        CheckStepActivity activity = this.activity;
        boolean isPrimary = this.isPrimary;
        int ignored = CheckStepActivity.defaultState;

        SensorEvent event = (SensorEvent) input;
        event.getClass();

        // Tilt angle in degrees, tracked as a running min/max
        double x = event.values[0];
        double y = event.values[1];
        double z = event.values[2];
        // atan2 of y over the horizontal magnitude gives the y axis's angle above the x–z plane,
        // from -90 to 90 degrees; for example, y=1 with x=z=0 gives 90.
        double tilt = Math.toDegrees(Math.atan2(y, Math.sqrt(z * z + x * x)));
        // Both bounds only move outward, so the holders' starting values decide whether the first
        // reading is recorded.
        minRange.value = Math.min(minRange.value, tilt);
        maxRange.value = Math.max(maxRange.value, tilt);
        CheckStepActivity.updateTilt(maxRange, minRange, activity, isPrimary, lastRange);
        return UpdateManager.VARIANT_TWO;
      }
    }
  }
}
