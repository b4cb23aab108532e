/*
 * Samples battery, power, thermal and display state into one PowerSnapshot per sample() call. The
 * battery extras come from the last sticky BATTERY_CHANGED broadcast, and the current, charge
 * counter and capacity come from BatteryManager properties. Thermal data comes from PowerManager,
 * and the refresh rate comes from the default display. State kept between calls does two jobs: it
 * holds back the power estimate until the charging state has stopped changing, and it limits
 * headroom queries to one every two seconds.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;

public final class DeviceStatusReader {
    public Boolean lastCharging;
    /**
     * elapsedRealtime at which lastCharging last changed. Because lastCharging starts null, the
     * first sample always sets this.
     */
    public long chargingSinceMillis;
    public Float thermalHeadroom;
    /**
     * Wall-clock time of the last headroom query. Starting at 0 makes the first sample poll.
     */
    public long lastThermalPollMillis;
    public final Context context;
    public final BatteryManager batteryManager;
    public final PowerManager powerManager;
    public final DisplayManager displayManager;

    public DeviceStatusReader(Context context) {
        this.context = context;
        this.batteryManager = context.getSystemService(BatteryManager.class);
        this.powerManager = context.getSystemService(PowerManager.class);
        this.displayManager = context.getSystemService(DisplayManager.class);
    }

    public final PowerSnapshot sample() {
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // With a null receiver nothing is registered; the call only returns the current sticky
        // battery intent, which may be null.
        Intent intent = this.context.registerReceiver(null, filter);
        int status = -1;
        int temperature;
        int voltage;
        if (intent != null) {
            // Integer.MIN_VALUE marks a missing extra. The temperature is in tenths of a degree
            // Celsius.
            temperature = intent.getIntExtra("temperature", Integer.MIN_VALUE);
            voltage = intent.getIntExtra("voltage", Integer.MIN_VALUE);
            status = intent.getIntExtra("status", -1);
        } else {
            temperature = Integer.MIN_VALUE;
            voltage = Integer.MIN_VALUE;
        }

        // Status 2 is charging, 5 is full.
        boolean charging = status == 2 || status == 5;

        BatteryManager batteryManager = this.batteryManager;
        // Property 2 is BATTERY_PROPERTY_CURRENT_NOW. Long.MIN_VALUE means it is unsupported, and
        // a reading of 0 is also treated as no reading.
        long currentNow = batteryManager.getLongProperty(2);
        boolean hasCurrent = currentNow != Long.MIN_VALUE && currentNow != 0L;

        // A large charge counter means the device reports micro units.
        Boolean microUnits;
        // Property 1 is BATTERY_PROPERTY_CHARGE_COUNTER.
        if (batteryManager.getIntProperty(1) > 100000) {
            microUnits = Boolean.TRUE;
        } else {
            microUnits = null;
        }

        // The value is divided by 1000 when micro units are flagged or the magnitude exceeds
        // 20000. For example, 450000 becomes 450.0 mA and 850 stays 850.0.
        Double currentMilliAmps = !hasCurrent ? null
                : Double.valueOf(!PhoneChecks.objectsEqual(microUnits, Boolean.TRUE) && Math.abs(currentNow) <= 20000L
                ? currentNow
                : currentNow / 1000.0);

        Integer voltageMillivolts = voltage > 0 ? Integer.valueOf(voltage) : null;

        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The Boolean is compared with a possibly null field, so any change, including the first
        // call, restarts the stability timer.
        if (!Boolean.valueOf(charging).equals(this.lastCharging)) {
            this.lastCharging = charging;
            this.chargingSinceMillis = elapsedRealtime;
        }

        // Power is only estimated once the charging state has been stable for a while.
        Double power = elapsedRealtime - this.chargingSinceMillis >= 5000L && hasCurrent && voltageMillivolts != null
                ? AppUtils.powerWatts(currentNow, voltageMillivolts.intValue(), microUnits) : null;

        int capacity = batteryManager.getIntProperty(4);
        // Property 4 is BATTERY_PROPERTY_CAPACITY. Anything outside 0..100 becomes null.
        Integer batteryPercent = capacity >= 0 && capacity < 101 ? Integer.valueOf(capacity) : null;

        long currentTimeMillis = System.currentTimeMillis();
        PowerManager powerManager = this.powerManager;
        // Between polls the cached headroom is reused. The argument asks for a forecast 10 seconds
        // ahead, and NaN is stored as null.
        if (currentTimeMillis - this.lastThermalPollMillis >= 2000L) {
            this.lastThermalPollMillis = currentTimeMillis;
            float headroom = powerManager.getThermalHeadroom(10);
            this.thermalHeadroom = Float.isNaN(headroom) ? null : Float.valueOf(headroom);
        }

        // For example, 315 becomes 31.5 °C.
        Float temperatureCelsius = temperature != Integer.MIN_VALUE ? Float.valueOf(temperature / 10.0F) : null;
        Long current = hasCurrent ? Long.valueOf(currentNow) : null;
        int thermalStatus = powerManager.getCurrentThermalStatus();
        Float currentHeadroom = this.thermalHeadroom;
        Float refreshRate;
        Display display = this.displayManager.getDisplay(0);

        if (display != null) {
            refreshRate = display.getRefreshRate();
        } else {
            refreshRate = null;
        }

        return new PowerSnapshot(temperatureCelsius, voltageMillivolts, current, currentMilliAmps, power,
                batteryPercent, charging, thermalStatus, currentHeadroom, refreshRate);
    }
}
