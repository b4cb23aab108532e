/*
 * Checks SignalActivity before and after READ_PHONE_STATE is granted. Without the permission the
 * page shows an Allow prompt. After granting it, two active subscriptions are set in the
 * SubscriptionManager shadow. Each has its own TelephonyManager, built by sim with an operator
 * name and an LTE SignalStrength from lte. refreshSignals is called by hand to reread the
 * readings, and the page text is read through NetworkStatsTest.texts.
 */
package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.bravara.fpsmeter.tools.SignalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** The signal page: the permission prompt, then one card per SIM and the stronger one named. */
@RunWith(RobolectricTestRunner.class)
public class SignalPerSimTest {
    static TelephonyManager sim(String operator, SignalStrength strength) {
        // Shadow.newInstanceOf creates the TelephonyManager without its real constructor, so the
        // shadow can set each SIM's name and strength.
        TelephonyManager tm = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName(operator);
        shadowOf(tm).setSignalStrength(strength);
        return tm;
    }

    /**
     * Only the LTE part carries a reading, and the other technologies use their default
     * constructors. The arguments follow CellSignalStrengthLte's order: rssi, rsrp, rsrq, rssnr,
     * cqi, timing advance. Integer.MAX_VALUE is the platform's value for unavailable.
     */
    static SignalStrength lte(int rsrp) {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-60, rsrp, -10, 100, Integer.MAX_VALUE, Integer.MAX_VALUE), new CellSignalStrengthNr());
    }

    @Test
    public void asksFirstThenNamesTheStrongerSim() {
        Application app = RuntimeEnvironment.getApplication();
        SignalActivity page = Robolectric.buildActivity(SignalActivity.class).setup().get();
        String shown = NetworkStatsTest.texts(page.root);
        // The Allow prompt must show while the permission is still missing.
        assertTrue(shown, shown.contains("Allow"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        shadowOf(sm).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Globe").buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Smart").buildSubscriptionInfo());
        // Subscription 1, in slot 0, is the default data one, which the "SIM 1 · mobile data" card
        // reflects.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Globe reads -112 dBm and Smart -84 dBm. The less negative RSRP is stronger, so Smart is
        // named, and the two cards read Weak and Excellent.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, sim("Globe", lte(-112)));
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, sim("Smart", lte(-84)));

        page.refreshSignals();
        shown = NetworkStatsTest.texts(page.root);
        assertTrue(shown, shown.contains("Smart is stronger here"));
        assertTrue(shown, shown.contains("SIM 1 · mobile data"));
        assertTrue(shown, shown.contains("-112 dBm"));
        assertTrue(shown, shown.contains("-84 dBm"));
        assertTrue(shown, shown.contains("LTE · Weak"));
        assertTrue(shown, shown.contains("LTE · Excellent"));

        // The range since the page opened appears once a SIM's reading changes.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, sim("Smart", lte(-95)));
        page.refreshSignals();
        shown = NetworkStatsTest.texts(page.root);
        assertTrue(shown, shown.contains("Since this page opened: -95 to -84 dBm"));
    }
}
