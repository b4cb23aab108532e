/*
 * Saves sessions with save() the way the overlay does, through SampleCollector and
 * OverlayStyle.saveSession. It then opens ReportActivity and CompareActivity on those ids and
 * searches the drawn views with find(). Pro-only parts are reached by setting the screen's own
 * flag and calling render(), or by calling the export listener directly with CSV chosen. The
 * export writes through a content provider registered under media into a temporary folder. The
 * last test moves the overlay style screen's size bar and checks the value reaches the
 * preferences, readStyle() and the preview.
 */
package com.bravara.fpsmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bravara.fpsmeter.overlay.OverlaySettingsActivity;
import com.bravara.fpsmeter.ui.CompareActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.core.ExportClickListener;
import app.core.ExportFormat;
import app.core.OverlayStyle;
import app.core.RegexHolder;
import app.core.SampleCollector;
import app.core.SessionReport;
import app.stubs.MediaStoreStandIn;

/**
 * The report and compare screens over sessions saved the way the overlay saves them, the CSV
 * export behind the Pro gate, and the overlay style screen.
 */
@RunWith(RobolectricTestRunner.class)
public final class ReportScreensTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Saves a 30 s session of steady frames at fps and returns it. */
    SessionReport save(String id, String label, int fps) {
        // A fixed start keeps times repeatable. 30 × fps timestamps spaced 1e9 / fps ns apart
        // (1800 for 60 FPS) span the 30 s session.
        long start = 1_767_000_000_000L;
        SampleCollector c = new SampleCollector(id, "com.game", label, start);
        ArrayList<Long> ns = new ArrayList<>();
        for (int i = 0; i < 30 * fps; i++) ns.add(2_000_000_000L + Math.round(i * 1e9 / fps));
        c.addSamples(ns, false, start + 30_000);
        // firstSampleTime is pinned to start, so the session is measured from the same point as
        // the snapshot taken at start + 30 s.
        c.firstSampleTime = start;
        SessionReport r = c.snapshot(start + 30_000);
        OverlayStyle.saveSession(app, r);
        return r;
    }

    /**
     * Like shows(), but it returns the first matching TextView found depth first, or null, so
     * tests can click or cast it.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void aSavedSessionOpensInTheReportWithItsFiguresAndTheFreeLimits() {
        save("20260103_090000", "Space Game", 60);
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("id", "20260103_090000")).setup().get();
        View root = act.getWindow().getDecorView();
        assertTrue(find(root, "Space Game") != null);
        assertTrue(find(root, "Average FPS") != null);
        assertTrue(find(root, "60.0") != null);
        assertTrue(find(root, "charts are in Pro") != null);
        // Export is Pro: a free tap only explains it.
        find(root, "Export").performClick();
        // Idling runs the click's posted work, so the dialog exists when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Export is in Pro", shadowOf(info).getTitle().toString());
    }

    @Test
    public void behindTheGateThePerSecondChartSwitchesSeriesFromItsMenu() {
        save("20260103_090500", "Space Game", 60);
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("id", "20260103_090500")).setup().get();
        // Opens the Pro charts by hand and renders again. The chart starts on the FPS and heat
        // series, with a CPU legend.
        act.chartsEnabled = true;
        act.render();
        View root = act.getWindow().getDecorView();
        assertTrue(find(root, "Body max") != null);
        assertTrue(find(root, "\u25cf CPU") != null);
        find(root, "FPS and heat").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the series menu is FPS and power: the title and legend switch, and the CPU
        // entry disappears.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertTrue(find(root, "FPS and power \u25be") != null);
        assertTrue(find(root, "\u25cf Power") != null);
        assertTrue(find(root, "\u25cf CPU") == null);
    }

    @Test
    public void aMissingReportSaysSo() {
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("id", "20990101_000000")).setup().get();
        // An id with no saved session shows the missing message instead of a report.
        assertTrue(find(act.getWindow().getDecorView(), "no longer here") != null);
    }

    @Test
    public void theCsvExportIsSavedToDownloadsWithOneRowPerSecond() throws Exception {
        // Behind the Pro gate: the sheet's Save button with CSV chosen.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Files written through the media provider land under a fresh temp folder, so runs do not
        // see each other's exports.
        MediaStoreStandIn.root = java.nio.file.Files.createTempDirectory("phone").toFile();
        save("20260103_091000", "Space Game", 60);
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("id", "20260103_091000")).setup().get();
        RegexHolder options = new RegexHolder();
        options.value = ExportFormat.CSV;
        // A shown Dialog is passed as the sheet the export listener belongs to.
        Dialog sheet = new Dialog(act);
        sheet.show();
        new ExportClickListener(sheet, act, act.report, options, (byte) 0).onClick(null);
        // The file name joins the label, with its space turned into an underscore, and the session
        // id.
        File csvFile = new File(MediaStoreStandIn.root, "Download/TrueTrace/TrueTrace_Space_Game_20260103_091000.csv");
        // Polls until a toast appears, idling the main looper each round so the worker's posted
        // toast is shown; this takes about 5 s at most.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Saved to Downloads/TrueTrace", ShadowToast.getTextOfLatestToast());
        String[] rows = new String(java.nio.file.Files.readAllBytes(csvFile.toPath()), StandardCharsets.UTF_8).split("\r\n");
        // The file starts with a UTF-8 byte order mark and its rows end in CRLF: one header plus
        // one row per second of the 30 s session.
        assertTrue(rows[0].startsWith("\ufeffTime,Second,FPS,Counted"));
        assertEquals(1 + 30, rows.length);
        // rows[5] is the fifth data row, second 4 counting from 0, at 60 FPS and counted.
        assertTrue(rows[5].contains(",4,60,yes,"));
    }

    @Test
    public void twoSessionsCompareSideBySide() {
        save("20260103_092000", "Space Game", 60);
        save("20260103_093000", "Space Game", 90);
        CompareActivity act = Robolectric.buildActivity(CompareActivity.class, new Intent(app, CompareActivity.class)
                .putExtra("a", "20260103_092000").putExtra("b", "20260103_093000")).setup().get();
        View root = act.getWindow().getDecorView();
        // 90.0 against 60.0 gives the 30 FPS difference credited to the second session.
        assertTrue(find(root, "The second session: 30 FPS more on average") != null);
        assertTrue(find(root, "90.0") != null);
    }

    @Test
    public void theStyleScreenSavesTheSizeAndLocksProControlsWhenFree() {
        OverlaySettingsActivity act = Robolectric.buildActivity(OverlaySettingsActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        // When free, the Hz switch stays usable while the CPU switch and the layout section are
        // locked.
        assertTrue(((Switch) find(root, "Screen refresh rate (Hz)")).isEnabled());
        assertFalse(((Switch) find(root, "CPU temperature")).isEnabled());
        assertTrue(find(root, "Layout  \ud83d\udd12 Pro") != null);
        // The size bar runs from 60 %: progress 60 is 120 %.
        TextView sizeLabel = (TextView) find(root, "Size  100%");
        // The seek bar is the second child of the label's parent.
        SeekBar size = (SeekBar) ((ViewGroup) sizeLabel.getParent()).getChildAt(1);
        size.setProgress(60);
        // The listener is called directly, with fromUser true, as a drag would call it.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 60, true);
        assertEquals("Size  120%", sizeLabel.getText().toString());
        // Progress 60 on a bar that starts at 60 % gives 120 %, saved as scale 1.2 and passed on
        // to the preview.
        assertEquals(1.2f, app.getSharedPreferences("overlay_style", 0).getFloat("scale", 0f), 0.001f);
        assertEquals(1.2f, OverlayStyle.readStyle(app).scale, 0.001f);
        assertEquals(1.2f, act.preview.getStyle().scale, 0.001f);
    }
}
