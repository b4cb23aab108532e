package app.core;

import com.bravara.fpsmeter.ui.GameRunActivity;

/**
 * One option button of a GameRunActivity setting row: tapping the selected option clears the
 * choice, any other option selects it; the screen is then rendered again.
 */
public final class ChoiceAction implements Action {
    public final ChoiceHandler handler;
    public final String option;
    public final String selected;
    public final GameRunActivity activity;
    public final byte kind;

    public ChoiceAction(ChoiceHandler handler, String option, String selected, GameRunActivity activity, byte kind) {
        this.handler = handler;
        this.option = option;
        this.selected = selected;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        handler.accept(option.equals(selected) ? null : option);
        activity.renderScreen();
        return UnitValue.INSTANCE;
    }
}
