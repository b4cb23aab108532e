/*
 * Packs many small jobs into one Runnable: the byte kind picks the job, and the two untyped slots
 * carry its arguments, which that job casts to the types it expects. Many jobs hand a finished
 * result back to an activity or service and re-render it, often only after checking that the
 * screen is not finishing or destroyed. Some jobs chain. Kind 10 saves a session and posts kind 9
 * to announce it, and kind 13 reads device info and then hands it to kind 14 on the UI thread. A
 * throwable from any job leaves run() unwrapped.
 */
package app.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.OverlayService;
import com.bravara.fpsmeter.R;
import com.bravara.fpsmeter.check.CameraTestActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.compat.CompatActivity;
import com.bravara.fpsmeter.net.NetworkTestActivity;
import com.bravara.fpsmeter.shell.PerfUserService;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.tools.StorageSpeedActivity;
import com.bravara.fpsmeter.ui.GameRunActivity;
import com.bravara.fpsmeter.ui.ReportActivity;
import com.bravara.fpsmeter.ui.SettingsActivity;
import com.bravara.fpsmeter.update.UpdateActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    /**
     * Selects the branch of run(); first and second must match the types that branch casts to, or
     * run() fails with a ClassCastException.
     */
    public final byte kind;

    /**
     * Stores the arguments as given; nothing is checked until run() casts them.
     */
    public TaskRunnable(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public final void run() {
        // Checked exceptions from the stream reads are rethrown unchecked.
        try {
            // Kinds 0 to 22 have their own branch, and every other value, including negative
            // bytes, falls to default.
            switch (this.kind) {
                case 0: {
                    RegexHolder regexHolder = (RegexHolder) this.first;
                    ChannelStream channelStream = (ChannelStream) this.second;
                    PipeInputStream pipeInputStream;
                    try {
                        // If the stream cannot be created or wired to the channel, the job ends
                        // and no result is set.
                        pipeInputStream = new PipeInputStream();
                        pipeInputStream.pipe = channelStream;
                    } catch (Throwable e) {
                        return;
                    }
                    String text;
                    try {
                        // Reads the whole channel into memory and decodes it as UTF-8; on a read
                        // failure the stream is closed with that error attached and the holder
                        // keeps its previous result.
                        text = new String(BaseFileEntry.readAll(pipeInputStream), Charsets.UTF_8);
                    } catch (Throwable e) {
                        try {
                            DeviceDiagnostics.closeFinally(pipeInputStream, e);
                        } catch (Throwable ignored) {
                        }
                        return;
                    }
                    try {
                        // Reached only after a complete read, so the holder never gets partial
                        // text.
                        regexHolder.result = text;
                    } catch (Throwable e) {
                    }
                    return;
                }
                case 1: {
                    CameraTestActivity cameraTestActivity = (CameraTestActivity) this.first;
                    Size size = (Size) this.second;
                    View frame = cameraTestActivity.frame;
                    if (frame == null) {
                        PhoneChecks.throwNotInitialized("frame");
                        throw null;
                    }
                    // A width of 0 means the frame has not been laid out yet, and its height is
                    // left alone.
                    int width = frame.getWidth();
                    if (width > 0) {
                        View frame2 = cameraTestActivity.frame;
                        if (frame2 == null) {
                            PhoneChecks.throwNotInitialized("frame");
                            throw null;
                        }
                        ViewGroup.LayoutParams layoutParams = frame2.getLayoutParams();
                        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) layoutParams;
                        // Long arithmetic keeps the product from overflowing int; e.g. width 1080
                        // with a 1920x1080 size gives 1080*1920/1080 = 1920. A size height of 0
                        // throws ArithmeticException, which leaves run() unchanged.
                        int scaledHeight = (int) ((((long) width) * ((long) size.getWidth())) / ((long) size.getHeight()));
                        ThemedViews themedViews = cameraTestActivity.ui;
                        if (themedViews == null) {
                            PhoneChecks.throwNotInitialized("ui");
                            throw null;
                        }
                        // The height is capped at 520 units converted to pixels by the themed
                        // views, so a tall size cannot push the rest of the layout off screen.
                        int maxHeight = themedViews.toPx(520);
                        frameParams.height = scaledHeight > maxHeight ? maxHeight : scaledHeight;
                        frame2.setLayoutParams(frameParams);
                    }
                    return;
                }
                case 2: {
                    CameraTestActivity cameraTestActivity2 = (CameraTestActivity) this.first;
                    CaptureRequest.Builder builder = (CaptureRequest.Builder) this.second;
                    // Drops the focus lock: hides the line, clears the focus and
                    // exposure regions, then restarts the preview.
                    cameraTestActivity2.afLocked = false;
                    View focusLine = cameraTestActivity2.focusLine;
                    if (focusLine == null) {
                        PhoneChecks.throwNotInitialized("focusLine");
                        throw null;
                    }
                    focusLine.setVisibility(View.GONE);
                    builder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
                    builder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
                    cameraTestActivity2.startPreview();
                    return;
                }
                case 3: {
                    CameraTestActivity cameraTestActivity3 = (CameraTestActivity) this.first;
                    CameraInfo cameraEntry = (CameraInfo) this.second;
                    TextView textView = cameraTestActivity3.status;
                    if (textView == null) {
                        PhoneChecks.throwNotInitialized("status");
                        throw null;
                    }
                    // Shows the camera's display name followed by ": the preview couldn't start".
                    textView.setText(cameraTestActivity3.cameraName(cameraEntry).concat(": the preview couldn't start"));
                    return;
                }
                case 4: {
                    CompatActivity compatActivity = (CompatActivity) this.first;
                    ScanResult scanResult = (ScanResult) this.second;
                    // The flag is cleared before the lifecycle check, so a scan that ends after
                    // the screen closes still resets it.
                    compatActivity.scanning = false;
                    if (compatActivity.isFinishing() || compatActivity.isDestroyed()) {
                        return;
                    }
                    // A null result keeps the previous scan result, but the views are rebuilt in
                    // both cases.
                    if (scanResult != null) {
                        compatActivity.result = scanResult;
                        SharedPreferences.Editor edit = compatActivity.getSharedPreferences("compat", Context.MODE_PRIVATE).edit();
                        List setupChecks = CheckCatalog.setupChecks;
                        // Persists the items joined by newlines, the shell readiness flag and the
                        // scan timestamp to the "compat" preferences; apply() writes them in the
                        // background.
                        edit.putString("items", ListUtils.joinToString(scanResult.items, "\n", new TypedFormatter((byte) 11), 30)).putBoolean("shell", scanResult.shellReady).putLong("at", scanResult.timestamp).apply();
                    }
                    compatActivity.rebuildViews();
                    return;
                }
                case 5: {
                    GameRunActivity gameRunActivity = (GameRunActivity) this.first;
                    Run run = (Run) this.second;
                    // Reloads the run from the store by its id rather than using the passed
                    // object, then clears the no-selection state before rendering.
                    gameRunActivity.run = RunStore.loadRun(gameRunActivity, run.id);
                    gameRunActivity.noRunSelected = false;
                    gameRunActivity.renderScreen();
                    return;
                }
                case 6: {
                    FrameSampler frameSampler = (FrameSampler) this.first;
                    DeviceStats deviceStats = (DeviceStats) this.second;
                    // Stats that arrive after the sampler has stopped are dropped instead of
                    // reaching the listener.
                    if (frameSampler.running) {
                        frameSampler.listener.accept(deviceStats);
                    }
                    return;
                }
                case 7: {
                    PhoneInfo phoneInfo = (PhoneInfo) this.first;
                    MainActivity mainActivity = (MainActivity) this.second;
                    // A null phone info changes nothing. When the dashboard name view is absent,
                    // nothing is updated either, because the dashboard has not been built.
                    if (phoneInfo != null) {
                        TextView dashName = mainActivity.dashName;
                        if (dashName != null) {
                            dashName.setText(phoneInfo.name);
                            TextView dashSpecs = mainActivity.dashSpecs;
                            if (dashSpecs == null) {
                                PhoneChecks.throwNotInitialized("dashSpecs");
                                throw null;
                            }
                            dashSpecs.setText(MainActivity.phoneSummary(phoneInfo));
                        }
                        return;
                    }
                    int unsetTab = MainActivity.unsetTab;
                    return;
                }
                case 8: {
                    NetworkTestActivity networkTestActivity = (NetworkTestActivity) this.first;
                    List pingSamples = (List) this.second;
                    // After destruction the ping samples are discarded rather than stored.
                    if (!networkTestActivity.isDestroyed()) {
                        networkTestActivity.pings = pingSamples;
                        networkTestActivity.buildContent();
                    }
                    return;
                }
                case 9: {
                    OverlayService overlayService = (OverlayService) this.first;
                    SessionReport sessionReport = (SessionReport) this.second;
                    boolean running = OverlayService.running;
                    String sessionId = sessionReport.sessionId;
                    String label = sessionReport.label;
                    double avgFps = sessionReport.avgFps;
                    // The average is rounded to whole FPS in the default locale; e.g. 59.6 shows
                    // as "avg 60 FPS".
                    String toastText = Helpers.concatThree("Report saved: ", label, String.format(", avg %.0f FPS", new Object[]{Double.valueOf(avgFps)}));
                    Toast.makeText(overlayService, toastText, Toast.LENGTH_LONG).show();
                    // The session id hash is both the request code and the notification id, so a
                    // repeated session replaces its entry. FLAG_ACTIVITY_NEW_TASK is needed to
                    // start from a service.
                    PendingIntent activity = PendingIntent.getActivity(overlayService, sessionId.hashCode(), new Intent(overlayService, ReportActivity.class).putExtra("id", sessionId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager notificationManager = overlayService.getSystemService(NotificationManager.class);
                    // Creating the channel on every report is allowed; with an existing id the
                    // platform keeps the channel and only updates its name.
                    notificationManager.createNotificationChannel(new NotificationChannel("reports", "Reports", NotificationManager.IMPORTANCE_DEFAULT));
                    // Auto-cancel removes the notification once it is tapped and ReportActivity
                    // opens with the session id.
                    notificationManager.notify(sessionId.hashCode(), new Notification.Builder(overlayService, "reports").setSmallIcon(R.drawable.ic_stat_truetrace).setContentTitle("Report ready: " + label).setContentText(String.format("Average %.0f FPS. Tap to open.", new Object[]{Double.valueOf(avgFps)})).setContentIntent(activity).setAutoCancel(true).build());
                    return;
                }
                case 10: {
                    SampleCollector sampleCollector = (SampleCollector) this.first;
                    OverlayService overlayService2 = (OverlayService) this.second;
                    // The snapshot is cut at the current wall-clock time and saved on the thread
                    // that runs this job.
                    SessionReport snapshot = sampleCollector.snapshot(System.currentTimeMillis());
                    OverlayStyle.saveSession(overlayService2, snapshot);
                    // The same snapshot is handed to kind 9 through the service's handler, so the
                    // toast and notification run on that handler's thread.
                    overlayService2.handler.post(new TaskRunnable(overlayService2, snapshot, (byte) 9));
                    return;
                }
                case 11: {
                    ParcelFileDescriptor[] pipes = (ParcelFileDescriptor[]) this.first;
                    StringBuilder output = (StringBuilder) this.second;
                    List dnsServers = PerfUserService.dnsServers;
                    // Only the read end of the pipe pair is used; closing the reader also closes
                    // this descriptor.
                    ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pipes[0]);
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(autoCloseInputStream, charset);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    try {
                        // The 8192-char buffer matches the reader's buffer size, and each chunk is
                        // appended whole.
                        char[] buffer = new char[8192];
                        while (true) {
                            int read = bufferedReader.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            // Appends happen under the builder's lock, so code that reads it under
                            // the same lock never sees a half-written chunk.
                            synchronized (output) {
                                // The cap is checked before each append, so output can exceed it
                                // by up to one chunk; e.g. at length 999,999 a full chunk brings
                                // it to 1,008,191. After that, reading goes on to end of stream
                                // and further chunks are discarded.
                                if (output.length() < 1000000) {
                                    output.append(buffer, 0, read);
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // On failure the reader is closed with the error attached, and the error
                        // is then rethrown.
                        DeviceDiagnostics.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    // Closed only after end of stream on the normal path.
                    bufferedReader.close();
                    return;
                }
                case 12: {
                    PhoneCheckActivity phoneCheckActivity = (PhoneCheckActivity) this.first;
                    Map results = (Map) this.second;
                    if (!phoneCheckActivity.isDestroyed()) {
                        // The map is kept only while the activity is alive; it is stored, then
                        // saved as text under "auto" in the "phonecheck" preferences, and the
                        // screen is re-rendered.
                        phoneCheckActivity.handOverrides = results;
                        phoneCheckActivity.getSharedPreferences("phonecheck", Context.MODE_PRIVATE).edit().putString("auto", ReportKeysKt.describeResults(results)).apply();
                        phoneCheckActivity.renderScreen();
                    }
                    return;
                }
                case 13: {
                    PhoneInfoPage phoneInfoPage = (PhoneInfoPage) this.first;
                    Display display = (Display) this.second;
                    Object readResult;
                    try {
                        readResult = phoneInfoPage.readDeviceInfo(display);
                    } catch (Throwable e) {
                        // Any throwable from the read is wrapped, so this background step never
                        // fails; the wrapped failure then becomes a null device info.
                        readResult = new Failure(e);
                    }
                    DeviceInfo deviceInfo = (DeviceInfo) (readResult instanceof Failure ? null : readResult);
                    // Rendering must happen on the UI thread, so the result is passed to kind 14
                    // there.
                    phoneInfoPage.activity.runOnUiThread(new TaskRunnable(phoneInfoPage, deviceInfo, (byte) 14));
                    return;
                }
                case 14: {
                    PhoneInfoPage phoneInfoPage2 = (PhoneInfoPage) this.first;
                    DeviceInfo deviceInfo2 = (DeviceInfo) this.second;
                    // The refreshing flag is cleared before the lifecycle check, so it resets even
                    // when the activity is already gone.
                    phoneInfoPage2.refreshing = false;
                    Activity activity = phoneInfoPage2.activity;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // A null read keeps the last good info, and the page is rendered with it,
                    // which is still null if no read has ever succeeded.
                    if (deviceInfo2 != null) {
                        phoneInfoPage2.deviceInfo = deviceInfo2;
                    }
                    phoneInfoPage2.render(phoneInfoPage2.deviceInfo);
                    return;
                }
                case 15: {
                    GhostTouchView ghostTouchView = (GhostTouchView) this.first;
                    View view = (LinearLayout) this.second;
                    // The map ends where the layout's top edge starts, measured in its parent's
                    // coordinates.
                    ghostTouchView.setMapBottom(view.getTop());
                    return;
                }
                case 16: {
                    SettingsActivity settingsActivity = (SettingsActivity) this.first;
                    String previousValue = (String) this.second;
                    int initialSection = SettingsActivity.initialSection;
                    // Rebuilds the settings list only when the source name now differs from the
                    // value captured before, and only while the activity is alive.
                    if (!settingsActivity.isFinishing() && !settingsActivity.isDestroyed() && !PhoneChecks.objectsEqual(ShellProvider.NULL_CALLBACK.getStats(settingsActivity).getSourceName(), previousValue)) {
                        settingsActivity.buildSettingsList();
                    }
                    return;
                }
                case 17: {
                    ShizukuManager shizukuManager = (ShizukuManager) this.first;
                    PerfService perfService = (PerfService) this.second;
                    try {
                        // Writes the current time in milliseconds on the first line and the
                        // service diagnostics below it to selftest.txt in the app files directory;
                        // any failure is silently ignored.
                        FileUtils.writeText(new File(shizukuManager.context.getFilesDir(), "selftest.txt"), System.currentTimeMillis() + "\n" + perfService.getDiagnostics());
                    } catch (Throwable e) {
                    }
                    return;
                }
                case 18: {
                    ShizukuConnectionStub shizukuConnectionStub = (ShizukuConnectionStub) this.first;
                    IBinder iBinder = (IBinder) this.second;
                    // Every registered connection gets the same component and binder, in hash-set
                    // order, which is not fixed.
                    for (ServiceConnection connection : (HashSet<ServiceConnection>) shizukuConnectionStub.connections) {
                        connection.onServiceConnected(shizukuConnectionStub.component, iBinder);
                    }
                    return;
                }
                case 19: {
                    StorageSpeedActivity storageSpeedActivity = (StorageSpeedActivity) this.first;
                    BenchmarkResult benchmarkResult = (BenchmarkResult) this.second;
                    // The progress text is cleared first, whatever the outcome.
                    storageSpeedActivity.statusText = null;
                    // Cleared on every outcome.
                    storageSpeedActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // A null result or a stopped run saves nothing, but the UI below is still
                    // rebuilt.
                    if (!(benchmarkResult == null || storageSpeedActivity.stopped)) {
                        // Locale.US forces a dot as the decimal mark, so the comma separators stay
                        // unambiguous; e.g. 812.34, 401.0, 35.66, 20.0 with direct true saves
                        // "812.3,401.0,35.7,20.0,1".
                        storageSpeedActivity.getSharedPreferences("storagespeed", Context.MODE_PRIVATE).edit().putString("last", String.format(Locale.US, "%.1f,%.1f,%.1f,%.1f,%d", new Object[]{Double.valueOf(benchmarkResult.seqRead), Double.valueOf(benchmarkResult.seqWrite), Double.valueOf(benchmarkResult.rndRead), Double.valueOf(benchmarkResult.rndWrite), Integer.valueOf(benchmarkResult.direct ? 1 : 0)})).apply();
                    }
                    if (!storageSpeedActivity.isDestroyed()) {
                        storageSpeedActivity.rebuildUi();
                    }
                    return;
                }
                case 20: {
                    StorageSpeedActivity storageSpeedActivity2 = (StorageSpeedActivity) this.first;
                    // Stores the new progress text and redraws it unless the activity is
                    // destroyed.
                    storageSpeedActivity2.statusText = (String) this.second;
                    if (!storageSpeedActivity2.isDestroyed()) {
                        storageSpeedActivity2.rebuildUi();
                    }
                    return;
                }
                case 21: {
                    UpdateActivity updateActivity = (UpdateActivity) this.first;
                    BaseProbe baseProbe = (BaseProbe) this.second;
                    // Wraps the probe in a SourceHolder before passing it on as the status.
                    updateActivity.setStatus(new SourceHolder(baseProbe));
                    return;
                }
                case 22:
                    ((Transformer) this.first).apply2((Intent) this.second);
                    return;
                // Checks for an update on the calling thread; a thrown error counts as no result.
                default: {
                    MainAction mainAction = (MainAction) this.first;
                    Context context = (Context) this.second;
                    UpdateManager updateManager = UpdateManager.VARIANT_THREE;
                    Object checkResult;
                    try {
                        checkResult = updateManager.checkForUpdate(context);
                    } catch (Throwable e) {
                        checkResult = new Failure(e);
                    }
                    // Only a SettingEntry result posts the kind 18 dispatch to the main thread;
                    // any other result, null or failure does nothing.
                    if (((BaseProbe) (checkResult instanceof Failure ? null : checkResult)) instanceof SettingEntry) {
                        new Handler(Looper.getMainLooper()).post(new ConnectionDispatch(mainAction, (byte) 18));
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw only satisfies the compiler; the original
            // throwable propagates as it is.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same as the three-argument constructor; the first parameter is dropped.
     */
    public TaskRunnable(Object ignored, Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * The unchecked cast to T is erased at run time, so any throwable, checked or not, is thrown
     * unchanged; the RuntimeException return type lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
