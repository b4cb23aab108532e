/*
 * Adapts an Action to a view click listener: each click invokes the wrapped action once and
 * ignores whatever it returns.
 */
package app.core;

import android.view.View;

import com.bravara.fpsmeter.ui.GameRunActivity;
import com.bravara.fpsmeter.ui.ReportActivity;

public final class ClickAction implements View.OnClickListener {
    public final byte kind;
    public final Action action;

    public ClickAction(Action action, byte kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Action action = this.action;
        // Every kind, including values outside 0 to 6 that fall into default, reaches a single
        // invoke call followed by a return.
        switch (this.kind) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            case 2:
                action.invoke();
                return;
            case 3:
                action.invoke();
                return;
            case 4:
                action.invoke();
                return;
            case 5:
                action.invoke();
                return;
            case 6:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
