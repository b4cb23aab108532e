/*
 * Drives the Pro dialogs through ThemedViews.showDialog and real clicks, then reads the results
 * from the dialog's view tree. views walks the decor view depth-first. withText finds a
 * non-editable TextView by exact text, field finds the first EditText, and shown finds the first
 * visible non-editable text with a given prefix, so a message counts only once the code has made
 * it visible. Keys made by LicenseKeyTest.makeKey are signed with a freshly generated pair, so the
 * checks rest on the key's format and the device messages.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Get Pro sheet and the key entry sheet, driven by their buttons. No key can pass here (the
 * app's public key is not ours), so the results checked are the code's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProDialogTest {
    /**
     * v is added before its children, so the list is in pre-order with the decor view first.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static List<View> views(Dialog d) {
        List<View> all = new ArrayList<>();
        collect(d.getWindow().getDecorView(), all);
        return all;
    }

    static TextView withText(Dialog d, String text) {
        for (View v : views(d)) {
            // EditText extends TextView, so it is left out to avoid matching text the test typed
            // into the field.
            if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    static EditText field(Dialog d) {
        for (View v : views(d)) {
            if (v instanceof EditText) return (EditText) v;
        }
        return null;
    }

    /** The visible text that starts with prefix, or null. */
    static String shown(Dialog d, String prefix) {
        for (View v : views(d)) {
            // Only this view's own visibility is checked, not its parents'.
            if (v instanceof TextView && !(v instanceof EditText) && v.getVisibility() == View.VISIBLE
                    && ((TextView) v).getText().toString().startsWith(prefix)) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void keyEntryShowsWhatIsWrongWithTheKey() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ThemedViews ui = new ThemedViews(a, Palette.LIGHT);
        // The test relies on the content made with 1 holding the key field and an "Activate"
        // button.
        Dialog d = ui.showDialog(new ProDialogContent(ui, Palette.LIGHT, a, (byte) 1));
        EditText key = field(d);
        TextView activate = withText(d, "Activate");

        // First with the field empty, then with a string that has the key prefix and device groups
        // but no valid body. Each click must show its own message.
        activate.performClick();
        assertNotNull(shown(d, "Paste your key first."));

        key.setText("PFK1-ABCDE-12345-NOTAKEY");
        activate.performClick();
        assertNotNull(shown(d, "That isn't a whole key."));

        // A well-formed key made for another phone.
        String other = LicenseKeyTest.makeKey(LicenseKeyTest.keyPair(), "PFM-ZZZZZ-99999", 3, 3);
        // This key is well formed but targets another device code, so the message names that code
        // and must also give this phone's code from deviceCode.
        key.setText(other);
        activate.performClick();
        String msg = shown(d, "This key is for PFM-ZZZZZ-99999.");
        assertNotNull(msg);
        assertTrue(msg.contains(LicenseChecker.deviceCode(a)));
        // Nothing was stored and the sheet stays open.
        assertNull(a.getSharedPreferences("entitlements", 0).getString("key", null));
        assertTrue(d.isShowing());
    }

    @Test
    public void getProSheetShowsTheCodeAndChecksTheReference() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ThemedViews ui = new ThemedViews(a, Palette.LIGHT);
        // The test relies on the content made with 0 showing this phone's code and the price.
        Dialog d = ui.showDialog(new ProDialogContent(ui, Palette.LIGHT, a, (byte) 0));
        String code = LicenseChecker.deviceCode(a);
        assertNotNull(withText(d, code));
        assertNotNull(withText(d, "₱199 once"));

        TextView messageUs = withText(d, "Message us");
        // With the field empty the click only asks for the reference number and starts no
        // activity.
        messageUs.performClick();
        assertNotNull(shown(d, "Enter the ref. no."));
        assertNull(shadowOf(a).getNextStartedActivity());

        // With a 13-digit reference the click copies a message holding both the reference and the
        // device code, then starts an ACTION_VIEW intent, whose target is not checked.
        field(d).setText("1234567890123");
        messageUs.performClick();
        String copied = a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("1234567890123"));
        assertTrue(copied.contains(code));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
    }
}
