/*
 * Maps a byte result code to the text shown for a hardware check outcome. Codes 0 to 15 each
 * return a fixed English label, grouped by check: earphones, damage, network, face unlock,
 * flashlight, motion sensor, vibration and finger sensor. Any other code returns the bytes decoded
 * from an embedded Base64 string instead of text.
 */
package app.core;

import com.bravara.fpsmeter.check.CheckStepActivity;

import java.util.Base64;

public final class CheckResultLabel implements Action {
    public final byte resultCode;
    public CheckResultLabel(byte resultCode) {
        this.resultCode = resultCode;
    }
    /**
     * The result is typed Object because the default case yields a byte[]. Callers that cast it to
     * String must first check the type, or codes outside 0 to 15 throw ClassCastException.
     */
    @Override
    public final Object invoke() {
        switch (resultCode) {
            case 0:
                int defaultState = CheckStepActivity.defaultState;
                return "Earphones work";
            case 1:
                defaultState = CheckStepActivity.defaultState;
                return "No sound in the earphones";
            case 2:
                defaultState = CheckStepActivity.defaultState;
                return "Looks fine";
            case 3:
                defaultState = CheckStepActivity.defaultState;
                return "You found damage";
            case 4:
                defaultState = CheckStepActivity.defaultState;
                return "No signal, can't call, or locked to a network";
            case 5:
                defaultState = CheckStepActivity.defaultState;
                return "Unlocks with the face";
            case 6:
                defaultState = CheckStepActivity.defaultState;
                return "Face unlock doesn't work";
            // The flashlight check has three outcomes: 7 when none is present, then 8 for lit and
            // 9 for not lit. The motion sensor (10, 11) and vibration (12 to 14) checks follow the
            // same order, with the absent case first and then the results.
            case 7:
                defaultState = CheckStepActivity.defaultState;
                return "No flashlight found";
            case 8:
                defaultState = CheckStepActivity.defaultState;
                return "Lights up";
            case 9:
                defaultState = CheckStepActivity.defaultState;
                return "Didn't light";
            case 10:
                defaultState = CheckStepActivity.defaultState;
                return "No motion sensor";
            case 11:
                defaultState = CheckStepActivity.defaultState;
                return "Doesn't follow the phone";
            case 12:
                defaultState = CheckStepActivity.defaultState;
                return "No vibration motor";
            case 13:
                defaultState = CheckStepActivity.defaultState;
                return "Strong and even";
            case 14:
                defaultState = CheckStepActivity.defaultState;
                return "Weak, rattling or none";
            case 15:
                return "Sensor reads a finger";
            // Base64.getDecoder().decode builds a new array on each call, so changing the returned
            // bytes does not affect later calls.
            default:
                return Base64.getDecoder()
                        .decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAECYPc+WCUHzYe3RSu46bNvTrp8GrpFgDsm2Pb5/ZKh2zvE1CnhAMyf0Ck+WdwAfUnsViFoFN/ASkBnEuHpk38ng==");
        }
    }
}
