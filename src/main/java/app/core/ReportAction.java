/*
 * Carries out three actions on a session report, chosen by kind. Kind 0 builds a plain-text
 * summary and puts it on the clipboard. Kind 1 asks for confirmation and leaves deletion to a
 * DialogClickListener. Any other kind opens the tags editor, seeded with the stored tags for the
 * session. Every branch returns UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Toast;

import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.Date;

public final class ReportAction implements Action {
    public final byte kind;
    public final ReportActivity activity;
    public final SessionReport report;

    public ReportAction(ReportActivity reportActivity, SessionReport sessionReport, byte b) {
        this.kind = b;
        this.activity = reportActivity;
        this.report = sessionReport;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ClipboardManager clipboardManager = this.activity.getSystemService(ClipboardManager.class);
                ReportActivity reportActivity = this.activity;
                SessionReport sessionReport = this.report;
                // Summary lines in order: label and date, then start and end clock times with the
                // duration, then FPS figures, then drop and stutter counts. When charts are
                // enabled, temperatures, power and battery, and throttling follow, and a fixed
                // last line ends the text.
                StringBuilder sb = new StringBuilder();
                sb.append(sessionReport.label);
                sb.append(" — ");
                sb.append(reportActivity.dateFormat.format(new Date(sessionReport.startWallMs)));
                sb.append('\n');
                sb.append(reportActivity.clockTimeAmPm.format(new Date(sessionReport.startWallMs)));
                sb.append(" – ");
                sb.append(reportActivity.clockTimeAmPm.format(new Date(sessionReport.endWallMs)));
                sb.append(" (");
                sb.append(ReportActivity.formatDuration(sessionReport.durationSeconds()));
                sb.append(')');
                sb.append('\n');
                // Average FPS is formatted with 1 decimal place and stability with 0.
                sb.append("FPS avg " + ReportActivity.formatNumber(Double.valueOf(sessionReport.avgFps), 1) + " | maintained " + sessionReport.maintainedFps + " | most common " + sessionReport.mostCommonFps + " | lowest " + sessionReport.minFps + " | stability " + ReportActivity.formatNumber(Double.valueOf(sessionReport.stabilityPct), 0) + "%");
                sb.append('\n');
                sb.append("Drops " + sessionReport.drops.size() + " | stutters " + sessionReport.stutters.size());
                sb.append('\n');
                if (reportActivity.chartsEnabled) {
                    String formatNumber = ReportActivity.formatNumber(sessionReport.cpuMaxC, 0);
                    String formatNumber2 = ReportActivity.formatNumber(sessionReport.skinMaxC, 0);
                    String formatNumber3 = ReportActivity.formatNumber(sessionReport.batteryMaxC, 0);
                    sb.append(Helpers.builderOf("CPU max ", formatNumber, "°C | body max ", formatNumber2, "°C | battery max ").append(formatNumber3).append("°C").toString());
                    sb.append('\n');
                    String formatNumber4 = ReportActivity.formatNumber(sessionReport.avgWatts, 2);
                    Integer num = sessionReport.batteryStartPct;
                    Object obj = "–";
                    // A missing start or end battery percentage prints as "–"; for example, start
                    // 92 with no end gives "battery 92% → –%".
                    Object valueOf = num == null ? obj : num;
                    Integer num2 = sessionReport.batteryEndPct;
                    if (num2 != null) {
                        obj = num2;
                    }
                    sb.append("Power avg " + formatNumber4 + " W | battery " + valueOf + "% → " + obj + "%");
                    sb.append('\n');
                    // The throttling line is added only when the highest thermal status reached 3
                    // or more.
                    if (sessionReport.maxThermalStatus >= 3) {
                        sb.append("Throttled " + sessionReport.throttledSeconds + "s");
                        sb.append('\n');
                    }
                }
                sb.append("TrueTrace");
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Session", sb.toString()));
                Toast.makeText(this.activity, "Copied", Toast.LENGTH_SHORT).show();
                return UpdateManager.VARIANT_TWO;
            case 1:
                // The positive button hands the activity and report to DialogClickListener kind 1;
                // Cancel, with a null listener, just closes the dialog.
                new AlertDialog.Builder(this.activity).setMessage("Delete this report? This can't be undone.").setPositiveButton("Delete", new DialogClickListener(this.activity, this.report, (byte) 1)).setNegativeButton("Cancel", null).show();
                return UpdateManager.VARIANT_TWO;
            default:
                ReportActivity reportActivity2 = this.activity;
                Palette palette = reportActivity2.palette;
                if (palette == null) {
                    // Opening the editor before the palette is set fails with a not-initialized
                    // error for "pal".
                    PhoneChecks.throwNotInitialized("pal");
                    throw null;
                }
                CompareDialog compareDialog = new ThemedViews(reportActivity2, palette);
                SessionReport sessionReport2 = this.report;
                SessionTags readTag = TagStore.read(reportActivity2, sessionReport2.sessionId);
                if (readTag == null) {
                    // With no stored tags, mask 15 nulls every argument, so editing starts from
                    // empty tags.
                    readTag = new SessionTags(null, null, null, 15);
                }
                // Each holder carries a mutable copy of one tag (graphics, fps or cooler) for the
                // section builder to change; readTag itself is passed along too.
                RegexHolder regexHolder = new RegexHolder();
                regexHolder.value = readTag.graphics;
                RegexHolder regexHolder2 = new RegexHolder();
                regexHolder2.value = readTag.fps;
                RegexHolder regexHolder3 = new RegexHolder();
                regexHolder3.value = readTag.cooler;
                compareDialog.showDialog(new TagsSectionBuilder(compareDialog, reportActivity2, regexHolder, regexHolder2, regexHolder3, readTag, sessionReport2));
                return UpdateManager.VARIANT_TWO;
        }
    }
}
