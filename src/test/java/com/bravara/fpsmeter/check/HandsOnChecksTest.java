/*
 * Robolectric tests for the hands-on phone checks. A check step screen is opened by its "id"
 * extra, and each answer goes into one "hands" string in the "phonecheck" preferences, which the
 * tests parse back into a map of Result values. Tests that need hardware register shadow sensors,
 * cameras, a vibrator or location first, then feed events and idle the main looper so that delayed
 * saves run. Some tests call a check's body directly to get past the Pro gate. The storage test
 * swaps in a FileStore whose reads loop, to imitate a card that is smaller than it reports.
 */
package com.bravara.fpsmeter.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravara.fpsmeter.tests.ScreenTestActivity;

import app.core.CheckStepTask;
import app.core.DeviceDiagnostics;
import app.core.FileStore;
import app.core.MultiTouchView;
import app.core.Pair;
import app.core.ReportKeysKt;
import app.core.Result;
import app.core.StatusLevel;
import app.core.StorageWriteRunnable;
import app.core.StreamWriter;
import app.core.TouchGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Hands-on checks: an answer saved from a check, the Pro card, a sensor check passing by
 * itself, the fake-storage verdicts, the touch grid, multi-touch and the camera test's lenses.
 */
@RunWith(RobolectricTestRunner.class)
public final class HandsOnChecksTest {
    /**
     * The Robolectric application; the tests read the saved answers from its preferences and
     * register shadow hardware on its system services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only exact text matches count here, searched depth-first in child order; null is returned
     * when nothing matches.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The check is chosen by the "id" extra; setup runs the whole lifecycle, so the screen is laid
     * out when it is returned.
     */
    CheckStepActivity open(String id) {
        return Robolectric.buildActivity(CheckStepActivity.class,
                new Intent(app, CheckStepActivity.class).putExtra("id", id)).setup().get();
    }

    Result hands(String key) {
        // All answers sit in one saved string, which toMap turns into a map from check id to
        // Result.
        return (Result) ReportKeysKt.toMap(app.getSharedPreferences("phonecheck", 0).getString("hands", null)).get(key);
    }

    @Test
    public void answerIsSavedAndShownInTheChecker() {
        CheckStepActivity step = open("speakers");
        // "Both clear" saves OK with the text "Both sides clear" and finishes the step.
        find(step.getWindow().getDecorView(), "Both clear").performClick();
        assertEquals(new Result(StatusLevel.OK, "Both sides clear"), hands("speakers"));
        assertTrue(step.isFinishing());
        // Answering the same check again replaces the earlier answer.
        CheckStepActivity again = open("speakers");
        find(again.getWindow().getDecorView(), "Buzz or quiet").performClick();
        assertEquals(StatusLevel.PROBLEM, hands("speakers").state);
        PhoneCheckActivity list = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        // The checker list shows the saved answer's text, so the lookup uses the stored value
        // itself.
        assertNotNull(find(list.getWindow().getDecorView(), hands("speakers").value));
    }

    @Test
    public void wizardMovesOnToTheNextFreeCheck() {
        // With the wizard extra, the same step screen moves on after an answer instead of
        // finishing.
        CheckStepActivity step = Robolectric.buildActivity(CheckStepActivity.class,
                new Intent(app, CheckStepActivity.class).putExtra("id", "screen").putExtra("wizard", true)).setup().get();
        find(step.getWindow().getDecorView(), "Skip").performClick();
        assertEquals(StatusLevel.SKIPPED, hands("screen").state);
        // Without Pro only screen, refresh and speakers are offered; refresh is next.
        assertEquals("refresh", step.checkId);
        assertNotNull(find(step.getWindow().getDecorView(), "Refresh rate"));
        assertTrue(!step.isFinishing());
    }

    @Test
    public void proCheckShowsTheProCardAndSkipSaves() {
        // Vibration is behind Pro, so without Pro the screen shows the Pro card; Skip still saves
        // SKIPPED.
        CheckStepActivity step = open("vibration");
        View root = step.getWindow().getDecorView();
        assertNotNull(find(root, "The full inspection is in Pro"));
        find(root, "Skip").performClick();
        assertEquals(StatusLevel.SKIPPED, hands("vibration").state);
    }

    @Test
    public void motionCheckPassesByItselfAndStopsItsSensor() {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // Only an accelerometer is added and no gyroscope, which the saved verdict then notes.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        CheckStepActivity step = open("motion");
        // Behind the Pro gate: the check's own body.
        step.testMotion();
        // testMotion registers exactly one listener with the sensor manager.
        assertEquals(1, shadowOf(sm).getListeners().size());
        // Gravity on +y and then on -y is the phone turned over. The 1.3 s idle then lets the
        // delayed save run.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0f, 9.8f, 0f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0f, -9.8f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(new Result(StatusLevel.OK, "Accelerometer works (no gyroscope)"), hands("motion"));
        // Saving ran stopAll, which unregistered the sensor.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void checksWithoutTheirHardwareSaySo() {
        // No accelerometer: "Doesn't work" saves the missing sensor, not a generic failure.
        CheckStepActivity motion = open("motion");
        // No sensor is added in this test, so the shadow sensor manager has none to offer.
        motion.testMotion();
        find(motion.getWindow().getDecorView(), "Doesn't work").performClick();
        assertEquals(new Result(StatusLevel.PROBLEM, "No motion sensor"), hands("motion"));
        // No vibration motor: the answer says so.
        android.os.Vibrator vibrator = app.getSystemService(android.os.VibratorManager.class).getDefaultVibrator();
        // The default vibrator is shadowed to have no motor before the step is opened.
        shadowOf(vibrator).setHasVibrator(false);
        CheckStepActivity buzz = open("vibration");
        buzz.testVibration();
        find(buzz.getWindow().getDecorView(), "Strong").performClick();
        // Even the "Strong" answer is saved as OK with the text "No vibration motor".
        assertEquals(new Result(StatusLevel.OK, "No vibration motor"), hands("vibration"));
    }

    static android.location.GnssStatus satellites(int heard) {
        // Six GPS satellites (constellation 1 is GnssStatus.CONSTELLATION_GPS) with svids 1 to 6,
        // 45° elevation, 90° azimuth, ephemeris and almanac, none used in a fix. With heard = 3,
        // svids 1 to 3 get 30 dB-Hz and 4 to 6 get 0.
        android.location.GnssStatus.Builder b = new android.location.GnssStatus.Builder();
        for (int i = 1; i <= 6; i++) {
            // Only satellites with a signal (cn0 above 0) count as heard.
            b.addSatellite(1, i, i <= heard ? 30f : 0f, 45f, 90f, true, true, false, false, 0f, false, 0f);
        }
        return b.build();
    }

    @Test
    public void gpsCheckPassesAtFourSatellites() {
        // Fine location is granted before the step opens, so the GPS body can register its
        // callback.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckStepActivity step = open("gps");
        // The screen has its own context, so its LocationManager (and the shadow holding the
        // registered callbacks) is not the application's.
        LocationManager lm = step.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        // Behind the Pro gate: the GPS step itself.
        new CheckStepTask(step, (byte) 10).invoke();
        shadowOf(lm).simulateGnssStatus(satellites(3));
        // At three satellites only the status line changes; nothing is saved yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hears 3 satellites", step.statusText.getText().toString());
        shadowOf(lm).simulateGnssStatus(satellites(4));
        // A fourth heard satellite passes the check, and the 1.3 s idle lets its delayed save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(new Result(StatusLevel.OK, "Hears 4 satellites"), hands("gps"));
    }

    /** Blocks 4 MiB and up read back as the first 4 MiB again: a card that is smaller than it says. */
    static final class WrappingStore implements FileStore {
        /**
         * The real writer handles writes and clean-up; only reads are changed.
         */
        final StreamWriter files;
        final File dir;

        WrappingStore(File dir) {
            this.dir = dir;
            this.files = new StreamWriter(dir);
        }

        @Override public FileOutputStream openWrite(int i) throws FileNotFoundException { return files.openWrite(i); }
        @Override public void writeTo(OutputStream out) throws IOException { files.writeTo(out); }
        @Override public void clear() { files.clear(); }

        @Override public InputStream openRead(int i) throws FileNotFoundException {
            try {
                // Byte k of the file is read back from k mod 4 MiB (4 << 20 = 4,194,304). For
                // example, byte 5 MiB + 10 returns byte 1 MiB + 10, so every block past 4 MiB
                // repeats the first 4 MiB.
                byte[] all = Files.readAllBytes(new File(dir, StorageTestActivity.testFileName(i)).toPath());
                byte[] wrapped = new byte[all.length];
                int real = 4 << 20;
                for (int k = 0; k < all.length; k++) wrapped[k] = all[k % real];
                return new ByteArrayInputStream(wrapped);
            } catch (IOException e) {
                // The read failure is rethrown as FileNotFoundException, the only checked
                // exception openRead declares.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    @Test
    public void storageTestPassesAnHonestVolumeAndFlagsOneThatLoops() throws Exception {
        StorageTestActivity activity = Robolectric.buildActivity(StorageTestActivity.class).setup().get();
        File dir = new File(app.getFilesDir(), "storagetest");
        dir.mkdirs();
        // An 8 MiB volume keeps the write and read-back small.
        long usable = 8L << 20;
        // The worker path: the test, the clean-up, then the verdict saved for "This phone".
        new StorageWriteRunnable(activity, new StreamWriter(dir), usable, new Pair(64L << 20, usable), true).run();
        // Idling runs the verdict that the worker posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Result saved = DeviceDiagnostics.loadStorageTestResult(activity, true);
        assertEquals(StatusLevel.OK, saved.state);
        assertTrue(saved.value, saved.value.startsWith("Wrote and read back 8 MB with no errors"));
        // What the test wrote is deleted again.
        assertTrue(!new File(dir, StorageTestActivity.testFileName(0)).exists());

        dir.mkdirs();
        // Calling runTest directly with the looping store writes 8 MiB. The second 4 MiB comes
        // back as the first 4 MiB, so the error starts at 4 MB, matches data written at 0 MB, and
        // covers 4 MB.
        Result fake = activity.runTest(new WrappingStore(dir), usable, usable);
        assertEquals(StatusLevel.PROBLEM, fake.state);
        assertTrue(fake.value, fake.value.startsWith("Data came back wrong from 4 MB on (it came back as the data written at 0 MB: the storage loops around), 4 MB in all"));
    }

    /**
     * Builds one event with pointer ids 0 to n-1 at the given points; down time and event time are
     * both now. The action may carry a pointer index in its upper bits.
     */
    static MotionEvent touch(int action, float[][] points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    ScreenTestActivity screen(String test) {
        ScreenTestActivity activity = Robolectric.buildActivity(ScreenTestActivity.class,
                new Intent(app, ScreenTestActivity.class).putExtra("test", test)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void touchGridCompletesWhenEveryBoxIsDraggedOver() {
        ScreenTestActivity activity = screen("grid");
        TouchGridView grid = (TouchGridView) activity.frame.getChildAt(0);
        assertTrue(grid.boxes.length > 0);
        // One box's width and height; half of each is a box centre, which keeps every point inside
        // the grid.
        float cw = grid.getWidth() / (float) grid.columns;
        float ch = grid.getHeight() / (float) grid.rows;
        // One finger snakes along every row, from the bottom row up.
        grid.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{cw / 2, grid.getHeight() - ch / 2}}));
        for (int r = grid.rows - 1; r >= 0; r--) {
            // The bottom row goes rightward and the rows alternate. With three rows: row 2 goes
            // right, row 1 goes left and row 0 goes right.
            boolean rightward = (grid.rows - 1 - r) % 2 == 0;
            float y = r * ch + ch / 2;
            // The finger moves to the far end of row r, crossing every box in it.
            grid.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{rightward ? grid.getWidth() - cw / 2 : cw / 2, y}}));
            if (r > 0) {
                // The finger then steps straight up into the row above at the same end, which is
                // where that row's sweep begins.
                grid.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{rightward ? grid.getWidth() - cw / 2 : cw / 2, y - ch}}));
            }
        }
        // Idling gives the grid time to save its result once every box is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SharedPreferences tests = app.getSharedPreferences("tests", 0);
        assertTrue(tests.contains("gridAt"));
        // An empty missed list is what the grid saves when no box was missed.
        assertEquals("", tests.getString("gridMissed", null));
        assertNotNull(find(activity.getWindow().getDecorView(), "None missed"));
    }

    @Test
    public void multiTouchCountsFingersAndTheHold() {
        ScreenTestActivity activity = screen("multi");
        MultiTouchView view = (MultiTouchView) activity.frame.getChildAt(0);
        float[][] four = {{100, 400}, {200, 400}, {300, 400}, {400, 400}};
        // ACTION_POINTER_DOWN with pointer index 3 shifted into the index bits is the fourth
        // finger going down, with all four pointers in the event.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), four));
        assertEquals(4, view.maxFingers);
        // Holding the four fingers for 2.1 s is recorded as the claw hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(view.clawHeld);
        // Back twice ends the test with its result.
        activity.onBackPressed();
        activity.onBackPressed();
        SharedPreferences tests = app.getSharedPreferences("tests", 0);
        assertEquals(4, tests.getInt("multiFingers", 0));
        assertTrue(tests.getBoolean("multiClaw", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraTestShowsEachShadowLens() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // 4000 × 3000 = 12,000,000 pixels, which the label shows as "12 MP". The front camera is
        // given no size, so its label reads only "Front".
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        // Camera permission is granted before the build, so the screen can list and open the
        // lenses.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraTestActivity activity = Robolectric.buildActivity(CameraTestActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, "Back \u00b7 12 MP"));
        assertNotNull(find(root, "Front"));
        assertEquals(2, activity.cameras.size());

        // TextureView has no surface under Robolectric: hand it one, as drawing would.
        SurfaceTexture surface = new SurfaceTexture(0);
        // The surface is set by reflection so the TextureView reports one, and the listener is
        // then called as drawing would call it.
        ReflectionHelpers.setField(activity.texture, "mSurface", surface);
        activity.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 400, 300);
        // The camera handler's looper and the main looper are idled in turn, up to 20 times, until
        // the back lens reports ready.
        for (int i = 0; i < 20 && !"Back \u00b7 tap to focus".contentEquals(activity.status.getText()); i++) {
            shadowOf(activity.cameraHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Back \u00b7 tap to focus", activity.status.getText().toString());
        // The lens tried is recorded for the camera check.
        assertEquals("Back", app.getSharedPreferences("phonecheck", 0).getString("camtried", null));
        CheckStepActivity step = open("camera");
        // The camera check reads the "camtried" preference the camera test saved and shows it in
        // its status line.
        step.testCameras();
        assertTrue(step.statusText.getText().toString().contains("Tried: Back"));
    }
}
