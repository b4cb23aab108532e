/*
 * Tests UpdateManager.VARIANT_THREE's feed parsing, its update check and downloadApk against
 * UpdateServerStandIn on port 443. FEED is a template that each case fills with an APK path, a
 * hash and a size. rejection() parses a feed that must fail and returns the
 * IllegalArgumentException message, so each case can check which rule refused it. The check's
 * result type tells the cases apart: SettingEntry for an offered update, ProbeHolder for none, and
 * TextValue with a message when the server can't be reached.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.stubs.UpdateServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The update feed's rules, the version comparison and the download's checks, against the update
 * server stand-in at https://updates.example (stubs/hosts, the stand-in's trust store).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFeedTest {
    /**
     * The placeholders fill apk (%s), sha256 (%s) and sizeBytes (%d). The notes hold a padded
     * entry, an empty one and a null so that note cleaning can be checked.
     */
    static final String FEED = "{\"schema\":1,\"app\":\"TrueTrace\",\"minSupportedVersionCode\":40,"
            + "\"latest\":{\"versionCode\":41,\"versionName\":\"1.2.0\",\"released\":\"Jun 1, 2026\","
            + "\"apk\":\"%s\",\"sha256\":\"%s\",\"sizeBytes\":%d,\"notes\":[\"  Faster  \",\"\",null]}}";
    /**
     * This is 64 hex characters and starts with upper-case letters, so the parsed hash can be
     * compared with its lower-case form.
     */
    static final String SHA = "AB" + "0".repeat(62);

    static String rejection(String json) throws Exception {
        // fail throws, so the trailing return is never reached; it is there only because the
        // method must return a value.
        try {
            UpdateManager.parseUpdateInfo(UpdateManager.VARIANT_THREE, json);
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
        fail("accepted: " + json);
        return null;
    }

    @Test
    public void feedRules() throws Exception {
        FileKind info = UpdateManager.parseUpdateInfo(UpdateManager.VARIANT_THREE, String.format(FEED, "a.apk", SHA, 1000));
        assertEquals(41, info.versionCode);
        assertEquals("https://updates.example/truetrace/a.apk", info.apkUrl);
        // Hex is kept lower case, blank and null notes are dropped, and minAndroid defaults to 11.
        assertEquals(SHA.toLowerCase(), info.sha256);
        assertEquals(List.of("Faster"), info.notes);
        assertEquals(11, info.minAndroid);
        assertEquals(40, info.minSupportedVersionCode);

        // Each rejection changes one field of an otherwise valid feed: the app name, an absolute
        // URL on another host, a hash that isn't hex, and a size of 0.
        assertTrue(rejection(FEED.replace("TrueTrace", "Other").formatted("a.apk", SHA, 1000)).contains("isn't for TrueTrace"));
        assertTrue(rejection(String.format(FEED, "https://evil.example/a.apk", SHA, 1000)).contains("points away"));
        assertTrue(rejection(String.format(FEED, "a.apk", "xyz", 1000)).contains("no SHA-256"));
        assertTrue(rejection(String.format(FEED, "a.apk", SHA, 0)).contains("wrong APK size"));
    }

    @Test
    public void onlyAHigherVersionIsAnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server, so the check after the block finds nothing
        // listening.
        try (UpdateServerStandIn server = new UpdateServerStandIn(443)) {
            server.offer(39, "1.1.0", List.of("Smoother overlay"), new byte[2048], 41);
            // An offered update comes back as a SettingEntry whose value is the parsed feed entry.
            BaseProbe found = UpdateManager.VARIANT_THREE.checkForUpdate(app);
            assertTrue(String.valueOf(found), found instanceof SettingEntry);
            assertEquals("1.1.0", ((SettingEntry) found).value.versionName);
            // 38 is below minSupportedVersionCode 41: this build is no longer supported.
            assertTrue(((SettingEntry) found).enabled);
            // The offered version code is remembered as seen_code in the "updates" preferences.
            assertEquals(39, app.getSharedPreferences("updates", 0).getInt("seen_code", 0));

            // When 38 is offered, the check returns ProbeHolder instead of an offer and removes
            // seen_code.
            server.offer(38, "1.0.0", List.of(), new byte[2048], 0);
            assertTrue(UpdateManager.VARIANT_THREE.checkForUpdate(app) instanceof ProbeHolder);
            assertFalse(app.getSharedPreferences("updates", 0).contains("seen_code"));
        }
        // With the server gone the check says so.
        BaseProbe down = UpdateManager.VARIANT_THREE.checkForUpdate(app);
        assertTrue(((TextValue) down).value.startsWith("Couldn't reach"));
    }

    @Test
    public void downloadMustMatchTheFeedsHash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed seed gives the same 300,000 bytes on every run.
        byte[] apk = new byte[300_000];
        new java.util.Random(5).nextBytes(apk);
        // The progress callback ignores its value, and notCancelled always answers FALSE, so only
        // the hash can stop the download.
        Transformer progress = new Transformer() {
            @Override
            public Object apply2(Object soFar) {
                return null;
            }
        };
        Action notCancelled = () -> Boolean.FALSE;
        try (UpdateServerStandIn server = new UpdateServerStandIn(443)) {
            server.offer(39, "1.1.0", List.of(), apk, 0);
            FileKind info = ((SettingEntry) UpdateManager.VARIANT_THREE.checkForUpdate(app)).value;
            File ok = UpdateManager.downloadApk(app, info, progress, notCancelled);
            // The file returned holds exactly the bytes the server sent.
            assertArrayEquals(apk, Files.readAllBytes(ok.toPath()));

            byte[] other = Arrays.copyOf(apk, apk.length);
            // Flipping one bit keeps the size the same but changes the SHA-256, so only the hash
            // check can catch it.
            other[1000] ^= 1;
            // info still carries the hash of the first file, so the new body has to fail
            // verification.
            server.serveInstead(other);
            try {
                UpdateManager.downloadApk(app, info, progress, notCancelled);
                fail("a changed file was accepted");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("doesn't match the SHA-256"));
            }
            // The refused download leaves no file at the cache path, which is named from
            // versionName "1.1.0".
            assertFalse(new File(app.getCacheDir(), "update/truetrace-1.1.0.apk").exists());

            // A cancel is a StreamException, which the screen treats as "back to the offer".
            try {
                // This cancel callback answers TRUE, so the download stops with a StreamException
                // instead of an IOException.
                UpdateManager.downloadApk(app, info, progress, () -> Boolean.TRUE);
                fail("not cancelled");
            } catch (StreamException e) {
                assertEquals("Cancelled", e.getMessage());
            }
        }
    }
}
