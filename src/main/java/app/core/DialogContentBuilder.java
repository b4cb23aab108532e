/*
 * Fills a dialog's content layout in one of two ways, chosen by kind. Kind 0 builds a charge-alarm
 * panel for MainActivity: a title, a hint, an on switch whose starting state comes from the
 * "chargealarm" preferences, a row of limit buttons and a restart note. Every other kind builds a
 * "Compare with" list of recorded sessions for ReportActivity. The untyped data, activity and
 * extra fields are cast differently in each branch, so a wrong combination fails with
 * ClassCastException inside combine. Both branches return UpdateManager.VARIANT_TWO.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DialogContentBuilder implements Combiner {
    /**
     * Selects the branch in combine. 0 builds the charge alarm panel, and any other value builds
     * the session comparison list.
     */
    public final byte kind;
    public final ThemedViews views;
    /**
     * A Palette when kind is 0, and otherwise an ArrayList of SessionReport to compare against.
     */
    public final Object data;
    public final Activity activity;
    /**
     * A TestLauncher when kind is 0, and otherwise the SessionReport that each comparison row is
     * paired with.
     */
    public final Object extra;

    public DialogContentBuilder(ThemedViews views, Object data, Activity activity, Object extra, byte kind) {
        this.kind = kind;
        this.views = views;
        this.data = data;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final Object combine(Object object, Object object2) {
        switch (this.kind) {
            case 0:
                LinearLayout content = (LinearLayout) object;
                Dialog dialog = (Dialog) object2;
                MainActivity mainActivity = (MainActivity) this.activity;
                TestLauncher launcher = (TestLauncher) this.extra;
                // Calling getClass throws NullPointerException at once if the layout is null,
                // before any view is built.
                content.getClass();
                content.addView(ThemedViews.makeText(this.views, "Charge alarm", 0, 18.0f, 2));
                TextView hint = ThemedViews.makeText(this.views, "Rings once when charging reaches the level. Batteries last longer kept between about 20% and 80%.", ((Palette) this.data).subtext, 12.5f, 8);
                hint.setPadding(0, this.views.toPx(4), 0, this.views.toPx(10));
                hint.setLineSpacing(0.0f, 1.15f);
                content.addView(hint);
                LinearLayout onRow = new LinearLayout(mainActivity);
                onRow.setOrientation(LinearLayout.HORIZONTAL);
                onRow.setGravity(Gravity.CENTER_VERTICAL);
                onRow.setMinimumHeight(this.views.toPx(48));
                Helpers.addLayoutView(0, -2, 1.0f, onRow, ThemedViews.makeText(this.views, "On", 0, 14.0f, 10));
                // The switch starts from the stored flag and shows off when the preference has
                // never been written.
                boolean on = mainActivity.getSharedPreferences("chargealarm", Context.MODE_PRIVATE).getBoolean("on", false);
                onRow.addView(this.views.makeSwitch(on, new UiCallback(mainActivity, launcher, (byte) 0)));
                content.addView(onRow);
                LinearLayout limitRow = new LinearLayout(mainActivity);
                limitRow.setOrientation(LinearLayout.HORIZONTAL);
                limitRow.setPadding(0, this.views.toPx(8), 0, this.views.toPx(4));
                DeviceDiagnostics.addChargeLimitButtons(limitRow, this.views, mainActivity, launcher);
                content.addView(limitRow);
                TextView note = ThemedViews.makeText(this.views, "Turn it on again after the phone restarts.", ((Palette) this.data).subtext, 12.0f, 8);
                note.setPadding(0, this.views.toPx(8), 0, 0);
                content.addView(note);
                return UpdateManager.VARIANT_TWO;
            default:
                ArrayList sessions = (ArrayList) this.data;
                ReportActivity activity = (ReportActivity) this.activity;
                SessionReport current = (SessionReport) this.extra;
                LinearLayout layout = (LinearLayout) object;
                Dialog dialog2 = (Dialog) object2;
                UpdateManager result = UpdateManager.VARIANT_TWO;
                layout.getClass();
                layout.addView(ThemedViews.makeText(this.views, "Compare with", 0, 18.0f, 2));
                // With no other sessions to compare, the dialog shows a hint instead of an empty
                // scroller.
                if (sessions.isEmpty()) {
                    TextView empty = ThemedViews.makeText(this.views, "Record another session first.", activity.palette.subtext, 13.0f, 8);
                    empty.setPadding(0, activity.dp(8), 0, activity.dp(8));
                    layout.addView(empty);
                } else {
                    Context c = layout.getContext();
                    LinearLayout list = new LinearLayout(c);
                    list.setOrientation(LinearLayout.VERTICAL);
                    // Only the first 12 sessions become rows, and the scroller height below uses
                    // the same cap of 12.
                    Iterator it = ListUtils.take(sessions, 12).iterator();
                    int i2 = 0;
                    while (it.hasNext()) {
                        Object o = it.next();
                        int i3 = i2 + 1;
                        // This guards the row index against int overflow, and it throws before the
                        // item is turned into a row.
                        if (i2 < 0) {
                            CollectionUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        SessionReport session = (SessionReport) o;
                        String meta = activity.dateFormat.format(new Date(session.startWallMs)) + " · " + activity.clockTimeAmPm.format(new Date(session.startWallMs)) + " · " + ReportActivity.formatDuration(session.durationSeconds());
                        String tag = session.label;
                        String tagText = TagStore.format(TagStore.read(activity, session.sessionId), session.chargedDuring);
                        // An empty tag string adds no extra line, so the detail then shows only
                        // the date, time and duration.
                        String tagLine = tagText.length() == 0 ? "" : "\n".concat(tagText);
                        String detail = meta + tagLine;
                        String status = Helpers.concatIntString(DeviceDiagnostics.roundToInt(session.avgFps), " FPS");
                        // Only rows after the first get a separator, so the list has no line above
                        // its top row.
                        boolean separator = i2 > 0;
                        list.addView(this.views.makeRow(tag, detail, status, separator, new UiTask(dialog2, activity, current, session, (byte) 3)));
                        i2 = i3;
                    }
                    ScrollView scroller = new ScrollView(c);
                    scroller.addView(list);
                    // The scroller height is the smaller of 420 dp and 64 dp per shown row. For
                    // example, 3 sessions give min(420, 192) = 192 dp, while 12 give min(420, 768)
                    // = 420 dp, so longer lists scroll instead of growing.
                    int h = activity.dp(420);
                    int min = sessions.size();
                    if (min > 12) {
                        min = 12;
                    }
                    int v4 = activity.dp(64) * min;
                    if (h > v4) {
                        h = v4;
                    }
                    layout.addView(scroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                }
                return result;
        }
    }
}
