/*
 * Runs one of many small deferred UI and device actions, chosen by the kind byte. Each branch
 * casts target and argument to the types it expects and acts on them. Several branches release
 * listeners, callbacks or receivers, or turn the torch off. Others re-check a device setting and,
 * when it is on, clear the check screen's busy flag and show a named check. Three branches build a
 * multi-line text report (SIM and network status, phone info, screen-test results) and show it or
 * copy it to the clipboard, and any kind outside 0–15 starts UpdateTask on a new thread.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.tools.ChargerTestActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;
import com.bravara.fpsmeter.ui.ReportActivity;
import com.bravara.fpsmeter.update.UpdateActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Callers pick the branch through kind, and target and argument have no fixed type. They must
 * match the casts of that branch, or invoke throws ClassCastException.
 */
public final class ActionTask implements Action {
    /**
     * Branch selector for invoke: 0–15 each have their own branch, and every other value falls to
     * the update branch.
     */
    public final byte kind;
    /**
     * Receiver of the action in most branches (an activity, a system service or a holder); its
     * type depends on kind.
     */
    public final Object target;
    /**
     * Second input, whose type also depends on kind; in kinds 2 and 5 it is the activity, while
     * target holds the system service.
     */
    public final Object argument;

    /**
     * General constructor with the byte last; nothing is checked here, so a mismatched target or
     * argument only fails when invoke casts it.
     */
    public ActionTask(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Turns the torch off again; the activity is not kept
    public ActionTask(CheckStepActivity activity, CameraManager cameraManager, String cameraId) {
        this.kind = 8;
        this.target = cameraManager;
        this.argument = cameraId;
    }

    // Asks for a permission; the action is not kept
    public ActionTask(CheckStepActivity activity, Action action, String permission) {
        this.kind = 3;
        this.target = activity;
        this.argument = permission;
    }

    /**
     * Every branch returns UnitValue.INSTANCE except kind 12, which returns what
     * BaseFileEntry.match finds, so the other kinds are called only for their side effects.
     */
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                ChargerTestActivity activity = (ChargerTestActivity) target;
                Integer rated = (Integer) argument;
                // The field keeps the Integer as given, null included, while the stored preference
                // turns null into 0; render then redraws with a fresh battery reading, so the new
                // rating shows at once.
                activity.ratedWatts = rated;
                activity.getSharedPreferences("charger", Context.MODE_PRIVATE).edit().putInt("rated", rated != null ? rated.intValue() : 0).apply();
                activity.render(activity.readBatteryStatus());
                return UnitValue.INSTANCE;
            }
            case 1: {
                android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) target;
                app.core.SensorForwarder listener = (app.core.SensorForwarder) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // Detaches the forwarder from every sensor it was registered for.
                sensorManager.unregisterListener(listener);
                return UnitValue.INSTANCE;
            }
            case 2: {
                LocationManager locationManager = (LocationManager) target;
                CheckStepActivity activity = (CheckStepActivity) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // Only a positive re-check moves the screen on; with location still off, busy
                // keeps its value and no check is shown.
                if (locationManager.isLocationEnabled()) {
                    activity.busy = false;
                    activity.showCheck("gps");
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                CheckStepActivity activity = (CheckStepActivity) target;
                String permission = (String) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // Request code 1 is the code under which the answer comes back to the activity's
                // onRequestPermissionsResult.
                activity.requestPermissions(new String[]{permission}, 1);
                return UnitValue.INSTANCE;
            }
            case 4: {
                CheckStepActivity activity = (CheckStepActivity) target;
                ReceiverDispatcher receiver = (ReceiverDispatcher) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                activity.unregisterReceiver(receiver);
                return UnitValue.INSTANCE;
            }
            case 5: {
                BiometricManager biometricManager = (BiometricManager) target;
                CheckStepActivity activity = (CheckStepActivity) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // BIOMETRIC_STRONG must report success; any other result, such as no enrolled
                // biometric or no hardware, leaves the screen unchanged.
                if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                    activity.busy = false;
                    activity.showCheck("fingerprint");
                }
                return UnitValue.INSTANCE;
            }
            case 6: {
                AudioManager audioManager = (AudioManager) target;
                AudioDeviceListener listener = (AudioDeviceListener) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // Removes the device callback so audio device changes stop reaching the listener.
                audioManager.unregisterAudioDeviceCallback(listener);
                return UnitValue.INSTANCE;
            }
            case 7: {
                CheckStepActivity activity = (CheckStepActivity) target;
                TelephonyManager telephonyManager = (TelephonyManager) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                Object modemCount;
                {
                    // getActiveModemCount can throw, for example NoSuchMethodError on systems
                    // before API 30; the failure is turned into a count of 1 below so that at
                    // least one slot is read.
                    try {
                        modemCount = telephonyManager.getActiveModemCount();
                    } catch (Throwable error) {
                        modemCount = new Failure(error);
                    }
                }
                if (modemCount instanceof Failure) {
                    modemCount = 1;
                }
                // Math.max keeps at least one slot even when the count is 0, and the range starts
                // at slot 0.
                IntRange slotRange = PhoneChecks.intRange(0, Math.max(((Number) modemCount).intValue(), 1));
                ArrayList<String> simLines = new ArrayList<>(Iterables.collectionSizeOrDefault(slotRange, 10));
                Iterator slotIterator = slotRange.iterator();
                IntRangeIterator rangeIterator = (IntRangeIterator) slotIterator;
                // Walks the slots through the range iterator's own inRange flag and nextInt rather
                // than hasNext and next.
                while (rangeIterator.inRange) {
                    int slot = rangeIterator.nextInt();
                    Object simStateValue;
                    {
                        try {
                            simStateValue = telephonyManager.getSimState(slot);
                        } catch (Throwable error) {
                            simStateValue = new Failure(error);
                        }
                    }
                    // A slot whose state cannot be read is treated as state 0, which the switch
                    // below labels "checking".
                    if (simStateValue instanceof Failure) {
                        simStateValue = 0;
                    }
                    int state = ((Number) simStateValue).intValue();
                    String stateLabel;
                    // Maps the SIM state number to a label, and any value not listed, 0 included,
                    // reads "checking". Example: slot 0 with state 5 becomes "SIM 1: ready", and
                    // slot 1 with state 1 becomes "SIM 2: empty".
                    switch (state) {
                        case 5:
                            stateLabel = "ready";
                            break;
                        case 2:
                        case 3:
                            stateLabel = "needs its PIN";
                            break;
                        case 9:
                            stateLabel = "restricted";
                            break;
                        case 8:
                            stateLabel = "card error";
                            break;
                        case 4:
                            stateLabel = "network locked";
                            break;
                        case 1:
                            stateLabel = "empty";
                            break;
                        case 7:
                            stateLabel = "disabled";
                            break;
                        default:
                            stateLabel = "checking";
                            break;
                    }
                    // Slots are printed one-based, so slot index 0 shows as SIM 1.
                    simLines.add("SIM " + (slot + 1) + ": " + stateLabel);
                }
                Object networkNameRaw;
                {
                    try {
                        networkNameRaw = telephonyManager.getNetworkOperatorName();
                    } catch (Throwable error) {
                        networkNameRaw = new Failure(error);
                    }
                }
                // A failed lookup or a blank operator name becomes null, and a null name drops the
                // whole network line below.
                String networkName = networkNameRaw instanceof Failure ? null : (String) networkNameRaw;
                if (networkName != null && StringUtils.isBlank(networkName)) {
                    networkName = null;
                }
                Object signalLevelRaw;
                {
                    try {
                        SignalStrength signalStrength = telephonyManager.getSignalStrength();
                        // The level is null when no SignalStrength is available; a thrown error
                        // also ends up as null at the next step.
                        signalLevelRaw = signalStrength != null ? signalStrength.getLevel() : null;
                    } catch (Throwable error) {
                        signalLevelRaw = new Failure(error);
                    }
                }
                Integer signalLevel = signalLevelRaw instanceof Failure ? null : (Integer) signalLevelRaw;
                // The text is set only when statusText exists, but the yes and no actions below
                // are set either way.
                TextView statusView = activity.statusText;
                if (statusView != null) {
                    String text = ListUtils.joinToString(simLines, "\n", null, 62);
                    String networkLine = "";
                    if (networkName != null) {
                        // Example: name "Carrier" with level 3 adds a new line "Network: Carrier ·
                        // signal 3 of 4"; with no level the signal part is empty and only the name
                        // is shown.
                        String signalLine = signalLevel != null ? Helpers.concatStringIntString(" · signal ", signalLevel.intValue(), " of 4") : "";
                        networkLine = Helpers.concatThree("\nNetwork: ", networkName, signalLine);
                    }
                    statusView.setText(text.concat(networkLine));
                }
                // The yes action always gets the network name, possibly null. The no action is
                // replaced only when some SIM line ends with "network locked", and the loop stops
                // at the first such line; otherwise noAction keeps whatever it held.
                activity.yesAction = new ReportTextSupplier(networkName, (byte) 2);
                for (String line : simLines) {
                    if (line.endsWith("network locked")) {
                        activity.noAction = new CheckResultText((byte) 5);
                        break;
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 8: {
                CameraManager cameraManager = (CameraManager) target;
                String cameraId = (String) argument;
                int DEFAULT = CheckStepActivity.defaultState;
                // Any error from setTorchMode, such as an unknown camera id or a camera in use,
                // ends the branch with the same result, so this cleanup never throws to its
                // caller.
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Throwable e) {
                    // ignored
                }
                return UnitValue.INSTANCE;
            }
            case 9: {
                app.core.OverlaySession overlaySession = (app.core.OverlaySession) target;
                GameRunActivity activity = (GameRunActivity) argument;
                // Without an overlay session, if noRunSelected is set and a run exists, the flag
                // is cleared and the screen redrawn instead of closing; in every other case the
                // activity finishes.
                if (overlaySession == null) {
                    if (activity.noRunSelected && activity.run != null) {
                        activity.noRunSelected = false;
                        activity.renderScreen();
                    } else {
                        activity.finish();
                    }
                } else {
                    int DEFAULT = GameRunActivity.DEFAULT_FLAGS;
                    activity.finish();
                }
                return UnitValue.INSTANCE;
            }
            case 10: {
                GameRunActivity activity = (GameRunActivity) target;
                app.core.Segment segment = (app.core.Segment) argument;
                int DEFAULT = GameRunActivity.DEFAULT_FLAGS;
                // Passes the segment's sessionId as the "id" extra of the report screen.
                activity.startActivity(new Intent(activity, ReportActivity.class).putExtra("id", segment.sessionId));
                return UnitValue.INSTANCE;
            }
            case 11: {
                // Builds a plain-text phone summary with one item per line, copies it to the
                // clipboard under the label "Phone info" and confirms with a toast on every API
                // level. The GPU, battery and streaming lines are added only when their data
                // exists, and every other line is always present.
                PhoneInfoPage page = (PhoneInfoPage) target;
                DeviceInfo info = (DeviceInfo) argument;
                MainActivity activity = page.activity;
                Collection displayFlags = info.displayFlags;
                Collection cpuFeatures = info.cpuFeatures;
                app.core.DeviceCapability widevine = info.widevine;
                Collection secureVideo = widevine.secureVideo;
                StringBuilder builder = new StringBuilder(info.header);
                builder.append('\n');
                String release = Build.VERSION.RELEASE;
                int apiLevel = info.apiLevel;
                // Edition and patch are added only when known. Example: release 14 on API 34 with
                // no edition or patch gives "Android 14 (API 34)".
                String editionSuffix = info.edition != null ? ", " + info.edition : "";
                String patchSuffix = info.securityPatch != null ? ", patch " + info.securityPatch : "";
                builder.append(
                    "Android " + release + " (API " + apiLevel + ")"
                        + editionSuffix
                        + patchSuffix
                );
                builder.append('\n');
                // Vendor and model are joined with a space after nulls are dropped, so a missing
                // vendor leaves just the model.
                String cpuIdentifier = ListUtils.joinToString(CollectionUtilsKt.listOfNotNull(new String[]{info.cpuVendor, info.cpuModel}), " ", null, 62);
                // A non-empty feature list is joined with " + " through the formatter and put in
                // parentheses after the core count; an empty list adds nothing.
                String cpuFeatureLine = cpuFeatures.isEmpty()
                    ? ""
                    : Helpers.concatThree(" (", ListUtils.joinToString(cpuFeatures, " + ", new app.core.TypedFormatter((byte) 27), 30), ")");
                builder.append(
                    "CPU: " + cpuIdentifier + ", " + info.cores + " cores"
                        + cpuFeatureLine
                );
                builder.append('\n');
                if (info.gpuRenderer != null) {
                    String glVersionSuffix = info.glVersion != null ? ", OpenGL ES " + info.glVersion : "";
                    String vulkanSuffix = info.vulkan ? ", Vulkan" : "";
                    builder.append(
                        "GPU: " + info.gpuRenderer + glVersionSuffix
                            + vulkanSuffix
                    );
                    builder.append('\n');
                }
                // Storage is counted in decimal gigabytes and then rounded by roundToInt. Example:
                // 128,000,000,000 bytes gives 128.0, which prints as "storage 128 GB".
                double gbStorage = info.storageBytes / 1_000_000_000.0;
                builder.append(
                    "RAM " + info.ramGb + " GB, storage "
                        + DeviceDiagnostics.roundToInt(gbStorage)
                        + " GB"
                );
                builder.append('\n');
                Object screenInches = info.screenInches;
                // The size carries its own trailing comma and space and uses the default locale's
                // number format. Example: 6.67 gives "Display 6.7″, 1080×2400, 120 Hz", and an
                // unknown size gives "Display 1080×2400, 120 Hz".
                String screenSizeText = screenInches != null ? String.format("%.1f″, ", new Object[]{((Number) screenInches).doubleValue()}) : "";
                String flagsText = displayFlags.isEmpty() ? "" : ", " + ListUtils.joinToString(displayFlags, "/", null, 62);
                builder.append(
                    "Display " + screenSizeText + info.width + "×"
                        + info.height + ", " + info.refreshRate + " Hz"
                        + flagsText
                );
                builder.append('\n');
                Object battery = info.batteryMah;
                // batteryMah is preferred, and batteryAlt is used only when it is null; with both
                // null, the battery line and its newline are left out.
                if (battery == null) {
                    battery = info.batteryAlt;
                }
                if (battery != null) {
                    // %,d groups digits by the default locale, so 5000 prints as "5,000" in
                    // English. The holds and cycles parts are each added only when present.
                    builder.append("Battery " + String.format("%,d", new Object[]{((Number) battery).intValue()}) + " mAh");
                    Object batteryHolds = info.batteryHolds;
                    if (batteryHolds != null) {
                        builder.append(", holds " + String.format("%,d", new Object[]{((Number) batteryHolds).intValue()}));
                    }
                    Object batteryCycles = info.batteryCycles;
                    if (batteryCycles != null) {
                        builder.append(", " + ((Number) batteryCycles).intValue() + " cycles");
                    }
                    builder.append('\n');
                }
                // With no level known, this line reads "none"; any secure-video entries follow,
                // joined with "/".
                String widevineText = widevine.level != null ? widevine.level : "none";
                String secureVideoText = secureVideo.isEmpty() ? "" : ", secure video " + ListUtils.joinToString(secureVideo, "/", null, 62);
                builder.append(
                    "Widevine " + widevineText
                        + secureVideoText
                );
                builder.append('\n');
                // A stored streaming entry adds one line; without it, the line is skipped.
                // The saved answer is a Pair of the result and its time.
                Pair streamingEntry = StreamingCatalog.readStreamingEntry(activity);
                if (streamingEntry != null) {
                    builder.append("Netflix (checked in the app): " + streamingEntry.first);
                    builder.append('\n');
                }
                // The build line comes last and has no trailing newline.
                builder.append("Build " + Build.DISPLAY);
                String reportText = builder.toString();
                Object clipboardService = activity.getSystemService(ClipboardManager.class);
                ((ClipboardManager) clipboardService).setPrimaryClip(ClipData.newPlainText("Phone info", reportText));
                Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                return UnitValue.INSTANCE;
            }
            case 12: {
                RegexHolder holder = (RegexHolder) target;
                CharSequence input = (CharSequence) argument;
                java.util.regex.Pattern pattern = holder.pattern;
                java.util.regex.Matcher matcher = pattern.matcher(input);
                // This searches for the first match from index 0 of the whole input, using the
                // pattern kept in holder.pattern.
                return BaseFileEntry.match(matcher, 0, input);
            }
            case 13: {
                RegexHolder holder = (RegexHolder) target;
                ScreenTestActivity activity = (ScreenTestActivity) argument;
                int DEFAULT = ScreenTestActivity.ZERO;
                Object viewRef = holder.view;
                if (viewRef == null) {
                    // view must already hold the colour view; otherwise throwNotInitialized
                    // reports "v".
                    PhoneChecks.throwNotInitialized("v");
                    throw null;
                }
                app.core.SolidColorView colorView = (app.core.SolidColorView) viewRef;
                // Freezes the colour view before the card appears. Touch is turned off, the
                // pending hint callback and any running animation are stopped, fade is forced to
                // 1.0 and a redraw is requested.
                colorView.touchDisabled = true;
                colorView.removeCallbacks(colorView.hintRunnable);
                android.animation.ValueAnimator animator = colorView.animator;
                if (animator != null) {
                    animator.cancel();
                }
                colorView.fade = 1.0f;
                colorView.invalidate();
                // holder.view is read and checked a second time before it is handed to the card
                // callback.
                Object viewRef2 = holder.view;
                if (viewRef2 == null) {
                    PhoneChecks.throwNotInitialized("v");
                    throw null;
                }
                app.core.SolidColorView colorView2 = (app.core.SolidColorView) viewRef2;
                // The holder goes to the callback before the card exists, because the card is
                // built from that callback; the holder's payload gets the card only after
                // createCard returns.
                RegexHolder cardHolder = new RegexHolder();
                android.widget.LinearLayout card = activity.createCard(new ViewCallback(activity, cardHolder, colorView2, (byte) 3));
                cardHolder.payload = card;
                android.view.ViewGroup frame = activity.frame;
                if (frame == null) {
                    PhoneChecks.throwNotInitialized("frame");
                    throw null;
                }
                // The card spans the full width, wraps its height and sits at the bottom.
                frame.addView(card, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                return UnitValue.INSTANCE;
            }
            case 14: {
                ScreenTestActivity activity = (ScreenTestActivity) target;
                app.core.Grid grid = (app.core.Grid) argument;
                int DEFAULT = ScreenTestActivity.ZERO;
                activity.showTest("grid", grid);
                return UnitValue.INSTANCE;
            }
            case 15: {
                app.core.DocumentStorage storage = (app.core.DocumentStorage) target;
                app.core.RenderOptions options = (app.core.RenderOptions) argument;
                app.core.ColorStats color = options.colors;
                app.core.Ghost ghost = options.ghost;
                app.core.MultiTouchTest multi = options.multi;
                MainActivity activity = (MainActivity) storage.files;
                app.core.Grid grid = options.grid;
                // The report is skipped only when all four results are null; then a toast asks for
                // a test and nothing is copied. Any one result is enough to copy a report in which
                // the others read "not run".
                if (grid == null && multi == null && ghost == null && color == null) {
                    Toast.makeText(activity, "Run a test first", Toast.LENGTH_SHORT).show();
                } else {
                    List labels = SharedLists.COLORS;
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    // The header date shows the month abbreviation, day and year in the default
                    // locale, after the maker and model.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                    String dateString = dateFormat.format(new Date());
                    String header = Helpers.concatFour("Screen check · ", manufacturer + " " + model, " · ", dateString);
                    StringBuilder reportBuilder = new StringBuilder(header);
                    reportBuilder.append('\n');

                    String gridLine;
                    if (grid != null) {
                        List missed = grid.missed;
                        // The first count comes from emptyCount() and the second from cellCount().
                        // The missed summary adds the size of grid.missed and a description of
                        // where the missed boxes lie, based on the column and row counts. Example:
                        // counts 40 and 40 with nothing missed give "Touch grid: 40 of 40 boxes,
                        // none missed".
                        int filledCount = grid.emptyCount();
                        int totalCells = grid.cellCount();
                        String missedSummary;
                        if (missed.isEmpty()) {
                            missedSummary = ", none missed";
                        } else {
                            missedSummary = ", " + missed.size() + " missed in "
                                + SharedLists.describeScreenPosition(missed, grid.cols, grid.rows);
                        }
                        gridLine = filledCount + " of " + totalCells + " boxes" + missedSummary;
                    } else {
                        gridLine = "not run";
                    }
                    reportBuilder.append("Touch grid: ".concat(gridLine));
                    reportBuilder.append('\n');

                    String multiLine;
                    if (multi != null) {
                        String fingers = SharedLists.describeFingers(multi.maxFingers);
                        String claw = multi.clawHeld ? "claw held" : "claw not tried";
                        // The finger description, " at once, " and the claw status are joined into
                        // one line.
                        multiLine = Helpers.concatThree(fingers, " at once, ", claw);
                    } else {
                        multiLine = "not run";
                    }
                    reportBuilder.append("Multi-touch: ".concat(multiLine));
                    reportBuilder.append('\n');

                    String ghostLine;
                    if (ghost != null) {
                        String touchesDesc = SharedLists.describeTouches(ghost.touches);
                        // The line is the touch description, " in ", the seconds and " s".
                        ghostLine = new StringBuilder(touchesDesc).append(" in ").append(ghost.seconds).append(" s").toString();
                    } else {
                        ghostLine = "not run";
                    }
                    reportBuilder.append("Ghost touch: ".concat(ghostLine));
                    reportBuilder.append('\n');

                    String colorsLine;
                    if (color != null) {
                        // Example: count 6 with clean set gives "Solid colors: 6 colors, looks
                        // clean".
                        String cleanText = color.clean ? "looks clean" : "found something";
                        colorsLine = color.count + " colors, " + cleanText;
                    } else {
                        colorsLine = "not run";
                    }
                    reportBuilder.append("Solid colors: ".concat(colorsLine));
                    // A fixed footer name is added as the last line.
                    reportBuilder.append("\nTrueTrace");

                    String reportText = reportBuilder.toString();
                    Object clipboardService = activity.getSystemService("clipboard");
                    ((ClipboardManager) clipboardService).setPrimaryClip(ClipData.newPlainText("Screen check", reportText));
                    // From API 33 on, the system shows its own confirmation when the clipboard
                    // changes, so the toast appears only on older versions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    }
                }
                return UnitValue.INSTANCE;
            }
            // Every kind not matched above lands here. The destroyed flag is cleared and the
            // status reset to this file with 0 before the thread is started.
            default: {
                UpdateActivity activity = (UpdateActivity) target;
                app.core.FileKind file = (app.core.FileKind) argument;
                activity.destroyed = false;
                activity.setStatus(new app.core.TimedValue(file, 0L));
                new Thread(new UpdateTask(activity, file, (byte) 0)).start();
                return UnitValue.INSTANCE;
            }
        }
    }

}
