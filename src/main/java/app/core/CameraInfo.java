package app.core;

import android.graphics.Rect;
import android.util.Size;

import java.util.Map;

/**
 * One camera as the camera test and the automatic cameras check see it. The callers also know it
 * as CameraEntry, CameraSpec and CameraLens; they all point here.
 */
public final class CameraInfo {
    public final String id;
    public final boolean back;
    public final int megapixels;
    /** 35 mm equivalent focal length, or null when the camera does not report one. */
    public final Integer focal35;
    public final float minZoom;
    public final float maxZoom;
    public final boolean hasFlash;
    public final boolean supportsAutofocus;
    public final Rect activeArray;
    public final Size previewSize;
    /** Physical lenses of a logical multi-camera, id to 35 mm focal length. */
    public final Map physicalFocal35;
    /** Front cameras show a mirrored preview, so tap-to-focus flips x for them. */
    public final boolean mirrored;
    /** Focal length used for sorting lenses longest first; 0 when unknown. */
    public final int focal;

    public CameraInfo(String id, boolean back, int megapixels, Integer focal35, float minZoom, float maxZoom,
                      boolean hasFlash, boolean supportsAutofocus, Rect activeArray, Size previewSize, Map physicalFocal35) {
        this.id = id;
        this.back = back;
        this.megapixels = megapixels;
        this.focal35 = focal35;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.hasFlash = hasFlash;
        this.supportsAutofocus = supportsAutofocus;
        this.activeArray = activeArray;
        this.previewSize = previewSize;
        this.physicalFocal35 = physicalFocal35;
        this.mirrored = !back;
        this.focal = focal35 == null ? 0 : focal35;
    }

    @Override
    public final String toString() {
        return "CameraInfo(id=" + id + ", back=" + back + ", megapixels=" + megapixels + ", focal35=" + focal35 + ")";
    }
}
