package app.core;

import java.util.List;

/**
 * What this phone can play, from StreamingCatalog.detectCapability: the Widevine security level
 * (null when there is no Widevine), the codecs with a secure decoder, the AV1/VP9 decoders found
 * and the highest resolution they claim ("4K", "1440p", "1080p" or "720p").
 */
public final class DeviceCapability {
    public final String level;
    public final List secureVideo;
    public final List drmFeatures;
    public final String baseLabel;

    public DeviceCapability(String level, List secureVideo, List drmFeatures, String baseLabel) {
        this.level = level;
        this.secureVideo = secureVideo;
        this.drmFeatures = drmFeatures;
        this.baseLabel = baseLabel;
    }

    public final String getWidevineLevel() {
        return level;
    }

    public final List getSecureVideo() {
        return secureVideo;
    }

    public final List getDrmFeatures() {
        return drmFeatures;
    }

    public final String getBaseLabel() {
        return baseLabel;
    }
}
