/*
 * Reports biometric prompt outcomes back to a CheckStepActivity. A success finishes the step as
 * recognized, and an error shows the system message in the status text. Each rejected finger
 * raises a shared count, shows that count, and sets the step's yes action to result label kind 15.
 */
package app.core;

import android.hardware.biometrics.BiometricPrompt;
import android.widget.TextView;

import com.bravara.fpsmeter.check.CheckStepActivity;

public final class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final CheckStepActivity activity;
    public final BooleanBox failureCounter;

    public FingerprintAuthCallback(CheckStepActivity checkStepActivity, BooleanBox booleanBox) {
        this.activity = checkStepActivity;
        this.failureCounter = booleanBox;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        int i = CheckStepActivity.defaultState;
        this.activity.finishWith("Recognized", "Reads and recognizes a saved finger");
    }

    @Override
    public final void onAuthenticationError(int i, CharSequence charSequence) {
        TextView textView = this.activity.statusText;
        // When statusText is null, the error message is not shown anywhere.
        if (textView != null) {
            textView.setText(charSequence.toString());
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        // The count lives in the shared box, so it keeps rising across calls: the second rejected
        // finger shows "(2)".
        int i = this.failureCounter.value + 1;
        this.failureCounter.value = i;
        TextView textView = this.activity.statusText;
        if (textView != null) {
            textView.setText("Read a finger that isn't saved (" + i + "). The sensor works; try a saved finger.");
        }
        // A rejected but read finger still shows the sensor responds, matching the message above,
        // so the yes answer switches to label 15.
        this.activity.yesAction = new CheckResultLabel((byte) 15);
    }
}
