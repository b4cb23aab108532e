/*
 * Checks the battery and throttling figures in `PhoneChecks` and `DeviceDiagnostics` on small
 * hand-built sample lists whose expected values can be worked out by hand.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The battery and throttling figures the result screens and saved runs rest on. */
public final class BatteryMathsTest {

    /**
     * Only time, level and current vary; the third argument is fixed at 30.0 and the fourth is
     * null.
     */
    static BatterySample s(int sec, int level, Double mA) {
        return new BatterySample(sec, level, 30.0, null, mA);
    }

    @Test
    public void capacityIsTheChargeThatWentInOverThePercentGained() {
        // 2000 mA for a quarter hour is 500 mAh, and it filled 10% of the battery: 5000 mAh.
        List samples = Arrays.asList(s(0, 50, 2000.0), s(450, 55, -2000.0), s(900, 60, 2000.0));
        assertEquals(5000.0, PhoneChecks.estimateBatteryMah(samples).doubleValue(), 0.5);
        // Without any current reading there is no charge to add up, so the result is null.
        assertNull(PhoneChecks.estimateBatteryMah(Arrays.asList(s(0, 50, null), s(900, 60, null))));
    }

    @Test
    public void fullChargeTimeRunsFromTheLastSampleAt20ToTheFirstAt80() {
        List samples = Arrays.asList(s(0, 15, null), s(300, 20, null), s(600, 50, null), s(2700, 80, null), s(2800, 81, null));
        // The last sample at 20% is at 300 s and the first at 80% is at 2700 s: 2700 − 300 = 2400.
        // A run that never reaches 80% gives null.
        assertEquals(Integer.valueOf(2400), PhoneChecks.findCoolDownSeconds(samples));
        assertNull(PhoneChecks.findCoolDownSeconds(Arrays.asList(s(0, 20, null), s(600, 79, null))));
    }

    @Test
    public void bypassVerdictFollowsTheLevelThenTheCurrent() {
        // A flat level with a low current means bypass works, while a high current makes it
        // unclear; a rising or falling level wins over the current, and a 50 s span is too short
        // for any verdict.
        assertEquals(ChargeState.WORKS, PhoneChecks.classifyBatteryTest(Arrays.asList(s(0, 60, 40.0), s(600, 60, 60.0))));
        assertEquals(ChargeState.UNCLEAR, PhoneChecks.classifyBatteryTest(Arrays.asList(s(0, 60, 800.0), s(600, 60, 900.0))));
        assertEquals(ChargeState.CHARGING, PhoneChecks.classifyBatteryTest(Arrays.asList(s(0, 60, 40.0), s(600, 62, 40.0))));
        assertEquals(ChargeState.DRAINING, PhoneChecks.classifyBatteryTest(Arrays.asList(s(0, 60, 40.0), s(600, 58, 40.0))));
        assertNull(PhoneChecks.classifyBatteryTest(Arrays.asList(s(0, 60, 40.0), s(50, 58, 40.0))));
    }

    @Test
    public void drainAndSlopeNeedAMinute() {
        List samples = Arrays.asList(s(0, 80, null), s(900, 77, null), s(1800, 74, null));
        // A 6-point fall over 1800 s (half an hour) is 12 per hour; over 30 minutes it is −0.2 per
        // minute. A 59 s span is under a minute and gives null.
        assertEquals(12.0, PhoneChecks.drainPerHour(samples), 1e-9);
        assertEquals(-0.2, PhoneChecks.slopeOf(samples), 1e-9);
        assertNull(PhoneChecks.drainPerHour(Arrays.asList(s(0, 80, null), s(59, 79, null))));
    }

    @Test
    public void throttleFiguresArePercentOfTheTopRate() {
        ArrayList<ThermalSample> samples = new ArrayList<>();
        double[] rates = {1000, 950, 800, 700, 720, 740};
        for (int i = 0; i < rates.length; i++) {
            samples.add(new ThermalSample(10 * (i + 1), rates[i], 35.0, 0));
        }
        // Each rate is divided by the top rate of 1000: for example, 950 becomes 95.
        assertEquals(Arrays.asList(100, 95, 80, 70, 72, 74), DeviceDiagnostics.toPercentages(samples));
        assertEquals(Integer.valueOf(70), DeviceDiagnostics.minPercentage(samples));
        // The kept figure is the last 30 s (three samples): (70 + 72 + 74) / 3.
        assertEquals(Integer.valueOf(72), DeviceDiagnostics.recentScore(samples));
    }
}
