/*
 * Thin static wrappers over two platform calls: a blur RenderEffect whose edges clamp, and setting
 * an AudioManager's communication device.
 */
package app.core;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class MediaHelpers {
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    public static void setCommunicationDevice(AudioManager manager, AudioDeviceInfo device) {
        manager.setCommunicationDevice(device);
    }
}
