package app.core;

/**
 * A well-formed key whose embedded device code is not this phone's. keyTarget is the code the key
 * was made for ("PFM-XXXXX-YYYYY"), shown so the user can tell which phone it belongs to.
 */
public final class OtherDeviceResult extends LicenseResult {
    public final String keyTarget;

    public OtherDeviceResult(String keyTarget) {
        this.keyTarget = keyTarget;
    }
}
