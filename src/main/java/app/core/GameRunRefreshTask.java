/*
 * Shows the comparison panel for a list of items in GameRunActivity, but only when
 * Checks.isVerified passes for that activity. Both branches of invoke run the same steps and
 * return UnitValue.INSTANCE.
 */
package app.core;

import com.bravara.fpsmeter.ui.GameRunActivity;

import java.util.ArrayList;

public final class GameRunRefreshTask implements Action {
    public final byte kind;
    public final GameRunActivity activity;
    /**
     * Handed to each ComparePanelBuilder; it is stored by reference, not copied.
     */
    public final ArrayList items;

    public GameRunRefreshTask(GameRunActivity gameRunActivity, Run run, ArrayList arrayList, byte b) {
        this.kind = b;
        this.activity = gameRunActivity;
        this.items = arrayList;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                GameRunActivity gameRunActivity = this.activity;
                // When verification fails, nothing is shown and invoke still returns normally. A
                // missing ui throws only when verification passes.
                if (Checks.isVerified(gameRunActivity)) {
                    ThemedViews themedViews = gameRunActivity.ui;
                    if (themedViews != null) {
                        themedViews.showDialog(new ComparePanelBuilder(gameRunActivity, this.items));
                    } else {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                }
                return UnitValue.INSTANCE;
            default:
                GameRunActivity gameRunActivity2 = this.activity;
                if (Checks.isVerified(gameRunActivity2)) {
                    ThemedViews themedViews2 = gameRunActivity2.ui;
                    if (themedViews2 != null) {
                        themedViews2.showDialog(new ComparePanelBuilder(gameRunActivity2, this.items));
                    } else {
                        PhoneChecks.throwNotInitialized("ui");
                        throw null;
                    }
                }
                return UnitValue.INSTANCE;
        }
    }
}
