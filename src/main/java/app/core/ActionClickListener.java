/*
 * Routes a tap to one of several UI actions, picked by the kind byte given at construction, so one
 * listener class serves many buttons. The target and argument fields carry whatever each action
 * needs. They are cast to the expected types only when the click arrives, so a mismatched pair
 * fails with a ClassCastException at tap time, not at construction. Kinds 0 through 6 have their
 * own branches, and any other value falls through to launching the screen test.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.check.BuyerChecklistActivity;
import com.bravara.fpsmeter.compat.CompatActivity;
import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final byte kind;
    public final Object target;
    public final Object argument; // e.g. the field to paste into

    public ActionClickListener(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {

                BuyerChecklistActivity activity = (BuyerChecklistActivity) target;
                String runs = (String) argument;
                
                // Asks for confirmation first. Only the positive button passes the activity and
                // string on to DialogClickListener with kind 0; Cancel has no listener and just
                // closes the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage("Clear these answers to check another phone?")
                        .setPositiveButton("Start over", new DialogClickListener(activity, runs, (byte) 0))
                        .setNegativeButton("Cancel", null)
                        .show();
                
                break;
            }
            case 1: {

                MainActivity activity = (MainActivity) target;
                String tab = (String) argument;
                
                activity.showTab(tab);
                
                break;
            }
            case 2: {
                Transformer transformer = (Transformer) target;
                TextView runs = (TextView) argument;
                // The result of apply2 is discarded; the transformer runs only for its effect on
                // the given TextView.
                transformer.apply2(runs);
                break;
            }
            case 3: {
                OverlaySettingsActivity activity = (OverlaySettingsActivity) target;
                LayoutMode runs = (LayoutMode) argument;

                // Derives a new style from the current one with the tapped layout mode, then
                // rebuilds the UI so its controls reflect the applied style.
                activity.applyStyle(OverlayStyle.copy(activity.style, runs, 0.0F, 0, 0, false, false, false, false, false, 510));
                activity.buildUi();
                
                break;
            }
            case 4: {

                LinearLayout details = (LinearLayout) target;
                TextView runs = (TextView) argument;
                
                // Anything other than VISIBLE counts as closed, including INVISIBLE, so the first
                // tap on a hidden panel opens it; the arrow in the label flips to match.
                boolean open = details.getVisibility() != android.view.View.VISIBLE;
                details.setVisibility(open ? android.view.View.VISIBLE : android.view.View.GONE);
                runs.setText(open ? "More details  ▴" : "More details  ▾");
                
                break;
            }
            case 5: {
                Context runs = (Activity) target;
                TextView target = (EditText) argument;

                android.content.ClipData clip = runs.getSystemService(ClipboardManager.class).getPrimaryClip();
                String text = null;
                // An empty clip is treated the same as no clip. Only the first item is read, and
                // it is coerced to text so that non-plain clips can still yield a string.
                if (clip != null) {
                    if (clip.getItemCount() <= 0) {
                        clip = null;
                    }
                    if (clip != null) {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null) {
                            CharSequence coerce = item.coerceToText(runs);
                            if (coerce != null) {
                                text = coerce.toString();
                            }
                        }
                    }
                }
                // Text that StringUtils.isBlank rejects shows a toast and leaves the field
                // untouched; otherwise the text passes through StringUtils.trim before filling the
                // field.
                if (text == null || StringUtils.isBlank(text)) {
                    Toast.makeText(runs, "Nothing copied yet", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    target.setText(StringUtils.trim(text).toString());
                    return;
                }
            }
            case 6: {
                Dialog dialog = (Dialog) target;
                Context runs = (Activity) argument;

                // Dismissing first keeps the dialog from still being open when the user comes back
                // to this activity.
                dialog.dismiss();
                runs.startActivity(new Intent(
                        runs,
                        CompatActivity.class
                ));

                break;
            }
            default: {
                // Any kind not handled above lands here. The storage's files field must be a
                // MainActivity, which starts the screen test with the argument string under the
                // "test" extra.
                DocumentStorage runs = (DocumentStorage) target;
                String runs2 = (String) argument;

                ((MainActivity) runs.files).startActivity(
                        new Intent(
                                (Context) runs.files,
                                ScreenTestActivity.class
                        ).putExtra("test", runs2)
                );

            }
        }
    }
}
