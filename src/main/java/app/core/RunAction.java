/*
 * Passes its stored index to the settings listener, then has the game-run activity render its
 * screen again, returning VARIANT_TWO.
 */
package app.core;

import com.bravara.fpsmeter.ui.GameRunActivity;

public final class RunAction implements Action {
    public final SettingClickListener store;
    public final int index;
    public final GameRunActivity activity;

    public RunAction(SettingClickListener store, int index, GameRunActivity activity) {
        this.store = store;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        GameRunActivity activity = this.activity;
        // The listener is updated before rendering so the redraw reflects the new index.
        store.accept(this.index);
        activity.renderScreen();
        return UpdateManager.VARIANT_TWO;
    }
}
