package app.core;

import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

/**
 * Step callbacks for CheckStepActivity: mode 0 starts the fingerprint step, any other mode
 * plays the speaker test on one side and then the other, counting the turns in {@code state}.
 */
public final class SpeakerTestTask implements Action {
    public final byte mode;
    public final CheckStepActivity activity;
    public final BooleanBox state;

    /**
     * Argument order alone picks the mode: activity first gives mode 0.
     */
    public SpeakerTestTask(CheckStepActivity activity, BooleanBox state) {
        this.mode = 0;
        this.activity = activity;
        this.state = state;
    }

    /**
     * State first gives mode 1.
     */
    public SpeakerTestTask(BooleanBox state, CheckStepActivity activity) { // mode 1
        this.mode = 1;
        this.state = state;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0: CheckStepActivity.startFingerprint(this.activity, this.state);
                    return UpdateManager.VARIANT_TWO;
            default: int i = CheckStepActivity.defaultState;
                    // Even counts play the first side and odd counts the other, so counts 0, 1, 2
                    // give first, other, first.
                    final boolean left = (state.count % 2) == 0;
                    TextView label = activity.statusText;
                    // With no status label the tone still plays and the count still advances.
                    if (label != null) label.setText(left ? "Playing: one side" : "Playing: the other side");
                    activity.playTone(left, !left, 1, 0.55);
                    state.count = state.count + 1;
                    return UpdateManager.VARIANT_TWO;
        }
    }
}
