/*
 * Dispatches many screens' clicks through one listener: the action byte picks a branch, and that
 * branch casts target to the type it expects, so a target and action that do not match fail with a
 * ClassCastException when the click arrives. The branches clear charger data and redraw, skip a
 * check step, start a background scan, open the overlay permission page, reset the overlay style,
 * confirm a restart, show a help panel, re-apply the light setting, paste from the clipboard, or
 * swap a dialog for the compatibility page. Action 9 and any unlisted value fall to the default
 * branch.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bravara.fpsmeter.check.CheckStepActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.compat.CompatActivity;
import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.tools.ChargerTestActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

public final class ClickHandler implements View.OnClickListener {
    public final byte action;
    /**
     * Holds the screen or task the chosen branch acts on; its runtime type must match what that
     * branch casts to.
     */
    public final Object target;
    /**
     * Only actions 10 and 11 read this field; every other branch ignores it.
     */
    public final Object extra;

    public ClickHandler(Object target, byte action) {
        this.action = action;
        this.target = target;
        this.extra = null;
    }

    /** The two-object form used by the Pro dialogs (actions 10 and 11). */
    public ClickHandler(Object target, Object extra, byte action) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        byte kind = action;
        Object ctx = target;
        switch (kind) {
            case 0:
                ChargerTestActivity charger = (ChargerTestActivity) ctx;
                // The stored "all" entry is removed first, so the following render works from a
                // freshly read battery status without it.
                charger.getSharedPreferences("charger", Context.MODE_PRIVATE).edit().remove("all").apply();
                charger.render(charger.readBatteryStatus());
                return;
            case 1:
                ((CheckStepActivity) ctx).saveResult(StatusLevel.SKIPPED, null);
                return;
            case 2:
                CompatActivity self = (CompatActivity) ctx;
                // The scanning flag stops a second tap from starting another scan thread. It is
                // set and the views are rebuilt before the thread starts, so the UI shows the
                // scanning state at once.
                if (!self.scanning) {
                    self.scanning = true;
                    self.rebuildViews();
                    new Thread(new ConnectionDispatch(self, (byte) 2)).start();
                }
                return;
            case 3:
                Activity self2 = (Activity) ctx;
                // Opens the system draw-over-apps permission page for this app only, by passing a
                // URI such as package:<this app's package name>.
                self2.startActivity(new Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + self2.getPackageName())));
                return;
            case 4:
                CameraOverlayTask closer = (CameraOverlayTask) ctx;
                closer.invoke();
                return;
            case 5:
                OverlaySettingsActivity companion4 = (OverlaySettingsActivity) ctx;
                // A fresh style built from fixed arguments is applied, then the UI is rebuilt so
                // the controls reflect it.
                companion4.applyStyle(new OverlayStyle(0.0f, 511, false));
                companion4.buildUi();
                return;
            case 6:
                PhoneCheckActivity self3 = (PhoneCheckActivity) ctx;
                // Only a confirmation is shown here. The reset runs in ConfirmDialogListener when
                // the positive button is pressed, and Cancel just closes the dialog.
                new AlertDialog.Builder(self3)
                        .setMessage("Clear the hands-on answers and check this phone again?")
                        .setPositiveButton("Start over",
                                new ConfirmDialogListener(self3, (byte) 0))
                        .setNegativeButton("Cancel", null)
                        .show();
                return;
            case 7:
                PhoneInfoPage self4 = (PhoneInfoPage) ctx;
                java.util.UUID uuid = StreamingCatalog.widevineId;
                Context activity = self4.activity;
                DrmLevel drmLevel = StreamingCatalog.netflixService;
                drmLevel.getClass();
                java.util.List packages = drmLevel.packages;
                boolean installed = false;
                // Walks the service's package list and stops at the first package with a launch
                // intent, that is, an installed launchable app; an empty list leaves installed
                // false.
                if (!packages.isEmpty()) {
                    java.util.Iterator it = packages.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String pkg = (String) it.next();
                        if (activity.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
                            installed = true;
                            break;
                        }
                    }
                }
                // The panel is given the installed result found above.
                self4.ui.showDialog(new NetflixHelpPanel(self4, installed));
                return;
            case 8:
                Palette palette = Palette.DEFAULT;
                ReportActivity self5 = (ReportActivity) ctx;
                Palette pal = self5.palette;
                // A null palette means the screen was never set up, so the helper throws; the
                // throw null line is never reached and only ends the branch.
                if (pal == null) {
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                // The palette's light value is passed on, then the activity is recreated so the
                // whole screen is rebuilt under that setting.
                DeviceDiagnostics.setLightMode(self5, pal.light);
                self5.recreate();
                return;
            case 10: {
                // Paste: the clipboard's first item goes into the key field, replacing its text.
                Activity host = (Activity) ctx;
                android.widget.EditText field = (android.widget.EditText) extra;
                android.content.ClipData clip = host.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
                // A null clip or a clip with no items leaves the field unchanged. coerceToText
                // also turns non-text items such as URIs into text, and the cursor is then moved
                // to the end.
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence text = clip.getItemAt(0).coerceToText(host);
                    field.setText(text);
                    field.setSelection(field.getText().length());
                }
                return;
            }
            case 11: {
                // "See every check": the Get Pro sheet closes and the full compatibility page opens.
                ((android.app.Dialog) ctx).dismiss();
                Activity host = (Activity) extra;
                host.startActivity(new Intent(host, CompatActivity.class));
                return;
            }
            default:
                ((SwitchCallable) ctx).invoke();
                return;
        }
    }
}
