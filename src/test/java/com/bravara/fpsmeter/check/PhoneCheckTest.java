/*
 * Drives the phone checker's two screens under Robolectric and checks what they show and what they
 * store in the "phonecheck" and "buyerlist" preference files. The helper find searches the
 * window's views for a widget by its exact text, and tests click what it returns. awaitAuto must
 * be called after setup before any saved automatic result is read, because those results only
 * appear once the looper has been idled. Tests seed or clear "phonecheck" before building an
 * activity, since the screen reads whatever answers are already stored when it starts. The report
 * test calls buildReport directly on a hand-built map instead of waiting for real checks.
 */
package com.bravara.fpsmeter.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ReportKeysKt;
import app.core.Result;
import app.core.StatusLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone checker: the automatic checks reach the list and prefs phonecheck/auto, a
 * row opens its check, the plain-text report has its sections, and the buyer's checklist keeps its
 * answers. The Pro gates stay shut under Robolectric, so the report is built behind them.
 */
@RunWith(RobolectricTestRunner.class)
public final class PhoneCheckTest {

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles the main looper until the automatic checks have saved their results. */
    static SharedPreferences awaitAuto(PhoneCheckActivity activity) throws InterruptedException {
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the activity writes to, or
        // the loop below never sees the key.
        SharedPreferences prefs = activity.getSharedPreferences("phonecheck", 0);
        // The loop stops as soon as "auto" exists, or after 500 rounds of at least 10 ms each,
        // about five seconds plus idle time. Idling runs whatever has been posted to the main
        // thread, and the sleep gives work not yet posted time to finish. On timeout the prefs are
        // still returned, so the caller's getString yields null.
        for (int i = 0; i < 500 && !prefs.contains("auto"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return prefs;
    }

    @Test
    public void automaticChecksFollowTheBuildAndAreSaved() throws Exception {
        // Sets Build.TAGS for the activity about to be built, and the software check's verdict
        // follows it: release-keys gives OK here and test-keys gives PROBLEM below.
        ShadowBuild.setTags("release-keys");
        PhoneCheckActivity release = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        // toMap parses the stored string back into a map of check key to Result.
        Map saved = ReportKeysKt.toMap(awaitAuto(release).getString("auto", null));
        assertEquals(StatusLevel.OK, ((Result) saved.get("software")).state);
        // All twelve AUTO keys get a result.
        assertEquals(12, saved.size());
        // The OK value text also shows up in the list, so the saved result reaches the screen.
        assertNotNull(find(release.getWindow().getDecorView(), "Release build signed by the maker"));

        // commit writes synchronously. Clearing "auto" is needed, or awaitAuto would return at
        // once with the release-keys result instead of waiting for the second activity.
        release.getSharedPreferences("phonecheck", 0).edit().clear().commit();
        ShadowBuild.setTags("test-keys");
        PhoneCheckActivity test = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        Result software = (Result) ReportKeysKt.toMap(awaitAuto(test).getString("auto", null)).get("software");
        assertEquals(StatusLevel.PROBLEM, software.state);
        assertEquals("Signed with test keys: custom or test software", software.value);
    }

    @Test
    public void rowOpensItsCheckAndStartOpensTheWizard() {
        PhoneCheckActivity activity = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // A free hands-on row.
        ((View) find(root, "Speakers").getParent().getParent()).performClick();
        // The shadow records started intents, and getNextStartedActivity takes the oldest one that
        // hasn't been read yet.
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckStepActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("speakers", row.getStringExtra("id"));
        assertEquals(false, row.getBooleanExtra("wizard", false));
        // Without Pro the Next card offers the first free pending check: the screen.
        find(root, "Start").performClick();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals("screen", wizard.getStringExtra("id"));
        assertTrue(wizard.getBooleanExtra("wizard", false));
    }

    @Test
    public void startOverClearsTheHandsOnAnswers() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("phonecheck", 0);
        // Seeds two hands-on answers before setup, so the screen opens with something to clear and
        // shows "Start over".
        prefs.edit().putString("hands", "speakers=OK|Both sides clear").putString("camtried", "Back").commit();
        PhoneCheckActivity activity = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        find(activity.getWindow().getDecorView(), "Start over").performClick();
        // Nothing is cleared until the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button handler run before the prefs and views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("hands"));
        assertFalse(prefs.contains("camtried"));
        assertNull(find(activity.getWindow().getDecorView(), "Start over"));
    }

    @Test
    public void reportTextHasItsSections() {
        PhoneCheckActivity activity = Robolectric.buildActivity(PhoneCheckActivity.class).setup().get();
        // Seller mode is stored as the boolean "seller" and changes the header text and the
        // report's first line.
        find(activity.getWindow().getDecorView(), "I'm selling").performClick();
        assertTrue(activity.getSharedPreferences("phonecheck", 0).getBoolean("seller", false));
        assertNotNull(find(activity.getWindow().getDecorView(), "Report for your listing"));
        LinkedHashMap results = new LinkedHashMap();
        results.put("root", new Result(StatusLevel.PROBLEM, "Rooted: found /system/bin/su"));
        results.put("patch", new Result(StatusLevel.WARN, "Jan 5, 2023, 30 months old"));
        results.put("software", new Result(StatusLevel.OK, "Release build signed by the maker"));
        results.put("specs", new Result(StatusLevel.INFO, "8 GB RAM"));
        results.put("nfc", new Result(StatusLevel.SKIPPED, null));
        // withDefaults fills in every key not given, so the counts cover all checks. Five are
        // given here, and nfc is skipped.
        String report = activity.buildReport(ReportKeysKt.withDefaults(results));
        assertTrue(report, report.startsWith("Seller's report: "));
        // Skipped checks don't count as done.
        assertTrue(report, report.contains("\n1 problem in 4 of 39 checks\n"));
        // Lines use each check's title rather than its key: "root" becomes "No root", marked ✗
        // (u2717). Works lines use ✓ (u2713).
        assertTrue(report, report.contains("\nProblems\n\u2717 No root: Rooted: found /system/bin/su\n"));
        assertTrue(report, report.contains("\nAsk about\n! Security update: Jan 5, 2023, 30 months old\n"));
        assertTrue(report, report.contains("\nWorks\n\u2713 Official software: Release build signed by the maker\n\u2713 Real memory and chip: 8 GB RAM\n"));
        assertTrue(report, report.contains("\nSkipped: NFC\n"));
        // Keys added only by withDefaults fall under "Not checked", with Bootloader locked first.
        assertTrue(report, report.contains("\nNot checked: Bootloader locked, "));
        assertTrue(report, report.endsWith("\nChecked with TrueTrace"));
    }

    @Test
    public void buyersChecklistKeepsItsAnswers() {
        BuyerChecklistActivity activity = Robolectric.buildActivity(BuyerChecklistActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The first item's chips: OK, Problem, Skip.
        find(root, "Problem").performClick();
        SharedPreferences prefs = activity.getSharedPreferences("buyerlist", 0);
        assertEquals("PROBLEM", prefs.getString("iphone.find", null));
        // Switching the phone kind stores "android" under "kind".
        find(activity.getWindow().getDecorView(), "Android phone").performClick();
        assertEquals("android", prefs.getString("kind", null));
        // A new screen reads the answers back.
        BuyerChecklistActivity again = Robolectric.buildActivity(BuyerChecklistActivity.class).setup().get();
        // kind is set back to iphone after the second screen is built, so populateViews must be
        // called to read the prefs again.
        prefs.edit().putString("kind", "iphone").commit();
        again.populateViews();
        // "Start over" shows because a stored answer exists.
        assertNotNull(find(again.getWindow().getDecorView(), "Start over"));
        // The PROBLEM answer saved by the first screen comes back as a ✗ line in the iPhone share
        // text.
        assertTrue(again.buildShareText("iphone").contains("\u2717 Apple ID and Find My signed out"));
    }
}
