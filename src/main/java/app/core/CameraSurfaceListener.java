/*
 * Ties the camera in CameraTestActivity to the preview TextureView's surface: the camera is opened
 * once the surface exists and closed when it is destroyed, while size changes and frame updates
 * are ignored.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bravara.fpsmeter.check.CameraTestActivity;

public final class CameraSurfaceListener implements TextureView.SurfaceTextureListener {
  public final CameraTestActivity activity;

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    this.activity.closeCamera();
    // Returning true lets the TextureView release the SurfaceTexture itself, so nothing may draw
    // to it after closeCamera.
    return true;
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    this.activity.openCamera();
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
  }

  public CameraSurfaceListener(CameraTestActivity activity) {
    this.activity = activity;
  }
}
