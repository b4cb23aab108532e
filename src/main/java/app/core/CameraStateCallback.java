/*
 * Camera device state callback that connects an opened camera to the test activity's preview. On
 * open it stores the device on the activity, sizes the TextureView's surface texture to the spec's
 * preview size, builds a preview request that targets a new Surface, and starts a regular capture
 * session whose events go to CaptureSessionCallback through the activity's camera handler. A
 * failure to start the session and any device error are posted to the activity's main handler as
 * reports. Disconnection only closes and clears the device.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraStateCallback extends CameraDevice.StateCallback {

    public final CameraTestActivity activity;

    public final CameraInfo spec;

    public CameraStateCallback(CameraTestActivity activity, CameraInfo spec) {
        this.activity = activity;
        this.spec = spec;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        CameraTestActivity cameraTestActivity = this.activity;
        cameraTestActivity.cameraDevice = cameraDevice;
        TextureView textureView = cameraTestActivity.texture;
        if (textureView == null) {
            PhoneChecks.throwNotInitialized("texture");
            throw null;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // With no surface texture yet, setup stops after the device is stored, so no request or
        // session is created.
        if (surfaceTexture == null) {
            return;
        }
        CameraInfo cameraSpec = this.spec;
        Size size = cameraSpec.previewSize;
        // A null preview size leaves the texture's buffer size as it was.
        if (size != null) {
            surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        }
        Surface surface = new Surface(surfaceTexture);
        // The activity keeps this surface; it is the request's target and the session's only
        // output.
        cameraTestActivity.previewSurface = surface;
        Object request;
        try {
            // 1 is CameraDevice.TEMPLATE_PREVIEW. A failure is kept as a Failure, and a
            // failed builder ends setup without any report.
            request = cameraDevice.createCaptureRequest(1);
        } catch (Throwable th) {
            request = new Failure(th);
        }
        CaptureRequest.Builder builder = request instanceof Failure ? null : (CaptureRequest.Builder) request;
        if (builder == null) {
            return;
        }
        builder.addTarget(surface);
        cameraTestActivity.requestBuilder = builder;
        Handler handler = cameraTestActivity.cameraHandler;
        // Without a camera handler, the request builder is stored but no session is started.
        if (handler == null) {
            return;
        }
        SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, PhoneChecks.singletonList(new OutputConfiguration(surface)), new HandlerExecutor(handler), new CaptureSessionCallback(cameraTestActivity, cameraSpec));
        Object sessionResult;
        // Any Throwable from createCaptureSession is caught here. It is reported through
        // mainHandler rather than thrown out of the callback.
        try {
            cameraDevice.createCaptureSession(sessionConfiguration);
            sessionResult = UpdateManager.VARIANT_TWO;
        } catch (Throwable th2) {
            sessionResult = new Failure(th2);
        }
        Throwable e2 = Failures.exceptionOrNull(sessionResult);
        if (e2 != null) {
            cameraTestActivity.mainHandler.post(new CameraErrorReporter(cameraTestActivity, cameraSpec, e2, (byte) 1));
        }
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        // Unlike onError, a disconnect posts no report.
        cameraDevice.close();
        this.activity.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int i) {
        // The device is closed and cleared first, then the error code i is handed to the reporter
        // posted on mainHandler.
        cameraDevice.close();
        CameraTestActivity cameraTestActivity = this.activity;
        cameraTestActivity.cameraDevice = null;
        cameraTestActivity.mainHandler.post(new CameraErrorCodeReporter(cameraTestActivity, this.spec, i, (byte) 0));
    }
}
