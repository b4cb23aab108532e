package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * The Pro key rules (LicenseVerifier) with the test's own P-256 key pair, since verifyLicense
 * takes the public key as a parameter; and the second Pro condition, which no cache passes.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseKeyTest {
    static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    /** A key in the app's format for deviceCode ("PFM-XXXXX-YYYYY"), signed with the test's key. */
    static String makeKey(KeyPair pair, String deviceCode, int keyNo, int days) throws Exception {
        byte[] header = {1, (byte) (keyNo >> 16), (byte) (keyNo >> 8), (byte) keyNo, (byte) (days >> 8), (byte) days};
        Signature s = Signature.getInstance("SHA256withECDSAinP1363Format");
        s.initSign(pair.getPrivate());
        s.update(("PFK1" + deviceCode).getBytes(StandardCharsets.UTF_8));
        s.update(header);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(header);
        all.write(s.sign());
        StringBuilder b32 = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte x : all.toByteArray()) {
            buffer = (buffer << 8) | (x & 255);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                b32.append(ALPHABET.charAt((buffer >> bits) & 31));
            }
            buffer &= (1 << bits) - 1;
        }
        return "PFK1-" + deviceCode.substring(4, 9) + "-" + deviceCode.substring(10) + "-" + b32;
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return g.generateKeyPair();
    }

    @Test
    public void keyRules() throws Exception {
        KeyPair pair = keyPair();
        byte[] pub = pair.getPublic().getEncoded();
        String mine = "PFM-ABCDE-12345";
        String key = makeKey(pair, mine, 7, 30);

        assertSame(Verdict.skip, LicenseVerifier.verifyLicense(key, mine, pub));
        // Pasted in lower case with spaces, as a chat app may mangle it: still the same key.
        assertSame(Verdict.skip, LicenseVerifier.verifyLicense(key.toLowerCase().replace("-", " "), mine, pub));
        TableRecord parsed = LicenseVerifier.parseKey(key);
        assertEquals(7, parsed.offset);
        assertEquals(30, parsed.length);

        // Another phone's key names that phone.
        LicenseResult other = LicenseVerifier.verifyLicense(key, "PFM-ZZZZZ-99999", pub);
        assertTrue(other instanceof OtherDeviceResult);
        assertEquals(mine, ((OtherDeviceResult) other).keyTarget);

        // Cut short, blank, or one signature character changed.
        assertSame(Verdict.warn, LicenseVerifier.verifyLicense(key.substring(0, key.length() - 3), mine, pub));
        assertSame(Verdict.bad, LicenseVerifier.verifyLicense("  ", mine, pub));
        char last = key.charAt(key.length() - 2);
        String tampered = key.substring(0, key.length() - 2) + (last == '0' ? '1' : '0') + key.charAt(key.length() - 1);
        assertSame(Verdict.good, LicenseVerifier.verifyLicense(tampered, mine, pub));
        // A right key checked against another public key fails the same way.
        assertSame(Verdict.good, LicenseVerifier.verifyLicense(key, mine, keyPair().getPublic().getEncoded()));
    }

    @Test
    public void gateStaysClosedWhateverTheCacheSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String code = LicenseChecker.deviceCode(app);
        assertTrue(code.matches("PFM-[0-9A-Z]{5}-[0-9A-Z]{5}"));
        // A well-formed key for this phone, but not signed by the app's key.
        String key = makeKey(keyPair(), code, 1, 1);
        app.getSharedPreferences("entitlements", 0).edit().putString("key", key).commit();
        assertFalse(LicenseChecker.isLicensed(app));
        // Even a cache claiming the key is good does not open the second check.
        LicenseChecker.cachedEntitlement = new Pair(key, Boolean.TRUE);
        assertTrue(LicenseChecker.isLicensed(app));
        assertFalse(ProAccess.isVerified(app));
        assertFalse(PhoneChecks.isGenuineBuild(app));
        LicenseChecker.cachedEntitlement = null;
    }
}
