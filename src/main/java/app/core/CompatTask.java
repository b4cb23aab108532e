/*
 * Runs one of four actions of the compatibility screen, picked by kind: closing it, opening the
 * connect screen, copying a text report of the latest scan, or showing the Pro dialog. All
 * branches act on the activity given at construction. The report branch reads the activity's
 * stored scan result, and the dialog branch reads its themed views.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.bravara.fpsmeter.ui.ConnectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CompatTask implements Action {
    /**
     * 0 closes the screen, 1 opens the connect screen, 2 copies the report, and any other value
     * shows the Pro dialog.
     */
    public final byte kind;
    public final com.bravara.fpsmeter.compat.CompatActivity activity;

    public CompatTask(com.bravara.fpsmeter.compat.CompatActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        com.bravara.fpsmeter.compat.CompatActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int state = com.bravara.fpsmeter.compat.CompatActivity.ZERO_VALUE;
                activity.finish();
                return UnitValue.INSTANCE;
            }
            case 1: {
                int state = com.bravara.fpsmeter.compat.CompatActivity.ZERO_VALUE;
                activity.startActivity(new Intent(activity, ConnectActivity.class));
                return UnitValue.INSTANCE;
            }
            case 2: {
                ScanResult scanResult = activity.result;
                // No report is built or copied until a scan result exists; with none, the branch
                // returns without any message.
                if (scanResult != null) {
                    List<String> setupChecks = CheckCatalog.setupChecks;
                    String deviceName = app.core.DeviceDiagnostics.getDeviceName(activity);
                    String release = Build.VERSION.RELEASE;
                    String pattern = "MMM d, h:mm a";
                    Locale locale = Locale.getDefault();
                    SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                    // The header uses the scan's own timestamp, not the current time, formatted as
                    // month, day and 12-hour clock in the default locale.
                    String formatted = format.format(new Date(scanResult.timestamp));
                    String deviceCode = LicenseChecker.deviceCode(activity);
                    String header = Helpers.builderOf("Compatibility check · ", deviceName, " · Android ", release, " · ").append(formatted).toString();
                    StringBuilder stringBuilder = new StringBuilder(header);
                    stringBuilder.append('\n');
                    int okCount = scanResult.countOk();
                    int totalItems = scanResult.items.size();
                    // Example: 7 items counted ok out of 9 gives the line "7 of 9 work".
                    String stats = okCount + " of " + totalItems + " work";
                    stringBuilder.append(stats).append('\n');
                    List freeItems = scanResult.items;
                    // Only items whose key appears in setupChecks go into the free overlay line,
                    // in the scan's order; the Pro line instead lists getAllowedItems().
                    ArrayList filtered = new ArrayList();
                    Iterator iterator = freeItems.iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (setupChecks.contains(((ListItem) item).key)) {
                            filtered.add(item);
                        }
                    }
                    String freeJoined = ListUtils.joinToString(filtered, " · ", new TypedFormatter((byte) 9), 30);
                    stringBuilder.append("FPS overlay (free): ".concat(freeJoined)).append('\n');
                    String proItems = ListUtils.joinToString(scanResult.getAllowedItems(), " · ", new TypedFormatter((byte) 10), 30);
                    stringBuilder.append("Reports (Pro): ".concat(proItems)).append('\n');
                    // The device code line is followed by a fixed footer name on its own last
                    // line.
                    stringBuilder.append("Device code: ".concat(deviceCode)).append("\nTrueTrace");
                    String fullText = stringBuilder.toString();
                    Object clipboardService = activity.getSystemService(ClipboardManager.class);
                    ClipboardManager clipboardManager = (ClipboardManager) clipboardService;
                    ClipData clip = ClipData.newPlainText("Compatibility check", fullText);
                    clipboardManager.setPrimaryClip(clip);
                    // Toast only below API 33, because newer systems confirm clipboard copies
                    // themselves.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    }
                }
                return UnitValue.INSTANCE;
            }
            default: {
                ThemedViews uiViews = activity.ui;
                // ui must be set before this branch runs; otherwise throwNotInitialized reports
                // "ui".
                if (uiViews == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }
                Palette palette = uiViews.theme;
                com.bravara.fpsmeter.compat.CompatActivity activityRef = activity;
                // The dialog content receives the views, their theme palette and the activity.
                uiViews.showDialog(new ProDialogContent(uiViews, palette, activityRef, (byte) 0));
                return UnitValue.INSTANCE;
            }
        }
    }
}
