package app.core;

/**
 * What LicenseVerifier.verifyLicense found for a key: one of the Verdict instances, or an
 * OtherDeviceResult naming the phone the key was made for.
 */
public abstract class LicenseResult {
}
