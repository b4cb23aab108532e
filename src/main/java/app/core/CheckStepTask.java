/*
 * Dispatches one of many check-step actions in CheckStepActivity, picked by the kind byte given at
 * construction. Most kinds open a system screen through an intent and ignore any failure, so a
 * missing handler leaves the user on the current step. Other kinds play tones, record results with
 * saveResult, or set up the location step. Some kinds create further CheckStepTask instances for
 * buttons, so kinds chain into each other; for example, kind 9 adds a button that runs kind 6.
 */
package app.core;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class CheckStepTask implements Action {
    /**
     * Every value from 0 to 23 has its own or a shared case, and any other value saves the yes
     * result.
     */
    public final byte kind;
    public final CheckStepActivity activity;

    public CheckStepTask(CheckStepActivity checkStepActivity, byte b) {
        this.kind = b;
        this.activity = checkStepActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                try {
                    // Any Throwable from startActivity, such as no app handling the intent, is
                    // dropped and the step continues.
                    this.activity.startActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"));
                } catch (Throwable unused) {
                }
                return UnitValue.INSTANCE;
            case 1:
                try {
                    // Opens the dialer with a fixed number prefilled; a failure is ignored.
                    this.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:*%2306%23")));
                } catch (Throwable unused) {
                }
                return UnitValue.INSTANCE;
            case 2:
                Window window = this.activity.getWindow();
                WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
                // A preferredDisplayModeId of 0 means no preference, so the system chooses the
                // display mode again.
                attributes.preferredDisplayModeId = 0;
                window.setAttributes(attributes);
                return UnitValue.INSTANCE;
            case 3:
                // busy is cleared first, and then the refresh check is shown.
                this.activity.busy = false;
                this.activity.showCheck("refresh");
                return UnitValue.INSTANCE;
            case 4:
                try {
                    this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Throwable unused) {
                }
                return UnitValue.INSTANCE;
            case 5:
                // Kinds 5 and 14 differ only in the last two playTone arguments: 1 with 0.55
                // versus 2 with 0.7.
                this.activity.playTone(true, true, 1, 0.55d);
                return UnitValue.INSTANCE;
            case 6:
                // ReportRunnable kind 1 runs on a new thread, which keeps that work off the UI
                // thread.
                new Thread(new ReportRunnable(this.activity, (byte) 1)).start();
                return UnitValue.INSTANCE;
            case 7:
                ThemedViews themedViews = this.activity.ui;
                if (themedViews != null) {
                    themedViews.showDialog(new ProDialogContent(themedViews, themedViews.theme, this.activity, (byte) 0));
                    return UnitValue.INSTANCE;
                }
                // Without ui the call throws; throw null is reached only if throwNotInitialized
                // returns.
                PhoneChecks.throwNotInitialized("ui");
                throw null;
            case 8:
                try {
                    this.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                } catch (Throwable unused) {
                }
                return UnitValue.INSTANCE;
            case 9:
                this.activity.setStatus("Tap Record and talk");
                // Kind 9 only prompts the user; the Record button it adds runs kind 6.
                this.activity.addButton("Record", new CheckStepTask(this.activity, (byte) 6));
                return UnitValue.INSTANCE;
            case 10:
                final CheckStepActivity checkStepActivity = this.activity;
                checkStepActivity.setStatus("Listening");
                final LocationManager locationManager = checkStepActivity.getSystemService(LocationManager.class);
                // With location off, kind 10 shows a message, offers kind 4 to open location
                // settings, and stores an ActionTask as resumeAction.
                if (locationManager.isLocationEnabled()) {
                    // The BooleanBox is shared by the GNSS listener and the yes action, so the yes
                    // answer reads whatever the listener recorded.
                    final BooleanBox booleanBox = new BooleanBox();
                    final GnssStatusListener gnssStatusListener = new GnssStatusListener(booleanBox, checkStepActivity);
                    final StepLocationListener stepLocationListener = new StepLocationListener();
                    try {
                        locationManager.registerGnssStatusCallback(checkStepActivity.getMainExecutor(), gnssStatusListener);
                        // Updates come from the gps provider every 1000 ms, with no minimum
                        // distance, on the main looper. A failure to register, such as a missing
                        // permission, is ignored.
                        locationManager.requestLocationUpdates("gps", 1000L, 0.0f, stepLocationListener, Looper.getMainLooper());
                    } catch (Throwable unused) {
                    }
                    // The cleanup is queued even when registration failed, and it holds both
                    // listeners so they can be removed later.
                    checkStepActivity.cleanups.add(new LocationCleanup(checkStepActivity, locationManager, gnssStatusListener, stepLocationListener));
                    checkStepActivity.yesAction = new SwitchCallable(booleanBox, (byte) 2);
                } else {
                    TextView textView = checkStepActivity.statusText;
                    if (textView != null) {
                        textView.setText("Location is off");
                    }
                    checkStepActivity.addButton("Turn on location", new CheckStepTask(checkStepActivity, (byte) 4));
                    checkStepActivity.resumeAction = new ActionTask(locationManager, checkStepActivity, (byte) 2);
                }
                return UnitValue.INSTANCE;
            case 11:
            case 18:
                CheckStepActivity checkStepActivity2 = this.activity;
                Object result;
                // Kinds 11 and 18 try sync settings first. The outcome is kept as UnitValue or a
                // Failure so that exceptionOrNull can decide whether to fall back.
                try {
                    checkStepActivity2.startActivity(new Intent("android.settings.SYNC_SETTINGS"));
                    result = UnitValue.INSTANCE;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Fall back to the main settings screen when sync settings can't be opened
                if (Failures.exceptionOrNull(result) != null) {
                    try {
                        checkStepActivity2.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Throwable unused2) {
                    }
                }
                return UnitValue.INSTANCE;
            case 12:
                try {
                    this.activity.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (Throwable unused3) {
                }
                return UnitValue.INSTANCE;
            case 13:
                // Kinds 13 and 19 record an INFO result without checking anything.
                this.activity.saveResult(StatusLevel.INFO, "The seller signs out when the phone is handed over");
                return UnitValue.INSTANCE;
            case 14:
                this.activity.playTone(true, true, 2, 0.7d);
                return UnitValue.INSTANCE;
            case 15:
                try {
                    this.activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                } catch (Throwable unused4) {
                }
                return UnitValue.INSTANCE;
            case 16:
                try {
                    this.activity.startActivity(new Intent("android.settings.panel.action.WIFI"));
                } catch (Throwable unused5) {
                }
                return UnitValue.INSTANCE;
            case 17:
                try {
                    this.activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                } catch (Throwable unused6) {
                }
                return UnitValue.INSTANCE;
            case 19:
                this.activity.saveResult(StatusLevel.INFO, "The seller removes it when the phone is handed over");
                return UnitValue.INSTANCE;
            case 20:
                this.activity.finish();
                return UnitValue.INSTANCE;
            case 21:
                try {
                    this.activity.startActivity(new Intent("android.intent.action.DIAL"));
                } catch (Throwable unused7) {
                }
                return UnitValue.INSTANCE;
            case 22:
                // noAction may supply a custom message; a null result falls back to a default
                // problem text.
                String str = (String) this.activity.noAction.invoke();
                CheckStepActivity checkStepActivity4 = this.activity;
                StatusLevel statusLevel = StatusLevel.PROBLEM;
                if (str == null) {
                    str = "You said it doesn't work";
                }
                checkStepActivity4.saveResult(statusLevel, str);
                return UnitValue.INSTANCE;
            case 23:
                try {
                    this.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                } catch (Throwable unused8) {
                }
                return UnitValue.INSTANCE;
            default:
                // Any kind outside 0 to 23 saves an OK result with the text from yesAction, which
                // kind 10 sets to read the shared BooleanBox.
                String text = (String) this.activity.yesAction.invoke();
                this.activity.saveResult(StatusLevel.OK, text);
                return UnitValue.INSTANCE;
        }
    }
}
