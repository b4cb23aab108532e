/*
 * Runs a hands-on camera check: it lists every camera through Camera2, shows a live preview in a
 * rounded frame, and offers chips to pick a camera, a zoom step and the torch. onCreate reads each
 * camera's characteristics into a sorted CameraInfo list, builds the views and calls rebuildChips
 * last, because that method fills camRow, zoomRow and flashChip. onResume starts a background
 * handler thread and openCamera connects on it; startPreview then sends a repeating request built
 * from the shared zoomRatio, flashOn and afLocked fields. onPause undoes this in reverse order,
 * closing the camera before quitting the thread, so each resume starts from a clean state.
 */
package com.bravara.fpsmeter.check;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.ArrayUtils;
import app.core.CameraCaptureListener;
import app.core.CameraErrorReporter;
import app.core.CameraInfo;
import app.core.CameraOverlayTask;
import app.core.CameraStateCallback;
import app.core.CameraSurfaceListener;
import app.core.CameraTapFocusListener;
import app.core.CameraTestAction;
import app.core.CameraTestTask;
import app.core.CollectionUtilsKt;
import app.core.DeviceDiagnostics;
import app.core.EmptyList;
import app.core.EmptyMap;
import app.core.Helpers;
import app.core.Iterables;
import app.core.KeyComparator;
import app.core.ListUtils;
import app.core.MapFactory;
import app.core.Palette;
import app.core.PhoneChecks;
import app.core.TaskRunnable;
import app.core.ThemedViews;

public final class CameraTestActivity extends Activity {
    public static final Object LOCK = new Object();
    public Palette pal;
    public ThemedViews ui;
    /**
     * Passed as the capture callback of every repeating request that startPreview sends.
     */
    public final CameraCaptureListener stateCallback = new CameraCaptureListener(this);
    public FrameLayout frame;
    public TextureView texture;
    public TextView focusLine;
    public TextView status;
    public LinearLayout camRow;
    public LinearLayout zoomRow;
    public TextView flashChip;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder requestBuilder;
    public Surface previewSurface;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sorted list of cameras that could be read; selectedIndex points into it, and
     * ListUtils.getOrNull turns an out-of-range index into null rather than an exception.
     */
    public List cameras = EmptyList.INSTANCE;
    public int selectedIndex;
    /**
     * Sent as CONTROL_ZOOM_RATIO and compared against each zoom chip with a 0.01 tolerance to
     * decide which chip is highlighted.
     */
    public float zoomRatio = 1.0f;
    /**
     * While true, startPreview leaves the builder's AF mode alone instead of forcing continuous
     * focus; closeCamera clears it.
     */
    public boolean afLocked;
    public long startedAt;
    public String cameraId;
    public boolean flashOn;

    /**
     * Uses only the first listed focal length and the sensor's physical diagonal. Example: 4.38 mm
     * on a 5.6 by 4.2 mm sensor gives a diagonal of sqrt(31.36 + 17.64) = 7.0, and 4.38 × 43.27 /
     * 7.0 ≈ 27.07, which rounds to 27.
     */
    public static Integer focalLength35mm(CameraCharacteristics cameraInfo2) {
        float[] fArr = cameraInfo2.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (fArr != null) {
            Float orNull = fArr.length == 0 ? null : fArr[0];
            if (orNull != null) {
                float floatValue = orNull.floatValue();
                SizeF sizeF = cameraInfo2.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                if (sizeF != null) {
                    double sqrt = Math.sqrt((double) ((sizeF.getWidth() * sizeF.getWidth()) + (sizeF.getHeight() * sizeF.getHeight())));
                    if (sqrt > 0.0d) {
                        // 35 mm equivalent: a full-frame sensor has a 43.27 mm diagonal
                        return Integer.valueOf(DeviceDiagnostics.roundToInt((((double) floatValue) * 43.27d) / sqrt));
                    }
                }
            }
        }
        // Reached when the focal length array is missing or empty, the physical size is missing,
        // or the diagonal is zero, so callers must handle null.
        return null;
    }

    /**
     * Values below one keep one decimal, so 0.6 becomes "0.6×". Others are rounded to a whole
     * number, so 3.0 becomes "3×". Locale.US keeps the decimal point a dot in every locale.
     */
    public static String formatZoom(float f) {
        String str = "\u00d7";
        if (f < 1.0f) {
            String concat2 = String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
            return concat2.concat(str);
        }
        return Helpers.concatIntString(DeviceDiagnostics.roundFloatToInt(f), str);
    }

    /**
     * Both rows are cleared first, so calling this again after a selection or zoom change redraws
     * every chip instead of appending duplicates.
     */
    public final void rebuildChips() {
        LinearLayout linearLayout = this.camRow;
        linearLayout.removeAllViews();
        LinearLayout linearLayout2 = this.zoomRow;
        linearLayout2.removeAllViews();
        Iterator iterator = cameras.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            CameraInfo cameraInfo3 = (CameraInfo) iterator.next();
            // The index is copied before the increment so each chip's CameraOverlayTask gets its
            // own camera position in the sorted list.
            int chipIndex = index;
            index++;
            LinearLayout linearLayout3 = camRow;
            ThemedViews themedViews = ui;
            String str = cameraName(cameraInfo3);
            int i = cameraInfo3.megapixels;
            // A label reads like "Back 2 · 12 MP"; the megapixel part is dropped when the count is
            // zero, for example when the sensor size was unknown.
            TextView textViewMakeButton = ThemedViews.makeButton(themedViews, str.concat(i > 0 ? Helpers.concatStringIntString(" \u00b7 ", i, " MP") : ""), chipIndex == selectedIndex, new CameraOverlayTask(chipIndex, this), 4);
            LinearLayout.LayoutParams layoutParamsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ThemedViews themedViews2 = ui;
            layoutParamsLayoutParams.setMarginEnd(themedViews2.toPx(8));
            linearLayout3.addView(textViewMakeButton, layoutParamsLayoutParams);
        }
        // With no camera at selectedIndex, for example when the list is empty, the zoom row stays
        // empty and the flash chip and frame are left untouched.
        CameraInfo cameraInfo4 = (CameraInfo) ListUtils.getOrNull(cameras, selectedIndex);
        if (cameraInfo4 != null) {
            ArrayList arrayList = new ArrayList();
            float f = cameraInfo4.minZoom;
            // The lower bound gets its own chip only when it is clearly below 1×, so a camera with
            // minZoom 1.0 shows no duplicate 1× chip.
            if (f < 0.95f) {
                arrayList.add(Float.valueOf(f));
            }
            Iterator it2 = CollectionUtilsKt.listOf(new Float[]{Float.valueOf(1.0f), Float.valueOf(2.0f), Float.valueOf(3.0f), Float.valueOf(5.0f), Float.valueOf(10.0f)}).iterator();
            while (it2.hasNext()) {
                float fFloatValue = ((Number) it2.next()).floatValue();
                // The 0.01 slack lets a float bound such as 9.999 still offer the 10× step.
                // Example: min 0.6 and max 8.0 give the chips 0.6×, 1×, 2×, 3× and 5×.
                if (fFloatValue <= cameraInfo4.maxZoom + 0.01f) {
                    arrayList.add(Float.valueOf(fFloatValue));
                }
            }
            Iterator it3 = arrayList.iterator();
            while (it3.hasNext()) {
                float fFloatValue2 = ((Number) it3.next()).floatValue();
                LinearLayout linearLayout4 = zoomRow;
                ThemedViews themedViews3 = ui;
                // If zoomRatio matches no step within 0.01, no zoom chip is highlighted.
                TextView textViewMakeButton2 = ThemedViews.makeButton(themedViews3, formatZoom(fFloatValue2), Math.abs(fFloatValue2 - zoomRatio) < 0.01f, new CameraTestTask(this, fFloatValue2), 4);
                LinearLayout.LayoutParams layoutParamsLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ThemedViews themedViews4 = ui;
                layoutParamsLayoutParams2.setMarginEnd(themedViews4.toPx(8));
                linearLayout4.addView(textViewMakeButton2, layoutParamsLayoutParams2);
            }
            View view = flashChip;
            // The flash chip takes no space on cameras without a flash.
            view.setVisibility(cameraInfo4.hasFlash ? View.VISIBLE : View.GONE);
            Size size = cameraInfo4.previewSize;
            if (size != null) {
                FrameLayout frameLayout = frame;
                // Posting defers the preview-size work to a later turn of the UI thread instead of
                // running it inside this call; a camera with no chosen preview size skips it.
                frameLayout.post(new TaskRunnable(this, size, (byte) 1));
            }
        }
    }

    /**
     * Each close sits in its own try block so a failure closing the session still lets the device
     * close. The fields are nulled either way, so a second call does nothing and startPreview
     * stops until a new session exists.
     */
    public final void closeCamera() {
        try {
            CameraCaptureSession cameraCaptureSession = captureSession;
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
            }
        } catch (Throwable unused) {
        }
        captureSession = null;
        try {
            CameraDevice cameraDevice2 = cameraDevice;
            if (cameraDevice2 != null) {
                cameraDevice2.close();
            }
        } catch (Throwable unused2) {
        }
        cameraDevice = null;
        Surface surface = previewSurface;
        if (surface != null) {
            surface.release();
        }
        previewSurface = null;
        requestBuilder = null;
        // Resetting the lock means the next session starts again with continuous autofocus.
        afLocked = false;
    }

    /**
     * Cameras are numbered within their facing group in list order: with three back cameras the
     * labels are "Back", "Back 2" and "Back 3". The first of a group, and a camera that indexOf
     * cannot find, get the bare name.
     */
    public final String cameraName(CameraInfo cameraInfo2) {
        List<CameraInfo> list = cameras;
        ArrayList arrayList = new ArrayList();
        for (CameraInfo cameraInfo3 : list) {
            if (cameraInfo3.back == cameraInfo2.back) {
                arrayList.add(cameraInfo3);
            }
        }
        int indexOf = arrayList.indexOf(cameraInfo2);
        return (cameraInfo2.back ? "Back" : "Front").concat((arrayList.size() > 1 && indexOf > 0) ? Helpers.concatStringInt(" ", indexOf + 1) : "");
    }

    /**
     * Returns silently unless a camera is selected, the handler thread is running, camera
     * permission is granted and the texture surface exists, so it can be called again whenever one
     * of these becomes true.
     */
    public final void openCamera() {
        CameraInfo cameraInfo2 = (CameraInfo) ListUtils.getOrNull(cameras, selectedIndex);
        if (cameraInfo2 != null) {
            Handler handler = cameraHandler;
            if (handler != null && checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                TextureView textureView = texture;
                if (textureView.isAvailable()) {
                    TextView textView = status;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Opening ");
                    sb.append(cameraName(cameraInfo2));
                    sb.append('\u2026');
                    textView.setText(sb.toString());
                    CameraManager systemService = getSystemService(CameraManager.class);
                    try {
                        // The device callbacks run on the camera handler thread, not the UI
                        // thread.
                        systemService.openCamera(cameraInfo2.id, new CameraStateCallback(this, cameraInfo2), handler);
                    } catch (Throwable thExceptionOrNull) {
                        // A synchronous failure is handed to the main thread because the error is
                        // reported through the views.
                        mainHandler.post(new CameraErrorReporter(this, cameraInfo2, thExceptionOrNull, (byte) 0));
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a session, a request builder and the camera handler all exist, so a call
     * made after closeCamera or onPause is ignored.
     */
    public final void startPreview() {
        CameraCaptureSession cameraCaptureSession = captureSession;
        if (cameraCaptureSession != null) {
            CaptureRequest.Builder builder = requestBuilder;
            if (builder != null) {
                Handler handler = cameraHandler;
                if (handler != null) {
                    builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    // Torch keeps the light on during preview.
                    builder.set(CaptureRequest.FLASH_MODE, Integer.valueOf(flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF));
                    builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, Float.valueOf(zoomRatio));
                    if (!afLocked) {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    }
                    // Every rebuilt repeating request sets the trigger back to idle, so an earlier
                    // focus trigger is not repeated on every frame.
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    try {
                        // A failure here, for example on a session that is already closed, is
                        // dropped and the previous request, if any, keeps running.
                        cameraCaptureSession.setRepeatingRequest(builder.build(), stateCallback, handler);
                    } catch (Throwable unused) {
                    }
                }
            }
        }
    }

    /**
     * The label starts hidden in onCreate and becomes visible on its first call.
     */
    public final void showFocusLine(String str) {
        TextView textView = focusLine;
        textView.setText(str);
        TextView textView2 = focusLine;
        textView2.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The palette must exist before ThemedViews is built from it.
        this.pal = DeviceDiagnostics.getThemeMode(this);
        this.ui = new ThemedViews(this, this.pal);
        LinearLayout linearLayout = new LinearLayout(this);
        ThemedViews themedViews = this.ui;
        setContentView(themedViews.makeScrollPage(linearLayout));
        ThemedViews themedViews2 = this.ui;
        View viewMakeToolbar = themedViews2.makeToolbar(ThemedViews.makeText(themedViews2, "Cameras", 0, 20.0f, 2), new CameraTestAction(this, (byte) 0));
        int paddingLeft = viewMakeToolbar.getPaddingLeft();
        int paddingTop = viewMakeToolbar.getPaddingTop();
        int paddingRight = viewMakeToolbar.getPaddingRight();
        ThemedViews themedViews4 = this.ui;
        viewMakeToolbar.setPadding(paddingLeft, paddingTop, paddingRight, themedViews4.toPx(4));
        linearLayout.addView(viewMakeToolbar);
        CameraManager systemService = getSystemService(CameraManager.class);
        List list;
        try {
            // If the camera list cannot be read, the page is still built with an empty list and
            // the status later reads "No camera found".
            String[] cameraIdList = systemService.getCameraIdList();
            list = ArrayUtils.asList(cameraIdList);
        } catch (Throwable th) {
            list = EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        for (String str : (List<String>) list) {
            CameraInfo cameraInfo;
            // Any exception while reading one camera drops only that camera, so one broken entry
            // does not hide the others.
            try {
                CameraCharacteristics cameraCharacteristics2 = systemService.getCameraCharacteristics(str);
                Integer num = cameraCharacteristics2.get(CameraCharacteristics.LENS_FACING);
                // The facing flag is true only for a LENS_FACING value of 1; a missing value
                // counts as false.
                boolean z17 = num != null && num.intValue() == 1;
                // On Android 12 (API S) and later, the maximum-resolution pixel array is read
                // first, because that is the full sensor size; older versions, or a missing value,
                // fall back to the default array.
                Size size = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? cameraCharacteristics2.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE_MAXIMUM_RESOLUTION) : null;
                if (size == null) {
                    size = cameraCharacteristics2.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                }
                Range<Float> range = cameraCharacteristics2.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                int[] iArr = cameraCharacteristics2.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                // A missing list of AF modes gives false, in the same way the missing capabilities
                // array below becomes empty.
                boolean z18 = iArr != null && ArrayUtils.indexOfOrNeg(iArr, 1);
                int[] iArr2 = cameraCharacteristics2.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                if (iArr2 == null) {
                    iArr2 = new int[0];
                }
                Map mapEmptyMap;
                // 11: logical multi-camera, whose physical lenses are listed separately
                if (ArrayUtils.indexOfOrNeg(iArr2, 11)) {
                    Iterable<String> physicalCameraIds = cameraCharacteristics2.getPhysicalCameraIds();
                    // The map is sized for the number of physical lenses with a floor of 16, and
                    // the LinkedHashMap keeps each physical id in the order the camera reports it.
                    int iMapCapacity2 = MapFactory.mapCapacity(Iterables.collectionSizeOrDefault(physicalCameraIds, 10));
                    if (iMapCapacity2 < 16) {
                        iMapCapacity2 = 16;
                    }
                    LinkedHashMap linkedHashMap = new LinkedHashMap(iMapCapacity2);
                    for (String str2 : physicalCameraIds) {
                        Integer objFocalLength35mm;
                        try {
                            CameraCharacteristics cameraCharacteristics3 = systemService.getCameraCharacteristics(str2);
                            // A physical lens whose data cannot be read is still listed, with a
                            // null focal length.
                            objFocalLength35mm = focalLength35mm(cameraCharacteristics3);
                        } catch (Throwable th2) {
                            objFocalLength35mm = null;
                        }
                        linkedHashMap.put(str2, objFocalLength35mm);
                    }
                    mapEmptyMap = linkedHashMap;
                } else {
                    mapEmptyMap = EmptyMap.INSTANCE;
                }
                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics2.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizeArr = streamConfigurationMap != null ? streamConfigurationMap.getOutputSizes(SurfaceTexture.class) : null;
                if (sizeArr == null) {
                    sizeArr = new Size[0];
                }
                // Prefer the widest 4:3 preview size up to 1920 px wide
                ArrayList arrayList2 = new ArrayList();
                for (Size size2 : sizeArr) {
                    // The ratio is checked with integers, avoiding float rounding: 1440 × 3 = 4320
                    // = 1080 × 4, so 1440x1080 qualifies. Ties in width keep the first size found.
                    if (size2.getWidth() <= 1920 && size2.getWidth() * 3 == size2.getHeight() * 4) {
                        arrayList2.add(size2);
                    }
                }
                Size size3 = null;
                Iterator it3 = arrayList2.iterator();
                if (it3.hasNext()) {
                    Object next2 = it3.next();
                    if (it3.hasNext()) {
                        int width = ((Size) next2).getWidth();
                        do {
                            Object next3 = it3.next();
                            int width2 = ((Size) next3).getWidth();
                            if (width < width2) {
                                next2 = next3;
                                width = width2;
                            }
                        } while (it3.hasNext());
                    }
                    size3 = (Size) next2;
                }
                int i = 0;
                // The area fallback applies only when no 4:3 size fits; if no size is at most 1920
                // wide either, the preview size stays null.
                if (size3 == null) {
                    // Otherwise the largest size by area up to 1920 px wide
                    ArrayList arrayList3 = new ArrayList();
                    for (Size size4 : sizeArr) {
                        if (size4.getWidth() <= 1920) {
                            arrayList3.add(size4);
                        }
                    }
                    Iterator it4 = arrayList3.iterator();
                    if (it4.hasNext()) {
                        Object next4 = it4.next();
                        if (it4.hasNext()) {
                            Size size5 = (Size) next4;
                            int width3 = size5.getWidth() * size5.getHeight();
                            do {
                                Object next5 = it4.next();
                                Size size6 = (Size) next5;
                                int width4 = size6.getWidth() * size6.getHeight();
                                if (width3 < width4) {
                                    next4 = next5;
                                    width3 = width4;
                                }
                            } while (it4.hasNext());
                        }
                        size3 = (Size) next4;
                    }
                }
                if (size != null) {
                    // Multiplying in long arithmetic avoids int overflow before rounding to whole
                    // megapixels: 4000 × 3000 = 12,000,000 gives 12.
                    i = DeviceDiagnostics.roundToInt((size.getWidth() * ((long) size.getHeight())) / 1000000.0d);
                }
                Integer num2 = focalLength35mm(cameraCharacteristics2);
                float f2 = 1.0f;
                Float f;
                // Without a zoom range both bounds default to 1.0, so such a camera only gets the
                // 1× chip.
                if (range != null && (f = range.getLower()) != null) {
                    f2 = f.floatValue();
                }
                float f4 = 1.0f;
                Float f3;
                if (range != null && (f3 = range.getUpper()) != null) {
                    f4 = f3.floatValue();
                }
                // The upper bound is capped at 10, matching the largest fixed zoom step in
                // rebuildChips.
                float fMin = Math.min(f4, 10.0f);
                Boolean bool = cameraCharacteristics2.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A missing flash flag counts as no flash.
                boolean zObjectsEqual = PhoneChecks.objectsEqual(bool, Boolean.TRUE);
                Rect rect = cameraCharacteristics2.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                cameraInfo = new CameraInfo(str, z17, i, num2, f2, fMin, zObjectsEqual, z18, rect, size3, mapEmptyMap);
            } catch (Throwable th4) {
                cameraInfo = null;
            }
            if (cameraInfo != null) {
                arrayList.add(cameraInfo);
            }
        }
        // The list is sorted before it is stored, so selectedIndex and the numbering in cameraName
        // follow the sorted order, not the system's id order.
        this.cameras = ListUtils.sortedWith(arrayList, new KeyComparator((byte) 1));
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackground(ThemedViews.makeRoundedBackground(this.ui, -16777216, 16, null, 12));
        // Clipping to the outline keeps the preview inside the frame's rounded background.
        frameLayout.setClipToOutline(true);
        this.frame = frameLayout;
        TextureView textureView = new TextureView(this);
        this.texture = textureView;
        FrameLayout frameLayout2 = this.frame;
        frameLayout2.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textViewCreateTextView = this.ui.createTextView("", -1, 13.0f, true);
        textViewCreateTextView.setBackground(ThemedViews.makeRoundedBackground(this.ui, -1342177280, 999, null, 12));
        int iPx = this.ui.toPx(10);
        int iPx2 = this.ui.toPx(4);
        int iPx3 = this.ui.toPx(10);
        textViewCreateTextView.setPadding(iPx, iPx2, iPx3, this.ui.toPx(4));
        // Stays hidden until showFocusLine first sets its text.
        textViewCreateTextView.setVisibility(View.GONE);
        this.focusLine = textViewCreateTextView;
        FrameLayout frameLayout3 = this.frame;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 49);
        layoutParams.topMargin = this.ui.toPx(10);
        frameLayout3.addView(textViewCreateTextView, layoutParams);
        FrameLayout frameLayout4 = this.frame;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, this.ui.toPx(360));
        layoutParams2.bottomMargin = this.ui.toPx(10);
        linearLayout.addView(frameLayout4, layoutParams2);
        TextView viewMakeText = ThemedViews.makeText(this.ui, "", 0, 14.0f, 2);
        viewMakeText.setGravity(Gravity.CENTER);
        viewMakeText.setPadding(0, 0, 0, this.ui.toPx(8));
        // Tabular figures keep digit widths equal, so changing numbers in the status line do not
        // shift the text.
        viewMakeText.setFontFeatureSettings("tnum");
        this.status = viewMakeText;
        linearLayout.addView(viewMakeText);
        linearLayout.addView(ThemedViews.makeLabeledRow(this.ui, "Camera", null, 6));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        this.camRow = linearLayout2;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout3 = this.camRow;
        horizontalScrollView.addView(linearLayout3);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.bottomMargin = this.ui.toPx(10);
        linearLayout.addView(horizontalScrollView, layoutParams3);
        linearLayout.addView(ThemedViews.makeLabeledRow(this.ui, "Zoom: each step may switch to another lens", null, 6));
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        this.zoomRow = linearLayout4;
        HorizontalScrollView horizontalScrollView2 = new HorizontalScrollView(this);
        horizontalScrollView2.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout5 = this.zoomRow;
        horizontalScrollView2.addView(linearLayout5);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.bottomMargin = this.ui.toPx(10);
        linearLayout.addView(horizontalScrollView2, layoutParams4);
        this.flashChip = ThemedViews.makeButton(this.ui, "Flash off", false, new CameraTestAction(this, (byte) 1), 2);
        LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView2 = this.flashChip;
        linearLayout6.addView(textView2);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.bottomMargin = this.ui.toPx(12);
        linearLayout.addView(linearLayout6, layoutParams5);
        Palette palette = this.pal;
        TextView viewMakeText2 = ThemedViews.makeText(this.ui, "Tap the picture to focus on that spot. Look for blur that won't clear, spots or dust, a crack in the lens, or a lens that shows black.", palette.mutedText, 12.5f, 8);
        int iPx5 = this.ui.toPx(4);
        int iPx6 = this.ui.toPx(4);
        int iPx7 = this.ui.toPx(12);
        viewMakeText2.setPadding(iPx5, 0, iPx6, iPx7);
        viewMakeText2.setLineSpacing(0.0f, 1.15f);
        linearLayout.addView(viewMakeText2);
        View viewMakePrimaryButton = this.ui.makePrimaryButton("Done", true, new CameraTestAction(this, (byte) 2));
        linearLayout.addView(viewMakePrimaryButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextureView textureView2 = this.texture;
        // The touch and surface listeners are attached only after every view exists, since their
        // callbacks work with this activity.
        textureView2.setOnTouchListener(new CameraTapFocusListener(this));
        TextureView textureView3 = this.texture;
        textureView3.setSurfaceTextureListener(new CameraSurfaceListener(this));
        // Must run after camRow, zoomRow, flashChip and frame are assigned, since it fills or
        // changes all four.
        rebuildChips();
        if (this.cameras.isEmpty()) {
            TextView textView3 = this.status;
            textView3.setText("No camera found");
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        // The camera is closed while its handler thread is still alive; the thread is quit only
        // afterwards.
        closeCamera();
        HandlerThread handlerThread = cameraThread;
        if (handlerThread != null) {
            // quitSafely lets messages already queued finish before the looper stops.
            handlerThread.quitSafely();
        }
        cameraThread = null;
        // Clearing the handler makes openCamera and startPreview do nothing until onResume creates
        // a new thread.
        cameraHandler = null;
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since onResume asks for a single permission. An empty
        // array, such as a cancelled request, is treated as a refusal.
        Integer numValueOf = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
        if (numValueOf != null && numValueOf.intValue() == 0) {
            TextureView textureView = texture;
            // If the surface does not exist yet, nothing is opened here.
            if (textureView.isAvailable()) {
                openCamera();
                return;
            }
            return;
        }
        TextView textView = status;
        textView.setText("The camera test needs the camera. Nothing is saved or sent.");
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // A fresh thread is started on each resume, matching the one onPause quits.
        HandlerThread handlerThread = new HandlerThread("camtest");
        handlerThread.start();
        cameraHandler = new Handler(handlerThread.getLooper());
        cameraThread = handlerThread;
        if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // The flow continues in onRequestPermissionsResult; returning here keeps openCamera
            // from running before access is granted.
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
            return;
        }
        TextureView textureView = texture;
        // When the surface is not ready yet, the camera is not opened at this point.
        if (textureView.isAvailable()) {
            openCamera();
        }
    }
}
