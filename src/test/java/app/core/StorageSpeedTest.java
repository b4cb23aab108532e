/*
 * Checks what StorageSpeedActivity shows for a saved result. screen() stores a comma-separated
 * result under "last" in the "storagespeed" preferences, starts the activity, and returns its text
 * for the assertions.
 */
package app.core;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.bravara.fpsmeter.tools.StorageSpeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The storage speed class and figures shown from the saved result. */
@RunWith(RobolectricTestRunner.class)
public class StorageSpeedTest {
    static String screen(String saved) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the result is saved before setup() runs the activity's
        // creation and it reads the preferences.
        app.getSharedPreferences("storagespeed", 0).edit().putString("last", saved).commit();
        StorageSpeedActivity a = Robolectric.buildActivity(StorageSpeedActivity.class).setup().get();
        return NetworkStatsTest.texts(a.root);
    }

    @Test
    public void savedResultGivesClassAndFourFigures() {
        String shown = screen("1500.0,800.0,25600.0,5120.0,1");
        assertTrue(shown, shown.contains("UFS 3 class"));
        assertTrue(shown, shown.contains("1,500 MB/s"));
        assertTrue(shown, shown.contains("800 MB/s"));
        // The expected figures pair 25,600 IOPS with 100 MB/s and 5,120 IOPS with 20 MB/s, which
        // is 256 operations per MB/s in both.
        assertTrue(shown, shown.contains("100 MB/s · 25,600 IOPS"));
        assertTrue(shown, shown.contains("20 MB/s · 5,120 IOPS"));
        // Reads from memory (not direct, 8000 MB/s and over) are graded by the writes instead.
        assertTrue(screen("9000.0,300.0,1000.0,1000.0,0").contains("UFS 2 class"));
    }
}
