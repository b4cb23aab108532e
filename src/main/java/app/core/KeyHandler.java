package app.core;

import android.content.Intent;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.LinkedHashMap;

/**
 * The buttons check. Kind 0 takes key codes from onKeyDown: volume up (24) and down (25) are
 * marked and consumed. Kind 1 takes the SCREEN_OFF broadcast, the only sign of the power key.
 */
public final class KeyHandler implements Transformer {
    public final LinkedHashMap pressed;
    public final CheckStepActivity activity;
    public final byte kind;

    public KeyHandler(LinkedHashMap pressed, CheckStepActivity activity, byte kind) {
        this.pressed = pressed;
        this.activity = activity;
        this.kind = kind;
    }

    /** Returns TRUE when the key was one of the volume keys, so the system leaves it alone. */
    public final Object invoke(int keyCode) {
        String name = keyCode == 24 ? "Volume up" : keyCode == 25 ? "Volume down" : null;
        if (name == null) {
            return Boolean.FALSE;
        }
        pressed.put(name, Boolean.TRUE);
        CheckStepActivity.updateButtons(activity, pressed);
        return Boolean.TRUE;
    }

    @Override
    public final Object apply2(Object obj) {
        if ("android.intent.action.SCREEN_OFF".equals(((Intent) obj).getAction())) {
            pressed.put("Power", Boolean.TRUE);
            CheckStepActivity.updateButtons(activity, pressed);
        }
        return UnitValue.INSTANCE;
    }
}
