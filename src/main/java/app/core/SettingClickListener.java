package app.core;

import com.bravara.fpsmeter.ui.GameRunActivity;

/**
 * Stores one setup choice of GameRunActivity. Kind 0: the stop condition, an index where 0 is
 * "battery reaches 20%" (endurance); kind 1: the cooler, "On"/"Off" or null; kind 2: the graphics
 * level or null. The caller re-renders.
 */
public final class SettingClickListener implements ChoiceHandler {
    public final GameRunActivity activity;
    public final byte kind;

    public SettingClickListener(GameRunActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(Object choice) {
        switch (kind) {
            case 0:
                activity.endurance = ((Integer) choice).intValue() == 0;
                break;
            case 1:
                activity.cooler = choice == null ? null : Boolean.valueOf("On".equals(choice));
                break;
            default:
                activity.graphics = (String) choice;
                break;
        }
    }
}
