/*
 * Hosts one hands-on phone check at a time. showCheck tears down the previous check and rebuilds a
 * toolbar, a body and a pair of answer buttons. It then either shows a Pro card or dispatches on
 * the check id to a builder that adds a header, a status card, notes and buttons. Each builder
 * sets yesAction and noAction, may set resumeAction for onResume and keyHandler for onKeyDown, and
 * registers every listener, receiver, timer or audio change it starts in cleanups, which stopAll
 * runs before the next check and in onDestroy. Automatic passes go through finishWith, and
 * saveResult stores answers under the "hands" preference.
 */
package com.bravara.fpsmeter.check;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import app.core.ReportTextSupplier;
import app.core.ReportKeysKt;
import app.core.RefreshRateCallback;
import app.core.OverlayView;
import app.core.LongHolder;
import app.core.CheckStepRunnable;
import app.core.SensorForwarder;
import app.core.DeviceDiagnostics;
import app.core.CancelCallback;
import app.core.PhoneChecks;
import app.core.ViewCallback;
import app.core.ListUtils;
import app.core.CollectionUtilsKt;
import app.core.Helpers;
import app.core.Transformer;
import app.core.SpeakerTestTask;
import app.core.TypedFormatter;
import app.core.StepSensorListener;
import app.core.ReceiverDispatcher;
import app.core.ClaimCheckClickListener;
import app.core.TestLauncherAction;
import app.core.AudioModeStep;
import app.core.Pair;
import app.core.ActionTask;
import app.core.NfcCheckTask;
import app.core.ClickHandler;
import app.core.NfcTagCallback;
import app.core.StringUtils;
import app.core.KeyHandler;
import app.core.Palette;
import app.core.UiTask;
import app.core.MediaHelpers;
import app.core.CoverTestCallback;
import app.core.EmptyList;
import app.core.ClaimSpec;
import app.core.ArrayUtils;
import app.core.CheckResultLabel;
import app.core.ItemDef;
import app.core.VerdictLabelProvider;
import app.core.DeviceFacts;
import app.core.RenderOptions;
import app.core.ColorStats;
import app.core.SensorRangeListener;
import app.core.EmptySet;
import app.core.VibrationTask;
import app.core.Result;
import app.core.Ghost;
import app.core.DeviceInfoUtils;
import app.core.NumberParser;
import app.core.ThemedViews;
import app.core.MarkerKind;
import app.core.Action;
import app.core.StatusLevel;
import app.core.Grid;
import app.core.MultiTouchTest;
import app.core.CheckStepTask;
import app.core.AudioDeviceListener;
import app.core.LicenseChecker;
import app.core.Flag;
import app.core.SwitchCallable;
import app.core.DelayedTask;
import app.core.DoubleValue;
import app.core.SharedLists;
import app.core.CheckResultText;
import app.core.FingerprintAuthCallback;
import app.core.FloatValue;
import app.core.Failure;
import app.core.ActionListener;
import app.core.BooleanBox;

public final class CheckStepActivity extends Activity {
    /**
     * Main-looper handler that every delayed step in this class goes through; stopAll clears all
     * of its callbacks at once, so anything posted here is dropped when the check changes or the
     * activity is destroyed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Teardown actions for the check on screen, appended as each listener, receiver, timer or
     * audio change is started; stopAll invokes them newest first and then empties the list.
     */
    public final ArrayList cleanups = new ArrayList<>();
    /**
     * Key of the check on screen: set from the "id" extra in onCreate, replaced by showCheck, and
     * used by saveResult as the key of the stored answer.
     */
    public String checkId;
    /**
     * True when the activity was started with the "wizard" extra; saveResult then opens the next
     * pending check instead of closing.
     */
    public boolean wizardMode;
    public ThemedViews ui;
    public Palette palette;
    public LinearLayout root;
    public LinearLayout body;
    /**
     * Latest status label. setStatus replaces it with a new view on every call and showCheck nulls
     * it, so every writer null-checks it first.
     */
    public TextView statusText;
    /**
     * Answer buttons rebuilt by each showCheck; setLabels renames them, and the listing and locked
     * pages hide or rewire them.
     */
    public TextView noText;
    public TextView yesText;
    /**
     * Answer payloads for the current check; showCheck swaps these initial markers for DEFAULT_YES
     * and DEFAULT_NO, and the check's builder or finishWith may replace them again.
     */
    public Action yesAction = MarkerKind.INITIAL_YES;
    public Action noAction = MarkerKind.INITIAL_NO;
    /**
     * Invoked on every onResume while set, so a check can react after the user comes back from
     * settings or from a launched test screen; showCheck clears it.
     */
    public Action resumeAction;
    /**
     * Set only by the buttons check; onKeyDown offers each key to it before the default handling.
     */
    public KeyHandler keyHandler;
    /**
     * Latch for finishWith, so an automatic pass is reported once per check; showCheck resets it.
     */
    public boolean finished;
    /**
     * The single track playTone keeps alive: a replaced track is stopped and released, and stopAll
     * releases the last one.
     */
    public AudioTrack toneTrack;
    /**
     * Guards saveResult against a second save while one is in progress; it is cleared when the
     * wizard moves on or when a permission is granted.
     */
    public boolean busy;

    /**
     * Zero marker; the three aliases below are compile-time constants equal to it.
     */
    public static final int INITIAL_STATE = 0;
    /** The helper classes read the same unused marker under these names. */
    public static final int defaultState = INITIAL_STATE;
    public static final int state = INITIAL_STATE;
    public static final int initMarker = INITIAL_STATE;

    /**
     * Scans the output devices (getDevices(2) is GET_DEVICES_OUTPUTS) for the first one whose type
     * is in deviceTypes. The touched flag records that a tone was already scheduled, so later
     * calls do nothing. The earphones check calls it once at start and also hands the same audio
     * manager, flag, activity and type set to its AudioDeviceListener.
     */
    public static final void checkEarphones(AudioManager audioManager, Flag touched, CheckStepActivity activity, Set deviceTypes) {
        AudioDeviceInfo audioDeviceInfo;
        AudioDeviceInfo[] audioDeviceInfoArr = audioManager.getDevices(2);
        int length = audioDeviceInfoArr.length;
        int i = 0;
        // Linear scan: it stops at the first match, or ends with audioDeviceInfo null when nothing
        // matches, which includes an empty device array.
        while (true) {
            if (i < length) {
                audioDeviceInfo = audioDeviceInfoArr[i];
                if (deviceTypes.contains(Integer.valueOf(audioDeviceInfo.getType()))) {
                    break;
                }
                i++;
            } else {
                audioDeviceInfo = null;
                break;
            }
        }
        boolean z = touched.value;
        // With no matching device, the status reads "No earphones yet" only while no tone has been
        // scheduled; after that, unplugging leaves the status as it was.
        if (audioDeviceInfo == null) {
            if (z) {
                return;
            }
            TextView textView = activity.statusText;
            if (textView != null) {
                textView.setText("No earphones yet");
                return;
            }
            return;
        }
        if (z) {
            return;
        }
        // The flag is set before scheduling, so a second device event arriving during the 2.2 s
        // wait cannot queue a second tone.
        touched.value = true;
        // Type 22 is AudioDeviceInfo.TYPE_USB_HEADSET; any other matching type is reported as the
        // jack.
        CharSequence concat = (audioDeviceInfo.getType() == 22 ? "USB-C earphones" : "Earphones in the jack").concat("\nPlaying a tone");
        TextView textView2 = activity.statusText;
        if (textView2 != null) {
            textView2.setText(concat);
        }
        // CheckStepTask variant 5 is scheduled 2.2 s later, so the message can be read first;
        // stopAll drops it if the check is left before then.
        activity.postDelayed(2200L, new CheckStepTask(activity, (byte) 5));
    }

    /**
     * Opens the system biometric prompt for the fingerprint check. The CancellationSignal is
     * wrapped in a cleanup, so stopAll can reach the running prompt when the check is left. The
     * Cancel button and the authentication callbacks run on the main executor, and
     * FingerprintAuthCallback gets the same resolved box that the Scan button holds.
     */
    public static final void startFingerprint(CheckStepActivity activity, BooleanBox resolved) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        activity.cleanups.add(new SwitchCallable(cancellationSignal, (byte) 3));
        new BiometricPrompt.Builder(activity).setTitle("Scan a finger").setSubtitle("Phone checker").setNegativeButton("Cancel", activity.getMainExecutor(), new CancelCallback()).build().authenticate(cancellationSignal, activity.getMainExecutor(), new FingerprintAuthCallback(activity, resolved));
    }

    /**
     * Redraws one line per button from the map and finishes the check once every value is true.
     * The LinkedHashMap's insertion order (volume up, volume down, power) fixes the line order. An
     * empty map counts as all pressed.
     */
    public static final void updateButtons(CheckStepActivity activity, LinkedHashMap pressed) {
        TextView textView = activity.statusText;
        if (textView != null) {
            Set entrySet = pressed.entrySet();
            textView.setText(ListUtils.joinToString(entrySet, "\n", new TypedFormatter((byte) 6), 30));
        }
        Collection values = pressed.values();
        boolean allPressed = true;
        if (!values.isEmpty()) {
            Iterator it = values.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Boolean b = (Boolean) it.next();
                if (!b.booleanValue()) {
                    allPressed = false;
                    break;
                }
            }
        }
        // Any button still false keeps the check waiting; the key handler and the screen-off
        // receiver call this again after each press.
        if (!allPressed) return;
        TextView textView2 = activity.statusText;
        CharSequence detail = textView2 != null ? textView2.getText() : null;
        // The pass text is the current button list plus a closing line, and the second argument
        // becomes the saved summary.
        activity.finishWith(detail + "\n\nAll buttons work", "Volume up, volume down and power work");
    }

    /**
     * Upper-cases only the first character using Locale.ROOT and leaves the rest as is: "oneplus"
     * gives "Oneplus" and "realme" gives "Realme". An empty string comes back unchanged. testMaker
     * uses it to turn Build.BRAND into the account name it shows.
     */
    public static String capitalize(String text) {
        if (text.length() > 0) {
            String first = String.valueOf(text.charAt(0)).toUpperCase(Locale.ROOT);
            text = first + text.substring(1);
        }
        return text;
    }

    /**
     * Runs on each accelerometer or magnetometer event once both arrays hold a reading. It turns
     * them into an azimuth, marks the 45° sector that azimuth falls in, shows the nearest compass
     * point and the progress, and passes the check once at least 7 of the 8 sectors have been
     * seen. A turn therefore need not cover every sector.
     */
    public static final void updateCompass(Flag hasGravity, Flag hasGeomagnetic, float[] gravity, float[] geomagnetic, boolean[] directions, CheckStepActivity activity) {
        if (hasGravity.value && hasGeomagnetic.value) {
            float[] rMatrix = new float[9];
            // getRotationMatrix returns false when the two readings can't give a rotation (for
            // example near free fall); that event is skipped.
            if (SensorManager.getRotationMatrix(rMatrix, null, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rMatrix, orientation);
                // getOrientation gives the azimuth in radians from -π to π; adding 360 and taking
                // the remainder maps it to 0–360, so -30° becomes 330°.
                double azimuth = (Math.toDegrees(orientation[0]) + 360.0) % 360.0;
                // The sector index floors azimuth/45, so 330° gives 7 (the 315–360 sector); the
                // clamp keeps it inside the 8-slot array.
                int directionIndex = PhoneChecks.clampInt((int) (azimuth / 45.0), 0, 7);
                directions[directionIndex] = true;
                List names = CollectionUtilsKt.listOf(new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"});
                TextView textView = activity.statusText;
                if (textView != null) {
                    // The label instead rounds to the nearest point by adding 22.5° first: 350°
                    // gives 372.5/45 = 8, and 8 % 8 = 0 gives "N", while the sector marked above
                    // is still 7.
                    Object label = names.get(((int) ((22.5d + azimuth) / 45.0)) % 8);
                    int degrees = DeviceDiagnostics.roundToInt(azimuth);
                    int filled = 0;
                    for (boolean seen : directions) {
                        if (seen) filled++;
                    }
                    textView.setText(label + " " + degrees + "°" + " · " + filled + " of 8 directions");
                }
                // Counted again here because the first count only runs when statusText exists, and
                // the pass test must not depend on it.
                int filled = 0;
                for (boolean seen : directions) {
                    if (seen) filled++;
                }
                if (filled < 7) return;
                TextView statusTextCounter = activity.statusText;
                CharSequence statusDetail = statusTextCounter != null ? statusTextCounter.getText() : null;
                activity.finishWith(statusDetail + "\nIt follows you around", "Points the right way as you turn");
            }
        }
    }

    /**
     * tilt is axisX minus axisY, clamped at 0, and is shown rounded; with a gyroscope the status
     * also shows rate. The check passes at 60° or more and, with a gyroscope, needs rate of at
     * least 2.0 as well: 70 − 5 = 65° with rate 1.4 keeps waiting, while rate 2.3 finishes.
     * Without a gyroscope, 65° alone passes.
     */
    public static final void updateTilt(DoubleValue axisX, DoubleValue axisY, CheckStepActivity activity, boolean gyro, DoubleValue rate) {
        double tilt = axisX.value - axisY.value;
        if (tilt < 0.0) tilt = 0.0;
        TextView textView = activity.statusText;
        if (textView != null) {
            // Locale.US keeps a '.' as the decimal point whatever the phone's language, for
            // example "turn 2.3 rad/s".
            String gyroPart = gyro ? Helpers.concatThree(" · turn ", String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(rate.value)}, 1)), " rad/s") : "";
            textView.setText("Tilt " + DeviceDiagnostics.roundToInt(tilt) + "°" + gyroPart);
        }
        if (tilt < 60.0) return;
        if (gyro && rate.value < 2.0) return;
        TextView textView2 = activity.statusText;
        CharSequence statusDetail = textView2 != null ? textView2.getText() : null;
        activity.finishWith(statusDetail + "\nBoth work", gyro ? "Accelerometer and gyroscope work" : "Accelerometer works (no gyroscope)");
    }

    /**
     * Warns first if stream 3 (STREAM_MUSIC) is below 40%, then starts SpeakerTestTask two seconds
     * later with a fresh resolved box. Both answers are fixed CheckResultText variants chosen by
     * the user after listening.
     */
    public final void testSpeakers() {
        addHeader("Listen to each speaker", "A tone plays from one side, then the other. A torn speaker buzzes or crackles as the tone rises.");
        checkVolume(3);
        setStatus("Starting…");
        BooleanBox resolved = new BooleanBox();
        postDelayed(2000L, new SpeakerTestTask(resolved, this));
        setLabels("Buzz or quiet", "Both clear");
        this.yesAction = new CheckResultText((byte) 22);
        this.noAction = new CheckResultText((byte) 23);
    }

    /**
     * The storage test itself runs on another screen. This page shows its saved result, offers to
     * start it, and shares one launched flag between the launch button (variant 3) and
     * resumeAction (variant 2), which runs each time the user returns. The answer labels follow
     * the saved state: OK shows "Real (tested)", PROBLEM shows "Fake or failing (tested)" and
     * "Real anyway", and anything else keeps the plain labels.
     */
    public final void testStorage() {
        String statusLabel;
        addHeader("Is the storage real?", "Fake phones say 512 GB or 1 TB but hold far less. The test fills the free space with known data, reads it all back, then deletes it. It takes 5 to 30 minutes; keep the screen on.");
        Result storageResult = DeviceDiagnostics.loadStorageTestResult(this, true);
        // A missing result and a result without a value both show "Not tested yet".
        if (storageResult == null || (statusLabel = storageResult.value) == null) {
            statusLabel = "Not tested yet";
        }
        setStatus(statusLabel);
        Flag launched = new Flag();
        this.resumeAction = new TestLauncherAction(launched, this, (byte) 2);
        // The button text only says "Test again" when some result was saved, whatever its state.
        addButton(storageResult == null ? "Run the storage test" : "Test again", new TestLauncherAction(launched, this, (byte) 3));
        setLabels("Fake or failing", "Real");
        this.yesAction = new VerdictLabelProvider(storageResult, (byte) 0);
        this.noAction = new VerdictLabelProvider(storageResult, (byte) 1);
        if ((storageResult != null ? storageResult.state : null) == StatusLevel.OK) {
            setLabels("Fake or failing", "Real (tested)");
        }
        if ((storageResult != null ? storageResult.state : null) == StatusLevel.PROBLEM) {
            setLabels("Fake or failing (tested)", "Real anyway");
        }
    }

    // Plays a 1.6 s stereo sweep rising from 300 Hz, faded in and out, on the chosen channels.
    public final AudioTrack playTone(boolean left, boolean right, int usage, double modulation) {
        // Any failure from here to play() is caught into a Failure and makes the method return
        // null, so callers must handle a missing track.
        Object created;
        try {
            int durationMs = 1600;
            // 44100 frames a second for 1600 ms gives 70560 frames; the array holds two shorts per
            // frame (left and right), 141120 values in all.
            int numFrames = 44100 * durationMs / 1000;
            short[] pcm = new short[numFrames * 2];
            double phase = 0.0;
            double ramp = 0.05;
            double baseHz = 300.0;
            double warbleHz = 2700.0;
            for (int i = 0; i < numFrames; i++) {
                double t = i / 44100.0;
                // The frequency climbs linearly from 300 Hz at t = 0 to 300 + 2700 = 3000 Hz at t
                // = 1.6 s.
                double freq = baseHz + warbleHz * t / 1.6;
                // The phase is accumulated per sample rather than computed as sin(2πft); with a
                // changing frequency the direct formula would bend the pitch, while the running
                // sum keeps the sweep smooth.
                phase += 6.283185307179586 * freq / 44100.0;
                // The envelope rises over the first 50 ms and falls over the last 50 ms, capped at
                // 1: at t = 0.025 s it is 0.5. This avoids clicks at the start and end.
                double env = Math.min(1.0, Math.min(t / ramp, (1.6 - t) / ramp));
                // modulation scales the loudness; 1.0 uses the full 16-bit range of ±32767.
                short value = (short) (Math.sin(phase) * modulation * env * 32767.0);
                // Interleaved stereo: even slots are left and odd slots are right, and a silenced
                // side gets zeros.
                pcm[i * 2] = left ? value : 0;
                pcm[i * 2 + 1] = right ? value : 0;
            }
            // Content type 4 is CONTENT_TYPE_SONIFICATION; the usage comes from the caller.
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(usage).setContentType(4).build();
            // Encoding 2 is ENCODING_PCM_16BIT and mask 12 is CHANNEL_OUT_STEREO (front left plus
            // front right), which matches the interleaved short array.
            AudioFormat format = new AudioFormat.Builder().setEncoding(2).setSampleRate(44100).setChannelMask(12).build();
            // Two bytes per 16-bit sample: 141120 × 2 = 282240 bytes, enough for the whole clip.
            int bufferBytes = pcm.length * 2;
            // Transfer mode 0 is MODE_STATIC: the whole clip is written into the buffer before
            // play(), so the sweep plays once from memory.
            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(format).setTransferMode(0).setBufferSizeInBytes(bufferBytes).build();
            created = track;
            track.write(pcm, 0, pcm.length);
            // The previous track is stopped (errors from a track that never started are ignored)
            // and released before the new one replaces it, so at most one tone plays.
            AudioTrack old = toneTrack;
            if (old != null) {
                try {
                    old.stop();
                } catch (Throwable th) {
                }
                old.release();
            }
            toneTrack = track;
            track.play();
        } catch (Throwable t6) {
            created = new Failure(t6);
        }
        return created instanceof Failure ? null : (AudioTrack) created;
    }

    /**
     * On Android 12 (S) and later the default vibrator comes from VibratorManager; older versions
     * use the Vibrator service directly. With no motor the status says so and the yes answer
     * becomes variant 12. The stop task is registered as a cleanup even when vibrator is null.
     */
    public final void testVibration() {
        addHeader("Feel the vibration", "Three short buzzes, then one long one. It should be strong and even, not rattling.");
        setStatus("Buzzing");
        Vibrator vibrator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vm = getSystemService(VibratorManager.class);
            if (vm != null) {
                vibrator = vm.getDefaultVibrator();
            } else {
                vibrator = null;
            }
        } else {
            vibrator = getSystemService(Vibrator.class);
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            // VibrationTask variant 0 is scheduled three seconds in, after the header has been
            // read.
            postDelayed(3000L, new VibrationTask(vibrator, (byte) 0));
            this.yesAction = new CheckResultLabel((byte) 13);
        } else {
            TextView textView = statusText;
            if (textView != null) {
                textView.setText("This phone has no vibration motor");
            }
            this.yesAction = new CheckResultLabel((byte) 12);
        }
        VibrationTask stopVibration = new VibrationTask(vibrator, (byte) 1);
        this.cleanups.add(stopVibration);
        setLabels("Weak or rattling", "Strong");
        this.noAction = new CheckResultLabel((byte) 14);
    }

    /**
     * Adds a note when the stream is below 40% of its maximum: 5 of 15 gives 500/15 = 33, so the
     * note appears, while 6 of 15 gives exactly 40 and no note. Integer division rounds down. The
     * max < 1 guard avoids dividing by zero on a stream that reports a maximum of 0.
     */
    public final void checkVolume(int stream) {
        AudioManager audio = getSystemService(AudioManager.class);
        int current = audio.getStreamVolume(stream);
        int max = audio.getStreamMaxVolume(stream);
        int pct = current * 100 / (max < 1 ? 1 : max);
        if (pct < 40) {
            addNote("The volume is low (" + pct + "%). Turn it up with the volume button first.");
        }
    }

    /**
     * Appends a full-width primary button with an 8 dp bottom margin to body. It needs the body
     * from showCheck and the ui from onCreate; throwNotInitialized raises if either is missing.
     */
    public final void addButton(String text, Action action) {
        ViewGroup viewGroup = this.body;
        if (viewGroup == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        TextView button = themedViews.makePrimaryButton(text, false, action);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        params.bottomMargin = themedViews2.toPx(8);
        viewGroup.addView(button, params);
    }

    // Stores this answer; in wizard mode moves on to the next open check, otherwise closes.
    public final void saveResult(StatusLevel state, String detail) {
        // Rejects a second save while one is running. When the activity closes the flag stays set,
        // so nothing more is saved.
        if (busy) return;
        busy = true;
        String checkId = this.checkId;
        ItemDef next = null;
        if (checkId == null) { PhoneChecks.throwNotInitialized("id"); throw null; }
        Result result = new Result(state, detail);
        // Although the editor is taken first, the map it writes is built from a fresh read of
        // "hands", so answers saved by other checks are kept.
        SharedPreferences.Editor edit = getSharedPreferences("phonecheck", Context.MODE_PRIVATE).edit();
        List checks = ReportKeysKt.checks;
        Map handMap = ReportKeysKt.toMap(getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("hands", null));
        Map updated;
        // An empty map becomes a one-entry map. Otherwise the entries are copied into a
        // LinkedHashMap, so the existing order is kept and answering the same check again replaces
        // its value in place.
        if (handMap.isEmpty()) {
            updated = Collections.singletonMap(checkId, result);
        } else {
            AbstractMap copy = new LinkedHashMap<>(handMap);
            copy.put(checkId, result);
            updated = copy;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the wizard read below already sees this answer.
        edit.putString("hands", ReportKeysKt.describeResults(updated)).apply();
        // Releases this check's sensors, tones, receivers and timers before anything else is
        // shown.
        stopAll();
        if (wizardMode) {
            Map handsBeforeMap = ReportKeysKt.toMap(getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("hands", null));
            Map autoMap = ReportKeysKt.toMap(getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("auto", null));
            // Manual answers go in first and automatic results are added over them with putAll, so
            // an automatic result wins for the same key. withDefaults and firstPending then pick
            // the next open check; the second argument is true only when the license signature is
            // valid and the app is unlocked.
            AbstractMap merged = new LinkedHashMap<>(handsBeforeMap);
            merged.putAll(autoMap);
            next = ReportKeysKt.firstPending(ReportKeysKt.withDefaults(merged), LicenseChecker.hasValidSignature(this) && PhoneChecks.isUnlocked(this));
        }
        // busy is cleared before showCheck so the next check can be saved. With nothing pending,
        // or outside wizard mode, the activity closes.
        if (next != null) {
            busy = false;
            showCheck(next.key);
            return;
        }
        finish();
    }

    /**
     * Null-safe, because the answer buttons only exist once showCheck has built them.
     */
    public final void setLabels(String noLabel, String yesLabel) {
        TextView textView = noText;
        if (textView != null) textView.setText(noLabel);
        TextView textView2 = yesText;
        if (textView2 != null) textView2.setText(yesLabel);
    }

    /**
     * Appends a centered 22 sp title (6 dp side and 22 dp top padding), then a 13.5 sp detail in
     * the secondary color with 1.2× line spacing. Views are added in call order, so builders call
     * this before setStatus to keep the header on top.
     */
    public final void addHeader(String title, String detail) {
        ViewGroup viewGroup = this.body;
        if (viewGroup == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        TextView titleText = ThemedViews.makeText(themedViews, title, 0, 22.0f, 2);
        titleText.setGravity(Gravity.CENTER);
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int titlePadH = themedViews2.toPx(6);
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int titlePadTop = themedViews3.toPx(22);
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        titleText.setPadding(titlePadH, titlePadTop, themedViews4.toPx(6), 0);
        viewGroup.addView(titleText);
        ViewGroup viewGroup2 = this.body;
        if (viewGroup2 == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
        ThemedViews themedViews5 = this.ui;
        if (themedViews5 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        Palette palette2 = this.palette;
        if (palette2 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        TextView detailText = ThemedViews.makeText(themedViews5, detail, palette2.secondaryColor, 13.5f, 8);
        detailText.setGravity(Gravity.CENTER);
        ThemedViews themedViews6 = this.ui;
        if (themedViews6 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int detailPadH = themedViews6.toPx(10);
        ThemedViews themedViews7 = this.ui;
        if (themedViews7 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int detailPadTop = themedViews7.toPx(8);
        ThemedViews themedViews8 = this.ui;
        if (themedViews8 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int detailPadH2 = themedViews8.toPx(10);
        ThemedViews themedViews9 = this.ui;
        if (themedViews9 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        detailText.setPadding(detailPadH, detailPadTop, detailPadH2, themedViews9.toPx(16));
        detailText.setLineSpacing(0.0f, 1.2f);
        viewGroup2.addView(detailText);
    }

    /**
     * Status lines: "Found: …" from the automatic "cameras" result, when there is one, and the
     * lenses already tried from "camtried". That preference holds newline-separated names with
     * blank lines dropped, so "back\n\nfront" shows as "Tried: back, front". listOfNotNull drops
     * the Found line when no automatic result exists.
     */
    public final void testCameras() {
        String backDetail;
        addHeader("Try every camera", "Each lens opens here one at a time: the back camera at every zoom (0.6×, 1×, 2× or more), then the front. Tap the picture to focus and try the flash. Look for blur, spots, a cracked lens or focus that won't lock.");
        List checks = ReportKeysKt.checks;
        Result backResult = (Result) ReportKeysKt.toMap(getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("auto", null)).get("cameras");
        if (backResult != null) {
            backDetail = backResult.value;
        } else {
            backDetail = null;
        }
        String raw = getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("camtried", null);
        List tried;
        if (raw != null) {
            ArrayList nonBlank = new ArrayList<>();
            for (Object part : StringUtils.split(raw, new char[]{'\n'}, 0, 6)) {
                if (!StringUtils.isBlank((String) part)) {
                    nonBlank.add(part);
                }
            }
            tried = nonBlank;
        } else {
            tried = EmptyList.INSTANCE;
        }
        setStatus(ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{backDetail != null ? "Found: ".concat(backDetail) : null,
                tried.isEmpty() ? "Not tried yet" : "Tried: ".concat(ListUtils.joinToString(tried, ", ", null, 62))}), "\n", null, 62));
        Flag launched = new Flag();
        // The resume action (variant 4) and the launch button (variant 5) share one launched flag;
        // the yes answer carries the tried list.
        this.resumeAction = new TestLauncherAction(launched, this, (byte) 4);
        addButton(tried.isEmpty() ? "Test each camera" : "Test them again", new TestLauncherAction(launched, this, (byte) 5));
        addButton("Open the camera app", new CheckStepTask(this, (byte) 0));
        addNote("Count the lenses on the back: phones often hide small depth and macro cameras from apps, so a missing one here isn't always a fault.");
        setLabels("Blurry or broken", "All clear");
        this.yesAction = new SwitchCallable(tried, (byte) 0);
        this.noAction = new CheckResultText((byte) 0);
    }

    /**
     * Runs the cleanups in reverse order of registration, so later resources are released before
     * earlier ones. Lists of zero or one entry are copied without reversing. The loop walks a
     * copy, so a cleanup that touches the list cannot break the iteration.
     */
    public final void stopAll() {
        ArrayList cleanups = this.cleanups;
        List ordered;
        if (cleanups.size() <= 1) {
            ordered = ListUtils.toList(cleanups);
        } else {
            ordered = ListUtils.toMutableList(cleanups);
            Collections.reverse(ordered);
        }
        for (Action cleanup : (List<Action>) ordered) {
            try {
                cleanup.invoke();
            } catch (Throwable th) {
            }
        }
        cleanups.clear();
        // The null token removes every pending runnable and message on the handler, including
        // finishWith's delayed runnable and tasks queued by postDelayed.
        this.handler.removeCallbacksAndMessages(null);
        AudioTrack old = this.toneTrack;
        if (old != null) {
            try {
                old.stop();
            } catch (Throwable th2) {
            }
            old.release();
        }
        this.toneTrack = null;
    }

    /**
     * Only the first call counts until showCheck resets finished. It shows the result text in a
     * palette-dependent pass color, makes yesAction report the summary, and posts
     * CheckStepRunnable with the summary 1.2 s later, which leaves time to read the result.
     * Because the runnable goes through handler, stopAll cancels it if the check is left first.
     */
    public final void finishWith(String result, String summary) {
        if (finished) return;
        finished = true;
        TextView textView = statusText;
        if (textView != null) textView.setText(result);
        TextView textView2 = statusText;
        if (textView2 != null) {
            Palette palette2 = palette;
            if (palette2 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
            textView2.setTextColor(palette2.dark ? -10495796 : -16746133);
        }
        yesAction = new ReportTextSupplier(summary, (byte) 0);
        CheckStepRunnable checkStepRunnable = new CheckStepRunnable(this, summary, (byte) 0);
        handler.postDelayed(checkStepRunnable, 1200L);
    }

    /**
     * Switches the audio mode to 3 (MODE_IN_COMMUNICATION) so the tone takes the call route, after
     * checking stream 0 (STREAM_VOICE_CALL). The previous mode goes to an AudioModeStep cleanup:
     * variant 0 on Android 12 and later, variant 1 before. The tone task (variant 14) runs 2.2 s
     * later, once the routing is set.
     */
    public final void testEarpiece() {
        addHeader("Hold it to your ear", "Like a call: the tone plays from the earpiece at the top. It should be clear, not crackling.");
        AudioManager earpieceAudio = getSystemService(AudioManager.class);
        checkVolume(0);
        setStatus("Playing in the earpiece");
        int oldMode = earpieceAudio.getMode();
        earpieceAudio.setMode(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<AudioDeviceInfo> devices = earpieceAudio.getAvailableCommunicationDevices();
            AudioDeviceInfo earpiece = null;
            for (AudioDeviceInfo device : devices) {
                // Type 1 is AudioDeviceInfo.TYPE_BUILTIN_EARPIECE; the first such communication
                // device is chosen.
                if (device.getType() == 1) {
                    earpiece = device;
                    break;
                }
            }
            if (earpiece != null) {
                MediaHelpers.setCommunicationDevice(earpieceAudio, earpiece);
            } else {
                TextView textView = statusText;
                if (textView != null) {
                    textView.setText("This phone has no separate earpiece: the tone plays from the top speaker");
                }
            }
            cleanups.add(new AudioModeStep(earpieceAudio, oldMode, (byte) 0));
        } else {
            // Before Android 12 there is no device selection, so turning the speakerphone off is
            // what keeps call audio on the earpiece.
            earpieceAudio.setSpeakerphoneOn(false);
            cleanups.add(new AudioModeStep(earpieceAudio, oldMode, (byte) 1));
        }
        postDelayed(2200L, new CheckStepTask(this, (byte) 14));
        setLabels("Quiet or crackling", "Clear");
        this.yesAction = new CheckResultText((byte) 18);
        this.noAction = new CheckResultText((byte) 19);
    }

    /**
     * Doesn't delay on the handler itself: it hands the block, the activity and delayMs to
     * DelayedTask and queues that at once on the main-thread handler. Since it goes through
     * handler, stopAll's removal drops it if it hasn't run yet.
     */
    public final void postDelayed(long delayMs, Action block) {
        DelayedTask delayedTask = new DelayedTask(block, this, delayMs);
        handler.post(delayedTask);
    }

    /**
     * Branches on the biometric state: none enrolled offers security settings and a resume action;
     * no sensor sets the yes answer to variant 8; any other code shows a Scan button and opens the
     * prompt at once.
     */
    public final void testFingerprint() {
        addHeader("Scan a finger", "Ask the seller to scan a saved finger. A finger that isn't saved still shows the sensor reads.");
        setStatus("");
        BiometricManager biometrics = getSystemService(BiometricManager.class);
        int code;
        if (biometrics != null) {
            // 15 is BiometricManager.Authenticators.BIOMETRIC_STRONG. Without a manager the code
            // becomes 1, which falls through to the scan path.
            code = biometrics.canAuthenticate(15);
        } else {
            code = 1;
        }
        if (code == 11) {
            TextView textView = statusText;
            if (textView != null) {
                textView.setText("No fingerprint is saved on this phone");
            }
            addNote("Add one in Settings to test it, or skip.");
            addButton("Open security settings", new CheckStepTask(this, (byte) 8));
            // The resume action gets the same manager, so the state can be read again each time
            // the user comes back from settings.
            this.resumeAction = new ActionTask(biometrics, this, (byte) 5);
        } else if (code == 12) {
            TextView textView2 = statusText;
            if (textView2 != null) {
                textView2.setText("No fingerprint sensor on this phone");
            }
            this.yesAction = new CheckResultText((byte) 8);
            setLabels("Doesn't work", "OK");
        } else {
            BooleanBox resolved = new BooleanBox();
            // The Scan button and the prompt share one resolved box, so a result from either is
            // seen by both.
            addButton("Scan", new SpeakerTestTask(this, resolved));
            startFingerprint(this, resolved);
            setLabels("Won't read", "Works");
            this.yesAction = new CheckResultText((byte) 9);
            this.noAction = new CheckResultText((byte) 10);
        }
    }

    /**
     * Order matters: the palette and ui must exist before any builder runs, because every view
     * helper throws without them. The root layout sits inside a scroll page. A missing "id" extra
     * closes the activity at once; otherwise the "wizard" extra, false by default, is read and the
     * check is built.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Palette palette3 = DeviceDiagnostics.getThemeMode(this);
        this.palette = palette3;
        if (palette3 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        this.ui = new ThemedViews(this, palette3);
        LinearLayout layout = this.root = new LinearLayout(this);
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        setContentView(themedViews.makeScrollPage(layout));
        String id = getIntent().getStringExtra("id");
        if (id == null) {
            finish();
            return;
        }
        this.checkId = id;
        this.wizardMode = getIntent().getBooleanExtra("wizard", false);
        String checkId = this.checkId;
        if (checkId == null) { PhoneChecks.throwNotInitialized("id"); throw null; }
        showCheck(checkId);
    }

    @Override
    public final void onDestroy() {
        // Called before super, so receivers, sensor listeners, the audio mode and the tone are
        // released while the activity is still alive.
        stopAll();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a true answer from keyHandler consumes the key, so volume presses counted by the
        // buttons check don't change the volume. A false answer, or no handler, falls through to
        // the default handling, so back and other keys keep working.
        KeyHandler keyHandler2 = this.keyHandler;
        if (keyHandler2 != null) {
            Boolean it = (Boolean) keyHandler2.invoke(keyCode);
            if (!it.booleanValue()) it = null;
            if (it != null) return it.booleanValue();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read; an empty array, which a cancelled request gives,
        // does nothing. 0 is PERMISSION_GRANTED: the same check is then rebuilt, and its builder
        // now starts at once (GPS or microphones) instead of showing Allow.
        Integer firstResult = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
        if (firstResult != null && firstResult.intValue() == 0) {
            busy = false;
            String checkId = this.checkId;
            if (checkId == null) { PhoneChecks.throwNotInitialized("id"); throw null; }
            showCheck(checkId);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checks that launch settings or a test screen rely on this to refresh when the user
        // returns.
        Action action = resumeAction;
        if (action != null) {
            action.invoke();
        }
    }

    /**
     * Looks for the first camera whose FLASH_INFO_AVAILABLE is true; objectsEqual also handles a
     * camera that doesn't report the key. Any exception from the camera service is caught and
     * treated as no flashlight, which leaves only the no answer (variant 7). Otherwise UiTask
     * starts 1.2 s later with a seenInactive flag, and a cleanup is registered for the same
     * camera.
     */
    public final void testFlashlight() {
        addHeader("Watch the flashlight", "It turns on and off beside the back camera.");
        setStatus("");
        CameraManager cameraManager = getSystemService(CameraManager.class);
        Object found;
        try {
            found = null;
            for (String cameraId : cameraManager.getCameraIdList()) {
                if (PhoneChecks.objectsEqual(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE)) {
                    found = cameraId;
                    break;
                }
            }
        } catch (Throwable t) {
            found = new Failure(t);
        }
        String flashCamera = (String) (found instanceof Failure ? null : found);
        if (flashCamera == null) {
            TextView textView = statusText;
            if (textView != null) {
                textView.setText("No flashlight found");
            }
            this.noAction = new CheckResultLabel((byte) 7);
            return;
        }
        Flag seenInactive = new Flag();
        postDelayed(1200L, new UiTask(seenInactive, this, cameraManager, flashCamera));
        ActionTask torchOff = new ActionTask(this, cameraManager, flashCamera);
        cleanups.add(torchOff);
        setLabels("Didn't light", "Lights up");
        this.yesAction = new CheckResultLabel((byte) 8);
        this.noAction = new CheckResultLabel((byte) 9);
    }

    /**
     * Offers Accounts with both answers fixed. When the "seller" preference is true, a third
     * button lets the seller defer the removal to the sale.
     */
    public final void testGoogleAccount() {
        addHeader("Is the Google account removed?", "Open Accounts. If the seller's Google account is still there, ask them to remove it now. Otherwise, after a reset the phone asks for their password (FRP lock) and you can't use it.");
        addButton("Open accounts", new CheckStepTask(this, (byte) 18));
        addNote("Find My Device turns off with the Google account. The phone maker's own account is the next check.");
        setLabels("Still signed in", "Removed");
        this.yesAction = new CheckResultText((byte) 28);
        this.noAction = new CheckResultText((byte) 29);
        SharedPreferences sp = getSharedPreferences("phonecheck", Context.MODE_PRIVATE);
        if (!sp.getBoolean("seller", false)) return;
        addButton("I'll remove it at the sale", new CheckStepTask(this, (byte) 19));
    }

    /**
     * Each call builds a new card and text and points statusText at it, so a second call leaves
     * two cards and only the newest is updated. The "tnum" feature gives all digits the same
     * width, so changing numbers such as degrees or counts don't shift the text.
     */
    public final void setStatus(String text) {
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        TextView statusTextView = ThemedViews.makeText(themedViews, text, 0, 17.0f, 2);
        statusTextView.setGravity(Gravity.CENTER);
        statusTextView.setFontFeatureSettings("tnum");
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int padTop = themedViews2.toPx(8);
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        statusTextView.setPadding(0, padTop, 0, themedViews3.toPx(12));
        statusTextView.setLineSpacing(0.0f, 1.2f);
        this.statusText = statusTextView;
        ViewGroup container = this.body;
        if (container == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        ViewGroup card = ThemedViews.makeCardLayout(themedViews4);
        card.addView(this.statusText);
        container.addView(card);
    }

    /**
     * Branch order decides the text. The Xiaomi family matches on manufacturer or brand and
     * Samsung on manufacturer only. Oppo, Realme and OnePlus build the name from the capitalized
     * brand. vivo matches on manufacturer, iQOO on brand, and Huawei, Honor and Google on
     * manufacturer. Tecno, Infinix and itel match on brand only; anything else gets generic text.
     * For example, brand "realme" gives "Realme account".
     */
    public final void testMaker() {
        String manufacturerText = Build.MANUFACTURER;
        // Null build fields become empty strings, so the lower-casing and the contains tests never
        // see null; Locale.ROOT keeps the lower-casing independent of the phone's language.
        if (manufacturerText == null) {
            manufacturerText = "";
        }
        String mfr = manufacturerText.toLowerCase(Locale.ROOT);
        String brandText = Build.BRAND;
        if (brandText == null) {
            brandText = "";
        }
        String brand = brandText.toLowerCase(Locale.ROOT);
        Pair pair = null;
        for (String name : (List<String>) CollectionUtilsKt.listOf(new String[]{"xiaomi", "redmi", "poco"})) {
            if (StringUtils.contains(mfr, name, false) || StringUtils.contains(brand, name, false)) {
                pair = new Pair("Xiaomi account", "Settings → Xiaomi account (Mi Account) at the top should say Sign in. If the seller's account is still there, Find device can lock the phone even after a reset.");
                break;
            }
        }
        if (pair == null) {
            if (StringUtils.contains(mfr, "samsung", false)) {
                pair = new Pair("Samsung account", "Settings → Accounts and backup → Manage accounts: no Samsung account. Settings → Security and privacy → Find My Mobile: off. Otherwise it can be locked from afar.");
            } else {
                for (String name : (List<String>) CollectionUtilsKt.listOf(new String[]{"oppo", "realme", "oneplus"})) {
                    if (StringUtils.contains(mfr, name, false) || StringUtils.contains(brand, name, false)) {
                        String account = capitalize(brand).concat(" account");
                        String label = Helpers.concatThree("Settings → the account at the top (HeyTap or ", capitalize(brand), " ID) should say Sign in, and Find My Device in it should be off.");
                        pair = new Pair(account, label);
                        break;
                    }
                }
                if (pair == null) {
                    if (!StringUtils.contains(mfr, "vivo", false) && !StringUtils.contains(brand, "iqoo", false)) {
                        if (StringUtils.contains(mfr, "huawei", false)) {
                            pair = new Pair("HUAWEI ID", "Settings → HUAWEI ID at the top should say Sign in, and Find Device should be off. A signed-in HUAWEI ID locks the phone after a reset.");
                        } else if (StringUtils.contains(mfr, "honor", false)) {
                            pair = new Pair("HONOR ID", "Settings → HONOR ID at the top should say Sign in, and Find Device should be off.");
                        } else if (StringUtils.contains(mfr, "google", false)) {
                            pair = new Pair("Google account", "Pixel phones lock only with the Google account (the check before this one). Nothing else to remove: tap Signed out.");
                        } else {
                            for (String name : (List<String>) CollectionUtilsKt.listOf(new String[]{"tecno", "infinix", "itel"})) {
                                if (StringUtils.contains(brand, name, false)) {
                                    String account = capitalize(brand).concat(" account");
                                    String label = Helpers.concatThree("Settings → Accounts: remove any ", capitalize(brand), " or Carlcare account, and turn off any Find My Phone.");
                                    pair = new Pair(account, label);
                                    break;
                                }
                            }
                            if (pair == null) {
                                pair = new Pair("maker's account", "Settings → Accounts: no account from the phone's maker should be left, and any Find My Phone in Security should be off.");
                            }
                        }
                    } else {
                        pair = new Pair("vivo account", "Settings → vivo account at the top should say Sign in, and Find phone should be off.");
                    }
                }
            }
        }
        // One of the branches above always sets pair, ending in the generic fallback.
        String account = (String) pair.first;
        String detail = (String) pair.second;
        addHeader("Is the " + account + " signed out?", detail);
        addButton("Open accounts", new CheckStepTask(this, (byte) 11));
        addButton("Open settings", new CheckStepTask(this, (byte) 12));
        setLabels("Still signed in", "Signed out");
        this.yesAction = new CheckResultText((byte) 16);
        this.noAction = new CheckResultText((byte) 17);
        SharedPreferences sp2 = getSharedPreferences("phonecheck", Context.MODE_PRIVATE);
        // Only sellers get the third button to sign out at the sale.
        if (!sp2.getBoolean("seller", false)) return;
        addButton("I'll sign out at the sale", new CheckStepTask(this, (byte) 13));
    }

    /**
     * minPitch starts at 999 and maxPitch at -999, so the first reading replaces both. The
     * accelerometer listener and, when present, the gyroscope listener share the same range
     * holders and peak rate. noAction is variant 11, or variant 10 when no accelerometer could be
     * registered.
     */
    public final void testMotion() {
        addHeader("Tilt and turn the phone", "Tip it forward and back, then spin it around flat on your palm.");
        setStatus("Waiting");
        DoubleValue minPitch = new DoubleValue();
        minPitch.value = 999.0d;
        DoubleValue maxPitch = new DoubleValue();
        maxPitch.value = -999.0d;
        DoubleValue peakGyro = new DoubleValue();
        boolean hasGyro = getSystemService(SensorManager.class).getDefaultSensor(4) != null;
        boolean tilted = registerSensor(1, new SensorRangeListener(minPitch, maxPitch, this, hasGyro, peakGyro));
        if (hasGyro) {
            registerSensor(4, new SensorRangeListener(peakGyro, maxPitch, minPitch, this, hasGyro));
        }
        this.noAction = new CheckResultLabel((byte) 11);
        if (!tilted) {
            TextView textView = statusText;
            if (textView != null) {
                textView.setText("No motion sensor on this phone");
            }
            this.noAction = new CheckResultLabel((byte) 10);
        }
    }

    /**
     * Appends a centered 12.5 sp note in the muted color, with 8 dp sides, 2 dp top, 8 dp bottom
     * padding and 1.15× line spacing.
     */
    public final void addNote(String text) {
        ViewGroup viewGroup = this.body;
        if (viewGroup == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        Palette palette2 = this.palette;
        if (palette2 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        TextView noteText = ThemedViews.makeText(themedViews, text, palette2.mutedColor, 12.5f, 8);
        noteText.setGravity(Gravity.CENTER);
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int notePadH = themedViews2.toPx(8);
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int notePadTop = themedViews3.toPx(2);
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int notePadH2 = themedViews4.toPx(8);
        ThemedViews themedViews5 = this.ui;
        if (themedViews5 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        noteText.setPadding(notePadH, notePadTop, notePadH2, themedViews5.toPx(8));
        noteText.setLineSpacing(0.0f, 1.15f);
        viewGroup.addView(noteText);
    }

    /**
     * Builds one numeric field of the listing form. The keyboard is number-only, and a null
     * initial value leaves the box empty with the hint showing. It is limited to one line.
     */
    public final EditText createInput(String hint, Integer initial) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        String str = null;
        if (initial != null) {
            str = initial.toString();
        }
        if (str == null) str = "";
        editText.setText(str);
        Palette palette2 = palette;
        if (palette2 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        editText.setTextColor(palette2.textColor);
        Palette palette3 = palette;
        if (palette3 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        editText.setHintTextColor(palette3.mutedColor);
        editText.setTextSize(15.0f);
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        Palette palette4 = palette;
        if (palette4 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        editText.setBackground(ThemedViews.makeRoundedBackground(themedViews, palette4.inputColor, 10, palette4.borderColor, 8));
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int padH = themedViews2.toPx(14);
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int padV = themedViews3.toPx(10);
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int padH2 = themedViews4.toPx(14);
        ThemedViews themedViews5 = this.ui;
        if (themedViews5 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        editText.setPadding(padH, padV, padH2, themedViews5.toPx(10));
        editText.setMaxLines(1);
        return editText;
    }

    /**
     * Shows the four screen sub-results loaded by PhoneChecks.loadTestResults, with "–" for any
     * not run yet. Only when all four exist do both answers report one summary and the labels
     * reflect a pass. The launch button and the resume action share one launched flag, and
     * CheckResultText variant 15 is registered as a cleanup.
     */
    public final void testScreen() {
        addHeader("Check the screen", "Four quick tests: touch every part of the screen, as many fingers as you can, 30 seconds hands off for ghost touches, and solid colors for dead pixels or burn-in.");
        setStatus("");
        RenderOptions screenResults = PhoneChecks.loadTestResults(this);
        Grid grid = screenResults.grid;
        MultiTouchTest multi = screenResults.multi;
        Ghost ghost = screenResults.ghost;
        ColorStats cols = screenResults.colors;
        TextView textView = statusText;
        if (textView != null) {
            String str2 = "Touch: ".concat(grid != null ? grid.emptyCount() + " of " + grid.cellCount() : "–");
            String str3 = "Fingers: ".concat(multi != null ? String.valueOf(multi.maxFingers) : "–");
            String str4 = "Ghost touches: ".concat(ghost != null ? String.valueOf(ghost.touches) : "–");
            String str5 = "Colors: ".concat(cols != null ? (cols.clean ? "clean" : "problem seen") : "–");
            textView.setText(ListUtils.joinToString(CollectionUtilsKt.listOf(new String[]{str2, str3, str4, str5}), "\n", null, 62));
        }
        if (grid != null && multi != null && ghost != null && cols != null) {
            int fingers = multi.maxFingers;
            int ghostTouches = ghost.touches;
            boolean colorsClean = cols.clean;
            // Passing needs no missed cells, zero ghost touches, clean colors and at least 2
            // fingers. For example, 4 fingers with one ghost touch fails, so the yes label reads
            // "Fine anyway" and the note asks for another look.
            boolean allPassed = grid.missed.isEmpty() && ghostTouches <= 0 && colorsClean && fingers >= 2;
            // The summary only adds "· color problem" when the color test failed, and uses the
            // wording helpers for the finger and touch counts.
            String summary = grid.emptyCount() + " of " + grid.cellCount() + " boxes · " + SharedLists.describeFingers(fingers) + " · "
                    + (ghostTouches == 0 ? "no ghost touch" : SharedLists.describeTouches(ghostTouches)) + (!colorsClean ? " · color problem" : "");
            this.yesAction = new ReportTextSupplier(summary, (byte) 1);
            this.noAction = new ReportTextSupplier(summary, (byte) 1);
            setLabels("Found a problem", allPassed ? "Works" : "Fine anyway");
            addNote(allPassed ? "All four passed." : "Something didn't pass: look again, or answer as you see it.");
        }
        Flag launched = new Flag();
        CheckResultText checkResultText = new CheckResultText((byte) 15);
        this.cleanups.add(checkResultText);
        this.resumeAction = new TestLauncherAction(launched, this, (byte) 0);
        addButton("Run the screen check", new TestLauncherAction(launched, this, (byte) 1));
    }

    /**
     * Returns false when the phone has no default sensor of that type, and registers nothing.
     * Otherwise it wraps the listener in a SensorForwarder at rate 2 (SENSOR_DELAY_UI) and adds an
     * unregistering cleanup, so stopAll always detaches it.
     */
    public final boolean registerSensor(int type, Transformer listener) {
        SensorManager mgr = getSystemService(SensorManager.class);
        Sensor sensor = mgr.getDefaultSensor(type);
        if (sensor == null) return false;
        SensorForwarder forwarder = new SensorForwarder(listener);
        mgr.registerListener(forwarder, sensor, 2);
        ActionTask actionTask = new ActionTask(mgr, forwarder, (byte) 1);
        cleanups.add(actionTask);
        return true;
    }

    public final void showCheck(String id) {
        // stopAll comes first so the previous check's listeners and timers cannot write into the
        // new page. The per-check state is then reset to defaults.
        stopAll();
        this.checkId = id;
        this.statusText = null;
        this.keyHandler = null;
        this.resumeAction = null;
        this.yesAction = MarkerKind.DEFAULT_YES;
        this.noAction = MarkerKind.DEFAULT_NO;
        this.finished = false;
        // Only nulled here because stopAll has already released the track.
        this.toneTrack = null;
        LinkedHashMap map = ReportKeysKt.checksByKey;
        ItemDef def = (ItemDef) map.get(id);
        // An unknown id closes the activity instead of showing an empty page.
        if (def == null) {
            finish();
            return;
        }
        ViewGroup viewGroup = this.root;
        if (viewGroup == null) { PhoneChecks.throwNotInitialized("root"); throw null; }
        viewGroup.removeAllViews();
        ViewGroup viewGroup2 = this.root;
        if (viewGroup2 == null) { PhoneChecks.throwNotInitialized("root"); throw null; }
        ThemedViews themedViews = this.ui;
        if (themedViews == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        ThemedViews themedViews2 = this.ui;
        if (themedViews2 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        TextView titleText = ThemedViews.makeText(themedViews2, def.title, 0, 20.0f, 2);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        ThemedViews themedViews3 = this.ui;
        if (themedViews3 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        // Shows the check's place in the full list, such as "5 of 20", in muted 12.5 sp text
        // beside the title, which is ellipsized to one line.
        String position = ReportKeysKt.positionOf(id) + " of " + ReportKeysKt.checks.size();
        Palette palette1 = this.palette;
        if (palette1 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        TextView positionText = ThemedViews.makeText(themedViews3, position, palette1.mutedColor, 12.5f, 8);
        ThemedViews themedViews4 = this.ui;
        if (themedViews4 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int px = themedViews4.toPx(8);
        ThemedViews themedViews5 = this.ui;
        if (themedViews5 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        positionText.setPadding(px, 0, themedViews5.toPx(4), 0);
        titleRow.addView(positionText);
        // The toolbar wraps the title row with a back action (variant 20); only its bottom padding
        // is reduced to 4 dp, and the other sides keep their values.
        View toolbar = themedViews.makeToolbar(titleRow, new CheckStepTask(this, (byte) 20));
        int px2 = toolbar.getPaddingLeft();
        int px3 = toolbar.getPaddingTop();
        int px4 = toolbar.getPaddingRight();
        ThemedViews themedViews7 = this.ui;
        if (themedViews7 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        toolbar.setPadding(px2, px3, px4, themedViews7.toPx(4));
        viewGroup2.addView(toolbar);
        // A fresh body for each check; every builder helper appends to it, between the toolbar and
        // the answer buttons.
        LinearLayout body2 = new LinearLayout(this);
        body2.setOrientation(LinearLayout.VERTICAL);
        this.body = body2;
        ViewGroup viewGroup3 = this.root;
        if (viewGroup3 == null) { PhoneChecks.throwNotInitialized("root"); throw null; }
        viewGroup3.addView(body2);
        ViewGroup viewGroup4 = this.root;
        if (viewGroup4 == null) { PhoneChecks.throwNotInitialized("root"); throw null; }
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        ThemedViews themedViews8 = this.ui;
        if (themedViews8 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        // Two equal-width answer buttons, the no button on the left with an 8 dp end margin;
        // builders later rename them through setLabels.
        this.noText = themedViews8.makePrimaryButton("Doesn't work", false, new CheckStepTask(this, (byte) 22));
        ThemedViews themedViews9 = this.ui;
        if (themedViews9 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        this.yesText = themedViews9.makePrimaryButton("Works", true, new CheckStepTask(this, (byte) 24));
        TextView textView = this.noText;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        ThemedViews themedViews10 = this.ui;
        if (themedViews10 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        params.setMarginEnd(themedViews10.toPx(8));
        buttonRow.addView(textView, params);
        buttonRow.addView(this.yesText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ThemedViews themedViews11 = this.ui;
        if (themedViews11 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        params2.topMargin = themedViews11.toPx(14);
        viewGroup4.addView(buttonRow, params2);
        ViewGroup viewGroup5 = this.root;
        if (viewGroup5 == null) { PhoneChecks.throwNotInitialized("root"); throw null; }
        ThemedViews themedViews12 = this.ui;
        if (themedViews12 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        Palette palette2 = this.palette;
        if (palette2 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
        TextView skipText = themedViews12.createTextView("Skip", palette2.mutedColor, 13.5f, true);
        skipText.setGravity(Gravity.CENTER);
        ThemedViews themedViews13 = this.ui;
        if (themedViews13 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        int px5 = themedViews13.toPx(14);
        ThemedViews themedViews14 = this.ui;
        if (themedViews14 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
        skipText.setPadding(0, px5, 0, themedViews14.toPx(10));
        skipText.setClickable(true);
        // The Skip link sits below the answer buttons on every page, including locked ones.
        skipText.setOnClickListener(new ClickHandler(this, (byte) 1));
        viewGroup5.addView(skipText);
        // A check is locked unless ReportKeysKt.isSatisfied(id) holds, or the license signature is
        // valid and the app is unlocked. The locked page shows the title, the subtitle with a
        // period, a Pro card and a Get Pro button, and hides both answer buttons, so only Skip and
        // Get Pro remain.
        boolean paywalled = !ReportKeysKt.isSatisfied(id) && (!LicenseChecker.hasValidSignature(this) || !PhoneChecks.isUnlocked(this));
        if (paywalled) {
            String checkId = this.checkId;
            if (checkId == null) { PhoneChecks.throwNotInitialized("id"); throw null; }
            ItemDef locked = (ItemDef) map.get(checkId);
            if (locked == null) return;
            addHeader(locked.title, locked.subtitle.concat("."));
            ViewGroup viewGroup7 = this.body;
            if (viewGroup7 == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
            ThemedViews themedViews15 = this.ui;
            if (themedViews15 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            ViewGroup card = ThemedViews.makeCardLayout(themedViews15);
            ThemedViews themedViews16 = this.ui;
            if (themedViews16 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            card.addView(ThemedViews.makeText(themedViews16, "The full inspection is in Pro", 0, 15.0f, 2));
            ThemedViews themedViews17 = this.ui;
            if (themedViews17 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            Palette palette3 = this.palette;
            if (palette3 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
            TextView proHint = ThemedViews.makeText(themedViews17, "Free: the automatic checks, the screen, the refresh rate and the speakers. Pro: every other check and the report with its QR code.", palette3.secondaryColor, 13.0f, 8);
            ThemedViews themedViews18 = this.ui;
            if (themedViews18 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            int px7 = themedViews18.toPx(4);
            ThemedViews themedViews19 = this.ui;
            if (themedViews19 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            proHint.setPadding(0, px7, 0, themedViews19.toPx(10));
            proHint.setLineSpacing(0.0f, 1.15f);
            card.addView(proHint);
            ThemedViews themedViews21 = this.ui;
            if (themedViews21 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
            card.addView(themedViews21.makePrimaryButton("Get Pro", true, new CheckStepTask(this, (byte) 7)));
            viewGroup7.addView(card);
            TextView textView2 = this.noText;
            if (textView2 != null) textView2.setVisibility(View.GONE);
            TextView textView3 = this.yesText;
            if (textView3 != null) textView3.setVisibility(View.GONE);
            return;
        }
        // The case labels are String.hashCode values of the check ids, and each case compares with
        // equals before acting; an id that matches no case leaves just the toolbar and the
        // buttons.
        switch (id.hashCode()) {
            case -2134663084:
                if (!id.equals("speakers")) return;
                testSpeakers();
                return;
            case -1884274053:
                if (!id.equals("storage")) return;
                testStorage();
                return;
            case -1375934236:
                if (!id.equals("fingerprint")) return;
                testFingerprint();
                return;
            case -1367751899:
                if (!id.equals("camera")) return;
                testCameras();
                return;
            case -1240244679:
                if (!id.equals("google")) return;
                testGoogleAccount();
                return;
            case -1183073498:
                if (!id.equals("flashlight")) return;
                testFlashlight();
                return;
            case -1068318794:
                if (!id.equals("motion")) return;
                testMotion();
                return;
            case -907689876:
                if (!id.equals("screen")) return;
                testScreen();
                return;
            case -805885608:
                if (!id.equals("earpiece")) return;
                testEarpiece();
                return;
            case -490041217: {
                if (!id.equals("proximity")) return;
                addHeader("Cover the top of the screen", "Put your hand over the top edge near the earpiece, then take it away.");
                setStatus("Waiting");
                Flag covered = new Flag();
                // Type 8 is Sensor.TYPE_PROXIMITY. Without the sensor the status says so and the
                // yes answer becomes variant 26.
                if (!registerSensor(8, new CoverTestCallback(covered, this, (byte) 0))) {
                    TextView textView8 = statusText;
                    if (textView8 != null) {
                        textView8.setText("No proximity sensor on this phone");
                    }
                    this.yesAction = new CheckResultText((byte) 26);
                }
                this.noAction = new CheckResultText((byte) 27);
                return;
            }
            case -81857902:
                if (!id.equals("vibration")) return;
                testVibration();
                return;
            case 102570: {
                if (!id.equals("gps")) return;
                addHeader("Find satellites", "Go near a window or outside. It counts the GPS satellites the phone hears; nothing is saved or sent.");
                CheckStepTask check = new CheckStepTask(this, (byte) 10);
                // With the location permission the satellite count (variant 10) starts at once;
                // otherwise Allow requests it, and onRequestPermissionsResult rebuilds this check
                // when it is granted.
                if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    check.invoke();
                } else {
                    addNote("The phone asks to allow location, only for this check.");
                    addButton("Allow", new ActionTask(this, check, "android.permission.ACCESS_FINE_LOCATION"));
                }
                setLabels("No satellites", "Works");
                this.noAction = new CheckResultText((byte) 14);
                return;
            }
            case 108971: {
                if (!id.equals("nfc")) return;
                addHeader("Tap a card on the back", "A Beep card, bank card or ID with a chip. Hold it on the back of the phone near the camera.");
                setStatus("");
                NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
                // Three states: no adapter makes the yes answer variant 20; NFC off offers
                // settings and re-checks on resume; NFC on starts reader mode with a
                // NfcTagCallback and registers a cleanup holding the adapter. The no answer is
                // variant 21 in all three.
                if (nfc == null) {
                    TextView textView10 = statusText;
                    if (textView10 != null) {
                        textView10.setText("This phone has no NFC");
                    }
                    this.yesAction = new CheckResultText((byte) 20);
                    setLabels("Doesn't work", "OK");
                } else if (!nfc.isEnabled()) {
                    TextView textView4 = statusText;
                    if (textView4 != null) {
                        textView4.setText("NFC is off");
                    }
                    addButton("Turn on NFC", new CheckStepTask(this, (byte) 15));
                    this.resumeAction = new NfcCheckTask(nfc, this);
                } else {
                    TextView textView11 = statusText;
                    if (textView11 != null) {
                        textView11.setText("Waiting for a card");
                    }
                    nfc.enableReaderMode(this, new NfcTagCallback(this), 143, null);
                    this.cleanups.add(new NfcCheckTask(this, nfc));
                    setLabels("Won't read", "Read a card");
                }
                this.noAction = new CheckResultText((byte) 21);
                return;
            }
            case 113879: {
                if (!id.equals("sim")) return;
                addHeader("Try your own SIM", "Put in your SIM, wait for signal, and make a short call. \"SIM not supported\" or \"network locked\" means the phone is locked to a network.");
                setStatus("");
                TelephonyManager telephony = getSystemService(TelephonyManager.class);
                // The telephony state is read by ActionTask variant 7 two seconds in, which gives
                // the SIM time to register.
                postDelayed(2000L, new ActionTask(this, telephony, (byte) 7));
                addButton("Open the phone app", new CheckStepTask(this, (byte) 21));
                setLabels("No signal or locked", "Calls work");
                this.noAction = new CheckResultLabel((byte) 4);
                return;
            }
            case 3029410: {
                if (!id.equals("body")) return;
                addHeader("Look it over", "Check each of these in good light:");
                ViewGroup viewGroup8 = this.body;
                if (viewGroup8 == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
                ThemedViews themedViews22 = this.ui;
                if (themedViews22 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                ViewGroup detailCard = ThemedViews.makeCardLayout(themedViews22);
                // Each item becomes one bulleted row with 5 dp above and below, inside a single
                // card.
                for (String item : (List<String>) CollectionUtilsKt.listOf(new String[]{"Screen: scratches, cracks, a lifted edge, spots or lines",
                        "Back and frame: cracks, dents, a bent frame",
                        "Camera glass: cracks or dust inside",
                        "Ports and buttons: loose, stiff or rusty",
                        "SIM tray: comes out cleanly; a red water-damage sticker inside means it got wet",
                        "Screws: missing or scratched (it was opened)",
                        "A replaced screen: a gap or glue at the edge, glass sitting higher than the frame, colors or brightness that look off, or a fingerprint reader under the screen that fails"})) {
                    ThemedViews themedViews23 = this.ui;
                    if (themedViews23 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    TextView checkText = ThemedViews.makeText(themedViews23, Helpers.concatTwo("•  ", item), 0, 13.5f, 10);
                    ThemedViews themedViews24 = this.ui;
                    if (themedViews24 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    int px9 = themedViews24.toPx(5);
                    ThemedViews themedViews26 = this.ui;
                    if (themedViews26 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    checkText.setPadding(0, px9, 0, themedViews26.toPx(5));
                    checkText.setLineSpacing(0.0f, 1.15f);
                    detailCard.addView(checkText);
                }
                viewGroup8.addView(detailCard);
                setLabels("Found damage", "Looks fine");
                this.yesAction = new CheckResultLabel((byte) 2);
                this.noAction = new CheckResultLabel((byte) 3);
                return;
            }
            case 3135069: {
                if (!id.equals("face")) return;
                addHeader("Unlock with the face", "Lock the screen with the power button, wake it, and look at it. Face unlock works if it opens without the PIN or a finger.");
                // The status reflects hasSystemFeature for face biometrics; a false result is
                // shown as advice, not as a failed check.
                setStatus(getPackageManager().hasSystemFeature("android.hardware.biometrics.face")
                        ? "This phone has face unlock"
                        : "Android doesn't list a face sensor here. Most phones still unlock with the front camera: check Settings → Security.");
                Flag screenOffSeen = new Flag();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.USER_PRESENT");
                CoverTestCallback unlockCallback = new CoverTestCallback(screenOffSeen, this, (byte) 1);
                ReceiverDispatcher receiver = new ReceiverDispatcher(unlockCallback, (byte) 1);
                // Flag 4 is Context.RECEIVER_NOT_EXPORTED; system broadcasts such as SCREEN_OFF
                // and USER_PRESENT still arrive. The ActionTask variant 4 cleanup takes the
                // receiver, so stopAll can remove it.
                registerReceiver(receiver, filter, 4);
                this.cleanups.add(new ActionTask(this, receiver, (byte) 4));
                addButton("Open security settings", new CheckStepTask(this, (byte) 23));
                addNote("No face saved on the phone? Ask the seller to unlock it with theirs.");
                setLabels("Doesn't work", "Works");
                this.yesAction = new CheckResultLabel((byte) 5);
                this.noAction = new CheckResultLabel((byte) 6);
                return;
            }
            case 3236040:
                if (!id.equals("imei")) return;
                addHeader("Compare the IMEI", "Dial *#06#: the phone shows its IMEI. It should match the box and the receipt. A different number means the box isn't this phone's.");
                addButton("Show the IMEI", new CheckStepTask(this, (byte) 1));
                setLabels("Doesn't match", "Matches");
                this.yesAction = new CheckResultText((byte) 1);
                this.noAction = new CheckResultText((byte) 2);
                return;
            case 3351308: {
                if (!id.equals("mics")) return;
                addHeader("Test the microphones", "It records 3 seconds from the call mic, then 3 seconds from the video mic, and plays both back. Talk normally while it records.");
                CheckStepTask record = new CheckStepTask(this, (byte) 9);
                // Recording (variant 9) starts at once when RECORD_AUDIO is already granted;
                // otherwise Allow requests it and the check is rebuilt once it is granted.
                if (checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    record.invoke();
                } else {
                    addNote("The phone asks to allow the microphone. Nothing is saved or sent.");
                    addButton("Allow", new ActionTask(this, record, "android.permission.RECORD_AUDIO"));
                }
                setLabels("Quiet or noisy", "Both clear");
                this.noAction = new CheckResultText((byte) 11);
                return;
            }
            case 3649301: {
                if (!id.equals("wifi")) return;
                addHeader("Wi-Fi and Bluetooth", "Connect to Wi-Fi (your own phone's hotspot works) and turn Bluetooth on.");
                setStatus("");
                ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
                // The WifiManager is taken from the application context, not the activity, so it
                // doesn't hold a reference to this page.
                WifiManager wifi = getApplicationContext().getSystemService(WifiManager.class);
                BluetoothManager bluetooth = getSystemService(BluetoothManager.class);
                BluetoothAdapter adapter = bluetooth != null ? bluetooth.getAdapter() : null;
                // Both radios are read by UiTask 1.5 s in; a missing Bluetooth manager passes a
                // null adapter.
                postDelayed(1500L, new UiTask(this, adapter, connectivity, wifi, (byte) 0));
                addButton("Wi-Fi settings", new CheckStepTask(this, (byte) 16));
                addButton("Bluetooth settings", new CheckStepTask(this, (byte) 17));
                setLabels("Won't connect", "Both work");
                this.yesAction = new CheckResultText((byte) 24);
                this.noAction = new CheckResultText((byte) 25);
                return;
            }
            case 102970646: {
                if (!id.equals("light")) return;
                addHeader("Cover, then light", "Cover the top of the screen with your hand, then move it away (or shine a light on it).");
                setStatus("Waiting");
                // -1 is below any real lux reading, so the listener can tell that nothing has
                // arrived yet; darkSeen records the covered phase. Type 5 is Sensor.TYPE_LIGHT.
                FloatValue lastLux = new FloatValue();
                lastLux.value = -1.0f;
                Flag darkSeen = new Flag();
                if (!registerSensor(5, new ViewCallback(lastLux, this, darkSeen, (byte) 0))) {
                    TextView textView9 = statusText;
                    if (textView9 != null) {
                        textView9.setText("No light sensor on this phone");
                    }
                    this.yesAction = new CheckResultText((byte) 6);
                }
                this.noAction = new CheckResultText((byte) 7);
                return;
            }
            case 103659588:
                if (!id.equals("maker")) return;
                testMaker();
                return;
            case 181975684: {
                if (!id.equals("listing")) return;
                addHeader(getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getBoolean("seller", false) ? "What your listing says" : "What the seller says",
                        "Type what the listing, box or seller says; leave a box empty if it doesn't say. RAM like \"8 GB + 8 GB\": type only the first number (the second is borrowed from storage). 1 TB = 1024.");
                // The listing check compares the phone's own facts with what the seller claims.
                // The yes button becomes Compare and the no button is hidden.
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                getSystemService(ActivityManager.class).getMemoryInfo(mi);
                // RAM prefers PhoneChecks.readMemTotal and falls back to DeviceInfoUtils.ramSizeGb
                // on the MemoryInfo total.
                Integer memTotal = PhoneChecks.readMemTotal();
                int phoneRam;
                if (memTotal != null) {
                    phoneRam = memTotal;
                } else {
                    phoneRam = DeviceInfoUtils.ramSizeGb(mi.totalMem);
                }
                Object phoneStorage;
                try {
                    String path = Environment.getDataDirectory().getPath();
                    // Total bytes of the data partition, rounded by PhoneChecks.roundStorageGb;
                    // any failure leaves the storage unknown ("?").
                    phoneStorage = PhoneChecks.roundStorageGb(new StatFs(path).getTotalBytes());
                } catch (Throwable t) {
                    phoneStorage = new Failure(t);
                }
                Integer phoneGb = (Integer) (phoneStorage instanceof Failure ? null : phoneStorage);
                Object hertz;
                try {
                    // Highest refresh rate among the default display's modes (display 0). An empty
                    // mode list throws NoSuchElementException, so, like any other failure, it
                    // leaves the rate unknown.
                    Display.Mode[] modes = getSystemService(DisplayManager.class).getDisplay(0).getSupportedModes();
                    if (modes.length == 0) {
                        throw new NoSuchElementException();
                    }
                    float best = modes[0].getRefreshRate();
                    for (int i = 1; i < modes.length; i++) {
                        best = Math.max(best, modes[i].getRefreshRate());
                    }
                    hertz = DeviceDiagnostics.roundFloatToInt(best);
                } catch (Throwable t) {
                    hertz = new Failure(t);
                }
                Integer phoneHz = (Integer) (hertz instanceof Failure ? null : hertz);
                CameraManager cams = getSystemService(CameraManager.class);
                Object idsResult;
                try {
                    idsResult = ArrayUtils.asList(cams.getCameraIdList());
                } catch (Throwable t) {
                    idsResult = new Failure(t);
                }
                // If the camera id list can't be read, the loop runs over an empty list and zero
                // back cameras are counted.
                List ids = (List) (idsResult instanceof Failure ? EmptyList.INSTANCE : idsResult);
                AbstractCollection lensIds = new LinkedHashSet<>();
                for (String camId : (List<String>) ids) {
                    try {
                        CameraCharacteristics characteristics = cams.getCameraCharacteristics(camId);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        // Only back-facing cameras (LENS_FACING 1, LENS_FACING_BACK) are counted;
                        // a camera whose characteristics throw is skipped.
                        if (facing != null && facing.intValue() == 1) {
                            int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                            if (capabilities == null) {
                                capabilities = new int[0];
                            }
                            Set physical;
                            // Logical multi-camera: count its physical lenses instead
                            if (ArrayUtils.indexOfOrNeg(capabilities, 11)) {
                                physical = characteristics.getPhysicalCameraIds();
                            } else {
                                physical = EmptySet.INSTANCE;
                            }
                            // Ids go into a LinkedHashSet, so a physical lens listed under two
                            // logical cameras is counted once.
                            if (physical.isEmpty()) {
                                lensIds.add(camId);
                                continue;
                            }
                            lensIds.addAll(physical);
                        }
                    } catch (Throwable t4) {
                    }
                }
                DeviceFacts device3 = new DeviceFacts(phoneRam, lensIds.size(), phoneGb, phoneHz);
                // The saved claim is a comma-separated "ram,storage,hz,cams" string. A missing
                // part, or one that doesn't parse, becomes null and shows as an empty box: "8,256"
                // fills RAM and storage and leaves the rest empty.
                String claimRaw = getSharedPreferences("phonecheck", Context.MODE_PRIVATE).getString("claim", null);
                ClaimSpec saved;
                if (claimRaw != null) {
                    List parts = StringUtils.split(claimRaw, new char[]{','}, 0, 6);
                    String ramPart = (String) ListUtils.getOrNull(parts, 0);
                    Integer ramClaim = ramPart != null ? NumberParser.parseIntOrNull(ramPart) : null;
                    String storagePart = (String) ListUtils.getOrNull(parts, 1);
                    Integer storageClaim = storagePart != null ? NumberParser.parseIntOrNull(storagePart) : null;
                    String hzPart = (String) ListUtils.getOrNull(parts, 2);
                    Integer hzClaim = hzPart != null ? NumberParser.parseIntOrNull(hzPart) : null;
                    String camsPart = (String) ListUtils.getOrNull(parts, 3);
                    Integer camsClaim = camsPart != null ? NumberParser.parseIntOrNull(camsPart) : null;
                    saved = new ClaimSpec(ramClaim, storageClaim, hzClaim, camsClaim);
                } else {
                    saved = new ClaimSpec(null, null, null, null);
                }
                EditText ramInput = createInput("GB", saved.ramGb);
                EditText storageInput = createInput("GB", saved.storageGb);
                EditText hzInput = createInput("Hz", saved.hz);
                EditText camsInput = createInput("lenses", saved.backCams);
                ViewGroup viewGroup9 = this.body;
                if (viewGroup9 == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
                ThemedViews themedViews27 = this.ui;
                if (themedViews27 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                LinearLayout formCard = ThemedViews.makeCardLayout(themedViews27);
                for (Pair pair : (List<Pair>) CollectionUtilsKt.listOf(new Pair[]{new Pair("RAM", ramInput), new Pair("Storage", storageInput), new Pair("Screen refresh rate", hzInput), new Pair("Back cameras", camsInput)})) {
                    String rowLabel = (String) pair.first;
                    EditText rowInput = (EditText) pair.second;
                    Context context = formCard.getContext();
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    ThemedViews themedViews28 = this.ui;
                    if (themedViews28 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    int px11 = themedViews28.toPx(4);
                    ThemedViews themedViews29 = this.ui;
                    if (themedViews29 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    row.setPadding(0, px11, 0, themedViews29.toPx(4));
                    ThemedViews themedViews32 = this.ui;
                    if (themedViews32 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    row.addView(ThemedViews.makeText(themedViews32, rowLabel, 0, 14.0f, 10), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    ThemedViews themedViews33 = this.ui;
                    if (themedViews33 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                    int px14 = themedViews33.toPx(120);
                    row.addView(rowInput, new LinearLayout.LayoutParams(px14, ViewGroup.LayoutParams.WRAP_CONTENT));
                    formCard.addView(row);
                }
                viewGroup9.addView(formCard);
                Number storageGb = device3.storageGb;
                String storageText;
                if (storageGb != null) {
                    int amount = storageGb.intValue();
                    String unit;
                    // Storage at 1024 GB or more is shown in TB with integer division: 1024 gives
                    // "1 TB", 2048 "2 TB", and 1536 also "1 TB".
                    if (amount >= 1024) {
                        amount /= 1024;
                        unit = " TB";
                    } else {
                        unit = " GB";
                    }
                    storageText = Helpers.concatIntString(amount, unit);
                } else {
                    storageText = "?";
                }
                Number hz = device3.maxHz;
                String hzText = hz != null ? Helpers.concatIntString(hz.intValue(), " Hz") : "?";
                int backCams = device3.backCams;
                // Plural "s" for every count but one, zero included: "0 back cameras", "1 back
                // camera".
                String plural = backCams != 1 ? "s" : "";
                setStatus("This phone: " + device3.ramGb + " GB RAM · " + storageText + " · " + hzText + " · " + backCams + " back camera" + plural + " seen by apps");
                addNote("Storage here is what the phone reports. A fake phone can report more than it has: the Real storage check writes to it to be sure.");
                TextView textView13 = noText;
                if (textView13 != null) {
                    textView13.setVisibility(View.GONE);
                }
                TextView textView14 = yesText;
                if (textView14 != null) {
                    textView14.setText("Compare");
                }
                TextView textView15 = yesText;
                if (textView15 != null) {
                    // Compare passes the measured facts and the four input boxes to
                    // ClaimCheckClickListener, replacing the usual yes behavior.
                    textView15.setOnClickListener(new ClaimCheckClickListener(device3, this, ramInput, storageInput, hzInput, camsInput));
                }
                return;
            }
            case 241352577: {
                if (!id.equals("buttons")) return;
                addHeader("Press each button", "Volume up, volume down, then the power button (the screen turns off: press it again to come back).");
                setStatus("");
                // The three buttons start unpressed in a fixed order that sets the status lines.
                // The key handler covers the volume keys, and a SCREEN_OFF receiver counts the
                // power button; both update the same map. The no answer carries the map.
                LinkedHashMap pressed = new LinkedHashMap<>();
                Boolean notPressed = Boolean.FALSE;
                pressed.put("Volume up", notPressed);
                pressed.put("Volume down", notPressed);
                pressed.put("Power", notPressed);
                updateButtons(this, pressed);
                this.keyHandler = new KeyHandler(pressed, this, (byte) 0);
                IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
                KeyHandler powerHandler = new KeyHandler(pressed, this, (byte) 1);
                ReceiverDispatcher screenReceiver = new ReceiverDispatcher(powerHandler, (byte) 1);
                registerReceiver(screenReceiver, filter, 4);
                this.cleanups.add(new ActionTask(this, screenReceiver, (byte) 4));
                this.noAction = new SwitchCallable(pressed, (byte) 4);
                return;
            }
            case 786735003: {
                if (!id.equals("earphones")) return;
                addHeader("Plug in earphones", "3.5 mm or USB-C earphones. A tone plays in them once they're in.");
                setStatus("No earphones yet");
                AudioManager audio = getSystemService(AudioManager.class);
                // Types 3, 4 and 22 are TYPE_WIRED_HEADSET, TYPE_WIRED_HEADPHONES and
                // TYPE_USB_HEADSET. The device callback runs on this handler, and earphones
                // already plugged in are caught by the direct call below.
                Set deviceTypes = DeviceDiagnostics.setOf(new Integer[]{3, 4, 22});
                Flag touched = new Flag();
                AudioDeviceListener deviceListener = new AudioDeviceListener(audio, touched, this, deviceTypes);
                audio.registerAudioDeviceCallback(deviceListener, handler);
                this.cleanups.add(new ActionTask(audio, deviceListener, (byte) 6));
                checkEarphones(audio, touched, this, deviceTypes);
                setLabels("No sound", "Heard it");
                this.yesAction = new CheckResultLabel((byte) 0);
                this.noAction = new CheckResultLabel((byte) 1);
                return;
            }
            case 950484242: {
                if (!id.equals("compass")) return;
                addHeader("Turn around slowly", "Hold the phone flat and turn all the way around once. Far from metal and magnets.");
                setStatus("Waiting");
                // Both listeners share the two reading arrays, their ready flags and the sector
                // array; type 2 is the magnetometer and type 1 the accelerometer. Without a
                // magnetometer the yes answer becomes variant 12.
                float[] gravity = new float[3];
                float[] geomagnetic = new float[3];
                Flag hasGravity = new Flag();
                Flag hasGeomagnetic = new Flag();
                boolean[] directions = new boolean[8];
                boolean hasMagnetometer = registerSensor(2, new StepSensorListener(geomagnetic, hasGeomagnetic, hasGravity, gravity, directions, this, (byte) 0));
                registerSensor(1, new StepSensorListener(gravity, hasGravity, hasGeomagnetic, geomagnetic, directions, this, (byte) 1));
                if (!hasMagnetometer) {
                    TextView textView16 = statusText;
                    if (textView16 != null) {
                        textView16.setText("No compass on this phone");
                    }
                    this.yesAction = new CheckResultText((byte) 12);
                }
                this.noAction = new CheckResultText((byte) 13);
                return;
            }
            case 1085444827: {
                if (!id.equals("refresh")) return;
                addHeader("Is the refresh rate real?", "It asks the screen for its fastest setting and counts how often it really updates, for about 3 seconds. Leave the screen alone while it counts.");
                setStatus("Measuring…");
                Object display;
                // getDisplay can throw on some versions or contexts; a failure is treated as no
                // display and leaves the mode list empty.
                try {
                    display = getDisplay();
                } catch (Throwable t7) {
                    display = new Failure(t7);
                }
                Display display2 = (Display) (display instanceof Failure ? null : display);
                Display.Mode[] modes2 = display2 != null ? display2.getSupportedModes() : null;
                if (modes2 == null) modes2 = new Display.Mode[0];
                Display.Mode activeMode = display2 != null ? display2.getMode() : null;
                Float fastestHz;
                if (modes2.length == 0) {
                    fastestHz = null;
                } else {
                    float best = modes2[0].getRefreshRate();
                    for (int i = 1; i < modes2.length; i++) {
                        best = Math.max(best, modes2[i].getRefreshRate());
                    }
                    fastestHz = best;
                }
                // The expected rate comes from the fastest mode at any resolution and is rounded:
                // a 119.88 Hz mode gives 120.
                Integer expectedFps = fastestHz != null ? Integer.valueOf(DeviceDiagnostics.roundFloatToInt(fastestHz.floatValue())) : null;
                ArrayList sameSize = new ArrayList<>();
                for (Display.Mode mode6 : modes2) {
                    // With no active mode every mode is kept; otherwise only modes with the
                    // current physical width and height are kept.
                    if (activeMode == null || mode6.getPhysicalWidth() == activeMode.getPhysicalWidth() && mode6.getPhysicalHeight() == activeMode.getPhysicalHeight()) {
                        sameSize.add(mode6);
                    }
                }
                // Fastest mode at the current resolution, else the fastest mode overall
                Display.Mode bestSameSize = null;
                Iterator it11 = sameSize.iterator();
                if (it11.hasNext()) {
                    bestSameSize = (Display.Mode) it11.next();
                    float bestRate = bestSameSize.getRefreshRate();
                    while (it11.hasNext()) {
                        Display.Mode candidate = (Display.Mode) it11.next();
                        float refreshRate = candidate.getRefreshRate();
                        if (Float.compare(bestRate, refreshRate) < 0) {
                            bestSameSize = candidate;
                            bestRate = refreshRate;
                        }
                    }
                }
                // The overall fastest mode is used only when no mode matches the current
                // resolution. For example, modes of 1080×2400 at 60 and 120 Hz and 720×1600 at 144
                // Hz, with 1080×2400 active, select 120 Hz, while the expected rate is still 144.
                if (bestSameSize == null && modes2.length != 0) {
                    bestSameSize = modes2[0];
                    float bestRate = bestSameSize.getRefreshRate();
                    for (int i = 1; i < modes2.length; i++) {
                        float refreshRate = modes2[i].getRefreshRate();
                        if (Float.compare(bestRate, refreshRate) < 0) {
                            bestSameSize = modes2[i];
                            bestRate = refreshRate;
                        }
                    }
                }
                if (bestSameSize != null) {
                    Window window = getWindow();
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Asks the window for the chosen mode through preferredDisplayModeId; the
                    // system may still run the display at another rate, which is what the count
                    // measures.
                    attrs.preferredDisplayModeId = bestSameSize.getModeId();
                    window.setAttributes(attrs);
                }
                // CheckStepTask variant 2 is registered as a cleanup, so stopAll runs it when the
                // measurement page is left.
                cleanups.add(new CheckStepTask(this, (byte) 2));
                ViewGroup viewGroup10 = body;
                if (viewGroup10 == null) { PhoneChecks.throwNotInitialized("body"); throw null; }
                Palette palette4 = palette;
                if (palette4 == null) { PhoneChecks.throwNotInitialized("pal"); throw null; }
                OverlayView overlayView = new OverlayView(this, palette4);
                ThemedViews themedViews35 = ui;
                if (themedViews35 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                int px15 = themedViews35.toPx(6);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px15);
                ThemedViews themedViews36 = ui;
                if (themedViews36 == null) { PhoneChecks.throwNotInitialized("ui"); throw null; }
                params5.bottomMargin = themedViews36.toPx(12);
                viewGroup10.addView(overlayView, params5);
                // The frame callback collects vsync times from the start time; doneFlag goes to a
                // cleanup (SwitchCallable variant 1), so stopAll can reach the measurement when
                // the page is left.
                ArrayList vsync = new ArrayList<>();
                long firstFrameNs = System.nanoTime();
                Flag doneFlag = new Flag();
                cleanups.add(new SwitchCallable(doneFlag, (byte) 1));
                RefreshRateCallback callback = new RefreshRateCallback(doneFlag, firstFrameNs, vsync, this, expectedFps);
                Choreographer.getInstance().postFrameCallback(callback);
                addButton("Measure again", new CheckStepTask(this, (byte) 3));
                setLabels("Lower than it says", "Fine");
                return;
            }
            case 1436115569: {
                if (!id.equals("charging")) return;
                addHeader("Plug in the charger", "Use any charger and cable. It checks that the battery charges, and how fast.");
                setStatus("Not plugged in");
                LongHolder startUah = new LongHolder();
                BatteryManager bm = getSystemService(BatteryManager.class);
                // ActionListener variant 0 first reads the battery one second in, with startUah
                // holding the starting value for later comparison.
                postDelayed(1000L, new ActionListener(this, bm, startUah, (byte) 0));
                setLabels("Won't charge", "Charges");
                this.noAction = new CheckResultText((byte) 4);
                return;
            }
            default:
                return;
        }
    }
}
