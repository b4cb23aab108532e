/*
 * Decides whether the app counts as licensed on this device and whether its signing certificates
 * match a fixed fingerprint. deviceCode hashes a prefixed device id with SHA-256 and turns the
 * hash into a short code. isLicensed checks a stored key against that code through LicenseVerifier
 * and caches the outcome per key. hasValidSignature runs its check only after isLicensed passes,
 * and it caches its own answer. Both caches are static volatile fields shared by all callers.
 */
package app.core;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;

public abstract class LicenseChecker {
    /**
     * Null until the first signature check that follows a successful license check. Once set, it
     * is reused for as long as the class stays loaded.
     */
    public static volatile Boolean cachedValid = null;
    /**
     * Holds the last key checked, paired with its result, so a different stored key forces a new
     * verification.
     */
    public static volatile Pair cachedEntitlement = null;
    /**
     * Its get() result is cast to byte[] and passed to verifyLicense as the third argument.
     */
    public static final LazyConnectionState keyHolder = new LazyConnectionState(new CheckResultLabel((byte) 16));

    public static String deviceCode(Context context) {
        try {
            context.getClass();
            // A missing android_id becomes the literal unknown, so every such device gets the same
            // code.
            String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (string == null) {
                string = "unknown";
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The id is prefixed and UTF-8 encoded before hashing, so the code differs from a
            // plain hash of the id.
            byte[] bytes = "samplecorp-fps:".concat(string).getBytes(Charsets.UTF_8);
            bytes.getClass();
            byte[] digest = messageDigest.digest(bytes);
            digest.getClass();
            StringBuilder sb = new StringBuilder();
            int length = digest.length;
            int i = 0;
            long j = 0;
            int b = 0;
            // Encode the hash as 10 base-32 characters
            while (i < length) {
                byte b2 = digest[i];
                // Bits are shifted into j eight at a time and taken out five at a time from the
                // top of the unread bits. Ten characters use 50 bits, so only the first seven
                // bytes are read. For example, after the first byte b is 8, one character is
                // emitted and 3 bits remain.
                j = (j << 8) | (b2 & 255);
                b = b + 8;
                while (b >= 5 && sb.length() < 10) {
                    b = b - 5;
                    sb.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt((int) ((j >> b) & 31)));
                }
                if (sb.length() >= 10) {
                    break;
                }
                i++;
            }
            // The ten characters are split into two groups of five and joined as PFM-, five
            // characters, a dash, and five characters.
            String substring = sb.substring(0, 5);
            String substring2 = sb.substring(5, 10);
            return Helpers.concatFour("PFM-", substring, "-", substring2);
        } catch (Throwable thrown) {
            // Checked exceptions from hashing are rethrown unchanged, without being declared,
            // through the generic cast in sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public static boolean isLicensed(Context context) {
        context.getClass();
        String string = context.getSharedPreferences("entitlements", Context.MODE_PRIVATE).getString("key", null);
        if (string == null) {
            return false;
        }
        Pair pair = cachedEntitlement;
        // The cached result is reused only when the stored key equals the cached key.
        if (pair != null && PhoneChecks.objectsEqual(pair.first, string)) {
            return ((Boolean) pair.second).booleanValue();
        }
        LocalDate localDate = LicenseVerifier.CUTOFF_DATE;
        LicenseResult verifyLicense = LicenseVerifier.verifyLicense(string, deviceCode(context), (byte[]) keyHolder.get());
        Verdict verdict = Verdict.skip;
        // Only the Verdict.skip outcome counts as licensed; that same comparison is both cached
        // and returned.
        Boolean valueOf = Boolean.valueOf(verifyLicense.equals(verdict));
        cachedEntitlement = new Pair(string, valueOf);
        return verdict.equals(verifyLicense);
    }

    public static boolean hasValidSignature(Context context) {
        Signature[] apkContentsSigners;
        context.getClass();
        // Without a valid license this returns false and neither reads nor fills the signature
        // cache.
        if (isLicensed(context)) {
            Boolean bool = cachedValid;
            if (bool == null) {
                try {
                    SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                    // A missing signing info or signer list is treated as having no signers, which
                    // leaves the result false.
                    if (signingInfo == null || (apkContentsSigners = signingInfo.getApkContentsSigners()) == null) {
                        apkContentsSigners = new Signature[0];
                    }
                    // Every signing certificate must match the expected SHA-256 fingerprint
                    boolean z = false;
                    // The loop stops at the first signer whose hex digest differs. z becomes true
                    // only after all signers match, and an empty list stays false.
                    if (apkContentsSigners.length != 0) {
                        int length = apkContentsSigners.length;
                        int i = 0;
                        while (true) {
                            if (i < length) {
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                byte[] byteArray = apkContentsSigners[i].toByteArray();
                                byte[] digest = messageDigest.digest(byteArray);
                                digest.getClass();
                                StringBuilder sb = new StringBuilder();
                                sb.append((CharSequence) "");
                                int length2 = digest.length;
                                int i2 = 0;
                                for (int i3 = 0; i3 < length2; i3++) {
                                    byte b = digest[i3];
                                    i2++;
                                    if (i2 > 1) {
                                        sb.append((CharSequence) "");
                                    }
                                    // Each byte is formatted as two uppercase hex digits with no
                                    // separator, so a 32-byte digest gives 64 characters.
                                    sb.append((CharSequence) String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                                }
                                sb.append((CharSequence) "");
                                if (!sb.toString().equals("F4CE0AE2415B637E595B15ACE67CFEC484A8B4D3A8057881E0762593A2864828")) {
                                    break;
                                }
                                i++;
                            } else {
                                z = true;
                                break;
                            }
                        }
                    }
                    bool = Boolean.valueOf(z);
                } catch (Throwable th) {
                    // Any failure while reading package info or hashing counts as an invalid
                    // signature, and that answer is cached the same way.
                    bool = Boolean.FALSE;
                }
                cachedValid = bool;
            }
            return bool.booleanValue();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
