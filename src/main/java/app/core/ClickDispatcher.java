/*
 * Routes a view click to one of four actions chosen by mode, casting the three stored objects to
 * the types that action expects. Mode 1 opens a dialog for a checklist item and its result, and
 * mode 0 opens the report for a session. Mode 2 toggles one chart series' highlight, and any other
 * mode removes a shown view and restarts a screen test pattern. If a mode is given objects of
 * other types, the click fails with a ClassCastException.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.fpsmeter.MainActivity;
import com.bravara.fpsmeter.check.PhoneCheckActivity;
import com.bravara.fpsmeter.tests.ScreenTestActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

/**
 * {@link View.OnClickListener} that runs one of several click actions, chosen by mode, on the
 * objects it was given.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object owner;
    public final Object view;
    public final Object data;

    public final byte mode;

    public ClickDispatcher(Object owner, Object view, Object data, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onClick(View clicked) {
        switch (mode) {
            case 1: { // PhoneCheckActivity
                var thiz = (PhoneCheckActivity)owner;
                var item = (ItemDef)view;
                var result = (Result)data;

                ThemedViews themedViews = thiz.ui;
                // The ui field must be set before a click; otherwise throwNotInitialized is called
                // with its name.
                if (themedViews == null) {
                    PhoneChecks.throwNotInitialized("ui");
                    throw null;
                }

                themedViews.showDialog(new ProDialogContent(thiz, item, result, (byte)(2)));
                return;
            }

            case 0: { // MainActivity
                var thiz2 = (MainActivity)owner;
                var host = (LinearLayout)view;
                var session = (SessionReport)data;

                // The session id travels as the id extra, and the intent is built from the host
                // view's context.
                thiz2.startActivity(new Intent(host.getContext(), ReportActivity.class).putExtra("id", session.sessionId));
                return;
            }

            case 2: { // ReportActivity
                var thiz3 = (ChartSeries)owner;
                var check = (TextView)view;
                var cpuView = (LineChartView)data;

                thiz3.highlighted = !thiz3.highlighted;
                // Alpha 1.0 marks the series as highlighted and 0.4 dims it. Clearing pathCache
                // makes the chart rebuild its path before invalidate redraws it.
                float v = 0.4f;

                if (thiz3.highlighted)
                    v = 1.0f;
                check.setAlpha(v);
                cpuView.pathCache = null;
                cpuView.invalidate();

                return;
            }

            default: { // ScreenTestActivity
                var thiz4 = (ScreenTestActivity)owner;
                var patternName = (RegexHolder)view;
                var pattern = (SolidColorView)data;

                ViewGroup group = thiz4.frame;
                if (group == null) {
                    PhoneChecks.throwNotInitialized("frame");
                    throw null;
                }

                Object shown = patternName.payload;
                if (shown == null) {
                    PhoneChecks.throwNotInitialized("s");
                    throw null;
                }

                // Removing the shown view, resetting the index to 0 and re-enabling touch return
                // the pattern to its start before the hint is shown.
                group.removeView((View)shown);
                pattern.index = 0;
                pattern.touchDisabled = false;
                pattern.showHint();
            }
        }
    }
}
