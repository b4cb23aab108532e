package app.core;

import java.util.List;

/**
 * The newest version the update feed (version.json) offers, as UpdateManager.parseUpdateInfo has
 * checked it: its name and code, release date (may be null), the absolute APK address, the exact
 * size and lowercase SHA-256 of the APK, the lowest Android major version it runs on, its release
 * notes, and the oldest version code the feed still supports.
 */
public final class FileKind {
    public final String versionName;
    public final int versionCode;
    public final String released;
    public final String apkUrl;
    public final long sizeBytes;
    public final String sha256;
    public final int minAndroid;
    public final List notes;
    public final int minSupportedVersionCode;

    public FileKind(String versionName, int versionCode, String released, String apkUrl, long sizeBytes,
            String sha256, int minAndroid, List notes, int minSupportedVersionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.released = released;
        this.apkUrl = apkUrl;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.minAndroid = minAndroid;
        this.notes = notes;
        this.minSupportedVersionCode = minSupportedVersionCode;
    }
}
