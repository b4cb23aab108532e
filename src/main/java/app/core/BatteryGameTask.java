/*
 * Runs one of two start actions chosen by the kind byte. Kind 0 starts a battery test in
 * BatteryTestActivity, and any other kind starts a game run in GameRunActivity by launching the
 * overlay foreground service. Both branches do nothing when enabled is false, and both return
 * UnitValue.INSTANCE. The battery branch starts only when the current reading is both plugged and
 * in range. It then seeds the sample list, marks the activity as testing, builds a video or load
 * screen for drain and bypass modes, and starts the activity's polling runnable.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.R;
import com.bravara.fpsmeter.ui.BatteryTestActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class BatteryGameTask implements Action {
    /**
     * Selects the branch in invoke: 0 means battery test and every other value means game run. The
     * activity passed in must be of the matching class, or the cast in invoke fails.
     */
    public final byte kind;
    /**
     * When false, invoke changes nothing and only returns UnitValue.INSTANCE.
     */
    public final boolean enabled;
    public final Activity activity;

    public BatteryGameTask(boolean z, Activity activity, byte b) {
        this.kind = b;
        this.enabled = z;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                BatteryTestActivity batteryTestActivity = (BatteryTestActivity) this.activity;
                if (this.enabled) {
                    PollRunnable pollRunnable = batteryTestActivity.refreshTask;
                    Handler handler = batteryTestActivity.handler;
                    final BatteryReading readBattery = batteryTestActivity.readBattery();
                    // Both checks use the same single reading, so the test starts only if that one
                    // snapshot is plugged and in range. Otherwise no field is set and polling is
                    // not started.
                    if (batteryTestActivity.isPlugged(readBattery) && batteryTestActivity.isInRange(readBattery)) {
                        // The list is seeded with one BatterySample built from the starting
                        // reading, with 0 as its first value. It is copied into an ArrayList so
                        // later entries can be appended.
                        batteryTestActivity.samples = new ArrayList(new ArrayCollection(new Sample[]{new BatterySample(0, readBattery.level, readBattery.tempC, readBattery.watts, readBattery.currentMa)}, true));
                        // Elapsed realtime is used as the start mark because it keeps counting
                        // through deep sleep and does not move when the wall clock is changed.
                        batteryTestActivity.startElapsed = SystemClock.elapsedRealtime();
                        batteryTestActivity.testing = true;
                        batteryTestActivity.note = null;
                        batteryTestActivity.setBackHandler(true);
                        // The display stays on for the whole test.
                        batteryTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // Only drain and bypass modes replace the whole content view. Other modes
                        // keep the existing layout and just render the starting reading.
                        if (batteryTestActivity.isDrain() || batteryTestActivity.isBypass()) {
                            Window window = batteryTestActivity.getWindow();
                            WindowManager.LayoutParams attributes = batteryTestActivity.getWindow().getAttributes();
                            // Video mode uses half brightness and the other full-screen mode uses
                            // full brightness; for example, drain without video gets 1.0f.
                            attributes.screenBrightness = batteryTestActivity.isVideo() ? 0.5f : 1.0f;
                            window.setAttributes(attributes);
                            if (batteryTestActivity.isVideo()) {
                                // In video mode the orientation and system bars are also changed.
                                // Each insets controller access is null-checked because
                                // getInsetsController may return null.
                                batteryTestActivity.setRequestedOrientation(6);
                                WindowInsetsController insetsController = batteryTestActivity.getWindow().getInsetsController();
                                if (insetsController != null) {
                                    insetsController.hide(WindowInsets.Type.systemBars());
                                }
                                WindowInsetsController insetsController2 = batteryTestActivity.getWindow().getInsetsController();
                                if (insetsController2 != null) {
                                    insetsController2.setSystemBarsBehavior(2);
                                }
                            }
                            // A FrameLayout root lets the video or load view fill the screen while
                            // the status text added after it is drawn on top.
                            FrameLayout frameLayout = new FrameLayout(batteryTestActivity);
                            frameLayout.setBackgroundColor(-16777216);
                            if (batteryTestActivity.isVideo()) {
                                VideoView videoView = new VideoView(frameLayout.getContext());
                                batteryTestActivity.videoView = videoView;
                                // A stored video.uri preference overrides the bundled clip.
                                String string = batteryTestActivity.getSharedPreferences("battery", Context.MODE_PRIVATE).getString("video.uri", null);
                                Uri uri;
                                // Fall back to the bundled raw video when no custom one is stored
                                if (string == null || (uri = Uri.parse(string)) == null) {
                                    uri = Uri.parse("android.resource://" + batteryTestActivity.getPackageName() + "/" + R.raw.battery_clip);
                                }
                                videoView.setVideoURI(uri);
                                videoView.setOnPreparedListener(new VideoLoopListener(videoView));
                                videoView.setOnErrorListener(new VideoErrorListener(batteryTestActivity));
                                frameLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17));
                            } else {
                                // Drain or bypass runs without video put a BatteryLoadView in the
                                // frame instead.
                                frameLayout.addView(new BatteryLoadView(Objects.requireNonNull(frameLayout.getContext())));
                            }
                            // ui must be set before this branch runs. Each read is checked again,
                            // a missing value ends in PhoneChecks.throwNotInitialized, and throw
                            // null is reached only if that call returns.
                            ThemedViews themedViews = batteryTestActivity.ui;
                            if (themedViews == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            // The status text starts empty and is kept in statusView once the
                            // screen is built.
                            TextView textView = themedViews.makeText("", -1, 14.0f, true);
                            ThemedViews themedViews2 = batteryTestActivity.ui;
                            if (themedViews2 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            textView.setBackground(ThemedViews.makeRoundedBackground(themedViews2, -536146672, 14, null, 12));
                            ThemedViews themedViews3 = batteryTestActivity.ui;
                            if (themedViews3 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            int pX = themedViews3.toPx(14);
                            ThemedViews themedViews4 = batteryTestActivity.ui;
                            if (themedViews4 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            int pX2 = themedViews4.toPx(10);
                            ThemedViews themedViews5 = batteryTestActivity.ui;
                            if (themedViews5 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            int pX3 = themedViews5.toPx(14);
                            ThemedViews themedViews6 = batteryTestActivity.ui;
                            if (themedViews6 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            // Padding values 14, 10, 14, 10 each go through toPx, so the left and
                            // right sides match and the top and bottom match.
                            textView.setPadding(pX, pX2, pX3, themedViews6.toPx(10));
                            textView.setGravity(Gravity.CENTER);
                            batteryTestActivity.statusView = textView;
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 48);
                            ThemedViews themedViews7 = batteryTestActivity.ui;
                            if (themedViews7 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            int pX4 = themedViews7.toPx(16);
                            ThemedViews themedViews8 = batteryTestActivity.ui;
                            if (themedViews8 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            int pX5 = themedViews8.toPx(48);
                            ThemedViews themedViews9 = batteryTestActivity.ui;
                            if (themedViews9 == null) {
                                PhoneChecks.throwNotInitialized("ui");
                                throw null;
                            }
                            // The status box takes a full-width, wrap-content slot with 16 side
                            // margins and a 48 top margin, all converted by toPx, which keeps it
                            // clear of the top edge.
                            layoutParams.setMargins(pX4, pX5, themedViews9.toPx(16), 0);
                            frameLayout.addView(textView, layoutParams);
                            // The content view is replaced last, after statusView and videoView
                            // have been assigned.
                            batteryTestActivity.setContentView(frameLayout);
                        } else {
                            // Modes other than drain and bypass show the starting reading in the
                            // current layout.
                            batteryTestActivity.render(readBattery);
                        }
                        // Removing pending callbacks before posting leaves only one queued copy of
                        // the polling runnable, so starting again does not queue a second copy.
                        handler.removeCallbacks(pollRunnable);
                        handler.post(pollRunnable);
                    }
                } else {
                }
                return UnitValue.INSTANCE;
            default:
                GameRunActivity gameRunActivity = (GameRunActivity) this.activity;
                if (this.enabled) {
                    // The run starts through the overlay service with a start action. stopAt is 20
                    // for endurance runs and -1 otherwise; for example, endurance true sends 20.
                    Intent putExtra = new Intent(gameRunActivity, OverlayService.class).setAction("com.bravara.fpsmeter.RUN_START").putExtra("mode", gameRunActivity.mode).putExtra("stopAt", gameRunActivity.endurance ? 20 : -1);
                    // The cooler and graphics extras are added only when non-null, so an unset
                    // value arrives as a missing extra rather than as a default.
                    Boolean bool = gameRunActivity.cooler;
                    if (bool != null) {
                        putExtra.putExtra("cooler", bool.booleanValue());
                    }
                    String str = gameRunActivity.graphics;
                    if (str != null) {
                        putExtra.putExtra("graphics", str);
                    }
                    // Under the platform rules, a service started with startForegroundService must
                    // call startForeground soon after it starts.
                    gameRunActivity.startForegroundService(putExtra);
                    gameRunActivity.noRunSelected = false;
                    // A PollRunnable with kind 3 is posted 600 ms after the service start request
                    // instead of running at once.
                    gameRunActivity.handler.postDelayed(new PollRunnable(gameRunActivity, (byte) 3), 600L);
                }
                return UnitValue.INSTANCE;
        }
    }
}
